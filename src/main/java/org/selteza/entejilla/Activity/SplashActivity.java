/*
 * Loads the list of districts from a server, shows it in a searchable list, remembers the district
 * the user picks and opens HomeActivity with it. onCreate reads the stored preferences to decide
 * the mobile value, then posts an encrypted request with code "1". On success, initCallback's
 * listener keeps any admin data and calls storingData, which builds the districts list and
 * attaches it. If a district was saved on an earlier run, storingData forwards to HomeActivity at
 * once. Otherwise the user taps a row, and the tap handler saves the choice and forwards.
 * afterTextChanged swaps the adapter between the full and filtered lists, and the tap handler
 * checks filteredDistricts to know which list a position refers to.
 */
package org.selteza.entejilla.Activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.event.core.adapters.DistrictAdapter;
import app.event.model.EventDetail;
import app.event.model.Schedule;
import app.event.model.Speaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class SplashActivity extends AppCompatActivity implements RecyclerView.OnItemTouchListener,TextWatcher {

    RecyclerView districtList;
    protected LinearLayoutManager layoutManager;
    RecyclerView.Adapter adapter;

    /**
     * districts is filled only by storingData. An empty filteredDistricts means no search is
     * active, which is how the tap handler decides which list a tapped position indexes.
     */
    ArrayList<EventDetail> districts=new ArrayList<>();
    ArrayList<EventDetail> filteredDistricts=new ArrayList<>();

    NativeController nativeController=new NativeController();
    AesPkcs5Cipher cipher=new AesPkcs5Cipher();

    /**
     * selectedIndex is set from a tapped district's id parsed as an int, or read back from the int
     * stored under the UserData(11) key.
     */
    int selectedIndex,scrollPosition;
    /**
     * Stays null until initCallback runs. The requester receives whatever value this holds when
     * it is constructed.
     */
    ResponseListener callback=null;

    String deviceId;
    ProgressDialog progressDialog;
    TokenRequestSender requester;
    SharedPreferences prefs;
    EditText searchBox;
    /**
     * savedDistrict and mobile come from preferences in onCreate. adminDistrictCode and userType
     * are filled from the server reply when it reports is_admin "true".
     */
    String savedDistrict="";
    String adminDistrictCode="";
    String userType="";
    String mobile="";
    Button continueButton;
    View snackbarView;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
      snackbarView=findViewById(R.id.snackbar);
       //init views
        districtList=findViewById(R.id.recycler_view1);
        //initilise the filed for edit texts
        searchBox=findViewById(R.id.ed_dist_search);
        //add text change lister for edit text field
        searchBox.addTextChangedListener(this);

        //add touch listener
        districtList.addOnItemTouchListener(this);

        districtList.setNestedScrollingEnabled(false);
        districtList.setHasFixedSize(true);

        // A grid with a span count of 1 lays the districts out in a single column.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        districtList.setLayoutManager(layoutManager);
        prefs=getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        try {
            // Each preference key is nativeController.UserData(n) run through
            // cipher.encryptToHexBase64. When the UserData(2) flag is absent it is seeded with
            // "n", so the later checks against "y" see a defined value.
            if(!prefs.contains(cipher.encryptToHexBase64(nativeController.UserData(2)))){
                SharedPreferences.Editor editor=prefs.edit();
                editor.putString(cipher.encryptToHexBase64(nativeController.UserData(2)),"n");
                editor.commit();
            }
            // mobile becomes the decrypted UserData(6) value when the UserData(2) flag is "y", and
            // "no" otherwise. If a UserData(1) key exists but decrypts to an empty string, neither
            // branch runs and mobile stays "". Any exception in this block leaves the defaults
            // untouched.
            if(prefs.contains(cipher.encryptToHexBase64(nativeController.UserData(1)))){
                if(!cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)),"")).equals("")){
                    savedDistrict=cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)),""));

                    //checking for user is logged in or not
                    if (prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(2)),"").equals("y"))
                        mobile=cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(6)),""));
                    else
                        mobile="no";
                }

            }else {
                //checking for user is logged in or not
                if (prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(2)),"").equals("y"))
                    mobile=cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(6)),""));
                else
                    mobile="no";
            }


        }catch (Exception e) {
        }

        // ANDROID_ID is sent as "deviceid" in the request below.
        deviceId= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        initCallback();


        //show progress dialog
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled. It closes in the response callbacks, at the end of
        // storingData, or in the catch just below if posting fails.
        progressDialog.setMessage("Loading..." );
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The parameters become a JSON string, which is encrypted and posted. The code "1" given
        // to postToken comes back in the callbacks and selects their first branch.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", deviceId);
        params.put("state_code", "32");
        params.put("mobile", mobile.trim());

        requester = new TokenRequestSender(callback, this);
        try {
            String webURL=nativeController.Getvalue(11)+"getDistrictLists.php";
            String encryptedString = cipher.encryptToHexBase64(new JSONObject(params).toString());
            String  code="1";
            requester.postToken(webURL,encryptedString,code);

        }catch (Exception e){
            e.printStackTrace();
            progressDialog.dismiss();
        }

        // This listener does the actual tap handling. The activity's own OnItemTouchListener,
        // added earlier, intercepts nothing.
        districtList.addOnItemTouchListener(new HomeActivity.RecyclerItemClickListener(getApplicationContext(), districtList, new HomeActivity.ItemClickListener() {
            @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View view, final int position) {
                String id="";
                int listPosition=position;

                // Example: a search leaves filteredDistricts as [B, D] and the user taps position
                // 1. selectedIndex becomes D's parsed id, and listPosition becomes D's index in
                // the full list, say 3.
                if(filteredDistricts.size()==0) {
                    selectedIndex = Integer.parseInt(districts.get(position).getId());
                } else {
                    selectedIndex = Integer.parseInt(filteredDistricts.get(position).getId());
                    // the district's position in the full list, which storingData reads back
                    listPosition = districts.indexOf(filteredDistricts.get(position));
                    // After this swap, districts.get(position) picks the tapped district in both
                    // branches.
                    districts = filteredDistricts;
                }

                //create Share prefereance
                SharedPreferences.Editor editor=prefs.edit();

                // Any exception in this block ends the tap silently and nothing opens. One example
                // is a NumberFormatException from parsing a non-numeric id.
                try {
                    id=String.valueOf(selectedIndex);

                    //save positon for future use
                    editor.putInt(cipher.encryptToHexBase64(nativeController.UserData(0)),scrollPosition);
                    //save index for future use
                    editor.putInt(cipher.encryptToHexBase64(nativeController.UserData(11)),selectedIndex);
                    // Id and name are saved encrypted. The full list's position is saved as plain
                    // text, and storingData later reads it back as an index.
                    editor.putString(cipher.encryptToHexBase64(nativeController.UserData(1)), cipher.encryptToHexBase64(districts.get(position).getId().trim()));
                    editor.putString(cipher.encryptToHexBase64(nativeController.UserData(12)), cipher.encryptToHexBase64(districts.get(position).getName().trim()));
                    editor.putString(cipher.encryptToHexBase64(nativeController.UserData(15)), String.valueOf(listPosition).trim());
                    editor.commit();

                    EventDetail currentDistrict=districts.get(position);
                    //compare distict id from adminDistrictCode an admin login check true or false;
                    String districtId=currentDistrict.getId().trim();
                    // The admin flag under UserData(8) is written as "true" only when the tapped
                    // id equals adminDistrictCode and userType is "5".
                    if (currentDistrict.getId().trim().equals(adminDistrictCode)) {
                        if(userType.equals("5")) {
                            editor.putString(cipher.encryptToHexBase64(nativeController.UserData(8)), "true");
                            editor.commit();
                        }
                    }

                    // The district travels to HomeActivity as an intent extra. finish() removes
                    // this screen, so going back from HomeActivity does not return to it.
                    Intent intent=new Intent(SplashActivity.this,HomeActivity.class);
                    intent.putExtra("district",currentDistrict);
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                    startActivity(intent, bndlanimation);
                    finish();

                } catch (Exception e) {

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    void initCallback(){
        callback=new ResponseListener() {
            @Override
            public void onSuccess(String result, String code) {
                // A code of "1" means the district list request. Any other code takes the else
                // branch below.
                if ( code.equals("1")) {
                    try {
                        progressDialog.dismiss();

                        // The reply is decrypted and parsed here. storingData decrypts the raw
                        // result again on its own.
                        JSONObject jsonObject = new JSONObject(cipher.decrypt(result));
                        String decryptValue=cipher.decrypt(result);



                        // Status is compared as the string "true", so a missing Status key throws
                        // JSONException and is only printed.
                        if (jsonObject.getString("Status").equals("true")) {
                            //keep the admin's district and user type
                            if (jsonObject.getString("is_admin").equals("true")) {
                                // UserArray is read only when is_admin is "true". Otherwise
                                // adminDistrictCode and userType keep their "" defaults.
                                JSONObject userArray = jsonObject.getJSONObject("UserArray");
                                adminDistrictCode = userArray.getString("district_code").trim();
                                userType = userArray.getString("usertype").trim();
                            }

                                storingData(result,"3");
                        }else {
                            // When Status is not "true", the server's Description text is shown in
                            // a long snackbar.
                            progressDialog.dismiss();
                            snackbar  = Snackbar.make(snackbarView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        progressDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(cipher.decrypt(result));

                        // Stores the raw reply under the Getvalue(4) key and is_admin under
                        // UserData(8). It then opens the district at selectedIndex, using the
                        // stored int when one exists, and an out-of-range index ends in the
                        // Exception catch.
                        if (jsonObject.getString("Status").equals("true")) {
                            continueButton.setText("Continue");

                            //store the response and the admin flag
                            SharedPreferences.Editor editor=prefs.edit();
                            editor.putString(cipher.encryptToHexBase64(nativeController.Getvalue(4)), result);
                            editor.putString(cipher.encryptToHexBase64(nativeController.UserData(8)), jsonObject.getString("is_admin"));
                            editor.commit();

                            if(prefs.contains(cipher.encryptToHexBase64(nativeController.UserData(11)))){
                                selectedIndex = prefs.getInt(cipher.encryptToHexBase64(nativeController.UserData(11)), 0);
                            }

                            EventDetail district=districts.get(selectedIndex);
                            Intent intent=new Intent(SplashActivity.this,HomeActivity.class);
                            intent.putExtra("district",district);
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                            startActivity(intent, bndlanimation);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(String message, String code) {
                try {

                    // Only code "1" shows the error, and exceptions raised while showing it are
                    // swallowed.
                    if (code.equals("1")) {
                        progressDialog.dismiss();
                        snackbar = Snackbar.make(snackbarView, message, Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorAccent);
                        snackbar.show();
                        continueButton.setText("Try Again");



                    }
                } catch (Exception e) {


                }
            }
        };
    }

    /**
     * Each element of the decrypted Description array becomes one EventDetail appended to
     * districts. The list is not cleared first, so a second call adds a second copy of every
     * district.
     */
    void storingData(String result,String type){
        try {

            JSONArray jArray = new JSONObject(cipher.decrypt(result)).getJSONArray("Description");
            for (int j = 0; j < jArray.length(); j++) {
                ArrayList<Speaker> sideMenus = new ArrayList<>();
                ArrayList<Speaker> homeMenus = new ArrayList<>();
                ArrayList<Schedule> otherLinks = new ArrayList<>();

                JSONObject districtObject = jArray.getJSONObject(j);
                districtObject.toString();

                //get district id
                String id = districtObject.getString("district_code").trim();

                //get district name
                String name = districtObject.getString("district_name").trim();

                //get title image url
                String titleImageUrl = districtObject.getString("title_image_url").trim();

                    // getString returns the text "null" for a JSON null. Such a district skips its
                    // side_menus array and gets an empty side menu list.
                    if(!districtObject.getString("side_menu_ids").equals("null")){
                        //get array menus from side Menu ids
                        JSONArray jSideMenuSubArray = districtObject.getJSONArray("side_menus");
                        for (int k = 0; k < jSideMenuSubArray.length(); k++) {
                            JSONObject menuObject = jSideMenuSubArray.getJSONObject(k);

                                //get title menu  name
                                String menuName = menuObject.getString("menu_name").trim();
                                //get menu image url
                                String menuImageUrl = menuObject.getString("icon_image_url").trim();

                                Speaker sideMenu =new Speaker(menuImageUrl,menuName);
                                sideMenus.add(sideMenu);

                        }
                    }
                    if(!districtObject.getString("home_menu_ids").equals("null")){
                        //get array menus from home Menu ids
                        JSONArray jHomeMenuSubArray = districtObject.getJSONArray("home_menus");
                        for (int k = 0; k < jHomeMenuSubArray.length(); k++) {
                            JSONObject menuObject = jHomeMenuSubArray.getJSONObject(k);

                                //get title menu  name
                                String menuName = menuObject.getString("menu_name").trim();
                                //get menu image url
                                String menuImageUrl = menuObject.getString("icon_image_url").trim();

                                Speaker homeMenu =new Speaker(menuImageUrl,menuName);
                                homeMenus.add(homeMenu);

                        }
                    }



                // get otherLinks arrays
                JSONArray jOtherLinksSubArray = districtObject.getJSONArray("other_links");
                if(jOtherLinksSubArray.length()!=0) {
                    for (int m = 0; m < jOtherLinksSubArray.length(); m++) {
                        JSONObject jOtherLinksObject = jOtherLinksSubArray.getJSONObject(m);

                            String title = jOtherLinksObject.getString("title").trim();
                            String image = jOtherLinksObject.getString("image").trim();
                            String url = jOtherLinksObject.getString("url").trim();
                            Schedule otherLink = new Schedule(image, title, url);
                            otherLinks.add(otherLink);
                    }
                }
                //get theme code
                String themeCode = districtObject.getString("theme_code").trim();

                EventDetail district = new EventDetail(id, name, titleImageUrl, sideMenus, homeMenus,otherLinks , themeCode);
                districts.add(district);

            }

            //adding the adapter to recyclerview dist list
            adapter = new DistrictAdapter(districts, this);
            districtList.setAdapter(adapter);

            //check for saved index

            if (prefs.contains(cipher.encryptToHexBase64(nativeController.UserData(0)))){
                districtList.scrollToPosition(prefs.getInt(cipher.encryptToHexBase64(nativeController.UserData(0)),0));
            }

            try {
                // A saved district skips the list and forwards at once. The position stored under
                // UserData(15) indexes the full list, for example "3" gives districts.get(3). If
                // UserData(11) is absent, position "1" is used.
                if(prefs.contains(cipher.encryptToHexBase64(nativeController.UserData(1)))){

                    //retrive and  selectedDistrict for next activity
                   String districtValue;
                   if(prefs.contains(cipher.encryptToHexBase64(nativeController.UserData(11)))){
                       selectedIndex = prefs.getInt(cipher.encryptToHexBase64(nativeController.UserData(11)), 0);
                       districtValue=prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(15)),"");


                   }
                   else
                       districtValue="1";

                    Integer.toString(selectedIndex);

                    // An empty or out-of-range stored position throws here. The inner catch prints
                    // it and returns before the dialog is dismissed at the end.
                    EventDetail district=districts.get(Integer.parseInt(districtValue));
                    SharedPreferences.Editor editor=prefs.edit();

                    // On this path the admin data is stored for any userType other than "1": the
                    // flag under UserData(8), the type under UserData(13) and the district code
                    // under UserData(14).
                    if(district.getId().equals(adminDistrictCode)){
                        if(!userType.equals("1")) {

                            editor.putString(cipher.encryptToHexBase64(nativeController.UserData(8)), "true");
                            editor.putString(cipher.encryptToHexBase64(nativeController.UserData(13)), userType);
                            editor.putString(cipher.encryptToHexBase64(nativeController.UserData(14)), adminDistrictCode);
                            editor.commit();

                        }
                    }

                    //select for district
                    Intent intent=new Intent(SplashActivity.this,HomeActivity.class);
                    intent.putExtra("district",district);
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                    startActivity(intent, bndlanimation);
                    finish();
                }
            }
            catch (Exception e){
                e.printStackTrace();
                return;
            }

            // Reached when no district was saved, leaving the list on screen for the user to
            // choose.
            progressDialog.dismiss();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Returning false lets every touch pass through to the list, so taps reach the click listener
     * added in onCreate.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Example: typing "ab" keeps names such as "Cabin" and "ABC". Quote makes the typed text match
     * literally, (?si) ignores case and lets . cross line breaks, and the surrounding .* turn the
     * match into a substring test.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //update the list based on the search string
        if (searchBox.getText().length()!=0) {
            //creating new arraylist for stroing the filtered location
            filteredDistricts=new ArrayList<>();

            for (int i = 0; i < districts.size(); i++) {

                //converting district name to string
                String siteName =districts.get(i).getName();
                //search for match in sitename, the typed text is matched literally
                if(siteName.matches("(?si:.*" + Pattern.quote(searchBox.getText().toString()) + ".*)")){
                    filteredDistricts.add(districts.get(i));

                }

            }
            // With no matches the list is hidden, and the early return skips setAdapter, so the
            // last adapter stays attached while hidden.
            if(filteredDistricts.size()==0){
                districtList.setVisibility(View.GONE);
                return;
            } else {
                districtList.setVisibility(View.VISIBLE);
                //creating adapter instance with the sites array list
                adapter = new DistrictAdapter(filteredDistricts, this);
            }

        }else{
            // An empty search box restores the full list, which taps then index again.
            districtList.setVisibility(View.VISIBLE);
            // Clearing the filter makes the tap handler index districts again.
            filteredDistricts=new ArrayList<>();
            adapter = new DistrictAdapter(districts, this);
        }
        districtList.setAdapter(adapter);
    }
}
