/*
 * Runs the home screen: it reads encrypted values from the "MyPrefsFile" preferences, posts a
 * home-data request tagged "1", and routes every reply through one ResponseListener built by
 * initCallback. A successful reply fills officeTypes for the grid, may offer an update, and then
 * calls loadEvents. loadEvents posts a request tagged "2", whose reply fills the slider arrays,
 * installs a SliderPagerAdapter and starts a Timer that advances pages on the UI thread. The
 * drawer menu is rebuilt by populateMenu from the EventDetail passed in the intent. initCallback
 * has to run before any TokenRequestSender is built, because the sender takes the callback field
 * as it stands at construction.
 */
package org.selteza.entejilla.Activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapters.OfficeAdapter;
import app.adapters.SearchSuggestionAdapter;
import app.event.model.EventDetail;
import app.event.model.Office;
import app.event.model.Schedule;
import app.event.model.Speaker;
import app.event.model.Venue;
import app.event.ui.BannerFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.squareup.picasso.Picasso;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

/**
 * Implements TextWatcher so that afterTextChanged can switch the search icons and progress bar as
 * the user types. Preference keys are never plain strings: each one is cipher.encryptToHexBase64
 * applied to a NativeController.UserData(n) value, and most stored values must also pass through
 * cipher.decrypt before use.
 */
public class HomeActivity extends AppCompatActivity implements TextWatcher{

    /**
     * Both flags take only the values 0 and 1. searchActive becomes 1 when the query reaches four
     * characters; resetPending becomes 1 whenever the search is cleared or a suggestion is picked.
     * Both are static, so they are shared by every instance of this activity.
     */
    static public int searchActive=0;
    static public int resetPending=0;
    /**
     * Created empty in onCreate. The suggestion click handler indexes it with the clicked row
     * position, so its order has to match the rows shown by the suggestion adapter.
     */
    static public List<Office> offices;
    /**
     * Static and reassigned in onCreate. afterTextChanged shows it once the query reaches four
     * characters and hides it otherwise.
     */
    public static ProgressBar progressBar;
    LinearLayout searchLayout,searchButtonLayout,districtChangeLayout,collectorsDeskLayout,grievanceLayout,sarkarDiaryLayout;
    View searchIcon,closeIcon,searchTouchArea ;
    AutoCompleteTextView searchInput;
    TextView districtView,viewAllButton;
    RecyclerView.Adapter adapter;
    protected LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    View snackAnchor;
    Snackbar snackbar;
    ArrayList<Venue> officeTypes;
    ViewPager sliderPager;
    PagerAdapter sliderAdapter;
    /**
     * sliderCount is what the pager adapter reports as its page count. sliderPosition is the index
     * the timer shows next, and onPageSelected also writes it.
     */
    int sliderCount=1,sliderPosition=0;
    Timer sliderTimer;
    ProgressDialog progressDialog;
    /**
     * Parallel arrays that getItem reads with the same index. Each response branch resizes both
     * together and sets sliderCount to their length, so an index below getCount is always valid in
     * both.
     */
    String[] sliderUrls={""};
    String[] sliderNames={""};
    /**
     * Used both to build preference keys, by encrypting NativeController values, and to decrypt
     * stored values and server responses.
     */
    AesPkcs5Cipher cipher=new AesPkcs5Cipher();
    Button logoutButton;
    NativeController nativeController=new NativeController();
    ResponseListener callback = null;
    TextView emailView, nameView ;
    ImageView  gridToggle;
    NavigationView navigationView;
    CircleImageView profileImage;
    /**
     * Filled from the installed package in onCreate and compared against the server's version_code
     * in the "1" response.
     */
    int appVersionCode=0;
    /**
     * "G" means a three-column grid and "L" means a single column. The mode is passed to each new
     * OfficeAdapter, and the grid toggle flips between the two values.
     */
    String deviceId,viewMode="G";
    TokenRequestSender requestTask;
    SharedPreferences  prefs;
    ArrayList<Speaker> drawerItems;
    ArrayList<Schedule> usefulLinks;


    /**
     * Clears the menu and rebuilds it, which is why calling it from onCreate, onStart and
     * onRestart never duplicates entries. Side-menu entries are matched by exact trimmed name, and
     * a name that matches none of the known labels adds nothing. The useful links and tools
     * submenus are always appended after the side-menu entries, even when the link list is empty.
     */
    private void populateMenu(NavigationView navigationView) {

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Menu topMenu = navigationView.getMenu();
        topMenu.clear();
        try {

                String adminValues="ADMINaaaaaaaaaaaaaaaaa---"+cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "") )+"----"+prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(14)), "" )+"---"+prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(13)), "");

                   // The administrator entry is added only when the value under the UserData(8)
                   // key is "true" and the decrypted UserData(1) value equals the stored
                   // UserData(14) value after trimming. If any read or decrypt throws, the empty
                   // catch below skips the entry and the rest of the menu is still built.
                   if((prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(8)),"" ).trim()).equals("true") && ((cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "") )).trim()).equals(((prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(14)), "" )).trim()))){
                       String adminFlags="ADMIN---"+prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(8)),"" ).trim()+"----"+prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(8)),"" ).trim()+"---"+prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(8)),"" ).trim();

                        // Returning false leaves the click unconsumed, so the menu's normal item
                        // handling can still run after this listener. The same pattern is used by
                        // every item in this method.
                        topMenu.add("Administrator").setIcon(R.drawable.ico_app).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                Intent intent = new Intent(HomeActivity.this, AdminActivity.class);
                                startActivity(intent,
                                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

                                drawerLayout.closeDrawer(Gravity.START);
                                return false;
                            }
                        });
                    }
        }catch(Exception e){}
        // Items are added in drawerItems order, so the server-side order decides the drawer order.
        for (int i = 0; i < drawerItems.size(); i++) {

            String name = drawerItems.get(i).getName().trim();

            if (name.equals("District Applications")) {

                topMenu.add(name).setIcon(R.drawable.ico_app).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Toast.makeText(HomeActivity.this.getApplicationContext(), "Haiiii", Toast.LENGTH_LONG).show();

                        drawerLayout.closeDrawer(Gravity.START);
                        return false;
                    }
                });


            } else if (name.equals("Top 10 Events")) {

                // Closes the drawer before starting TopTenActivity. The other entries start their
                // activity first and close the drawer afterwards.
                topMenu.add(name).setIcon(R.drawable.ico_topten).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent intent = new Intent(HomeActivity.this, TopTenActivity.class);
                        startActivity(intent,
                                ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());


                        return false;
                    }
                });

            }else if(name.equals("Support a Cause")) {

                topMenu.add(name).setIcon(R.drawable.ico_support).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Toast.makeText(HomeActivity.this.getApplicationContext(), "Haiiii", Toast.LENGTH_LONG).show();
                        drawerLayout.closeDrawer(Gravity.START);
                        return false;
                    }
                });
            }else if(name.equals("From Collector's Desk")){

                topMenu.add(name).setIcon(R.drawable.ico_notification).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(HomeActivity.this,CollectorsDeskActivity.class );
                        startActivity(intent,
                                ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

                        drawerLayout.closeDrawer(Gravity.START);
                        return false;
                    }
                });
            }else if(name.equals("Grievance To Collector")){

                    topMenu.add(name).setIcon(R.drawable.ico_openforum).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent = new Intent(HomeActivity.this,OpenForumActivity.class );
                            startActivity(intent,
                                    ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

                            drawerLayout.closeDrawer(Gravity.START);
                            return false;
                        }
                    });
            }else if(name.equals("Latest Reviews")){

                topMenu.add(name).setIcon(R.drawable.ico_review).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(HomeActivity.this,LatestReviewsActivity.class );
                        startActivity(intent,
                                ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

                        drawerLayout.closeDrawer(Gravity.START);
                        return false;
                    }
                });
            }else if(name.equals("Sarkar Diary")){
                topMenu.add(name).setIcon(R.drawable.icon_sarkardiary).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(HomeActivity.this,SarkarDiaryMainActivity.class );
                        startActivity(intent,
                                ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                        drawerLayout.closeDrawer(Gravity.START);
                        return false;
                    }
                });

            }


        }


        // Built from the EventDetail's other links. Each title and URL is trimmed before use.
        SubMenu subMenu = topMenu.addSubMenu("Useful Links");

        for (int i = 0; i < usefulLinks.size(); i++) {
            // Declared final inside the loop, so each listener captures its own row's URL rather
            // than a shared loop variable.
            final String url = usefulLinks.get(i).getUrl().trim();
            subMenu.add(usefulLinks.get(i).getTitle().trim()).setIcon(R.drawable.ico_bill).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    drawerLayout.closeDrawer(Gravity.START);

                    // An empty URL shows a snackbar anchored on snackAnchor in place of launching
                    // a view intent.
                    if(url.equals("")||url.equals(null)) {
                        snackbar=Snackbar.make(snackAnchor, "Link is not available", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorAccent);
                        snackbar.show();
                    }else {

                        // ACTION_VIEW with the parsed URI lets the system pick whichever app
                        // handles that link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent,
                                ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                    }

                    return false;
                }
            });
        }

        SubMenu toolsMenu = topMenu.addSubMenu("Tools");
        // Removes only the UserData(1) and UserData(8) keys, leaving the other stored user values
        // in place. It then starts SplashActivity and finishes this activity. The
        // districtChangeLayout click handler in onCreate performs the same steps.
        toolsMenu.add("Change District").setIcon(R.drawable.ico_change).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                drawerLayout.closeDrawer(Gravity.START);
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(cipher.encryptToHexBase64(nativeController.UserData(1)));
                    editor.remove(cipher.encryptToHexBase64(nativeController.UserData(8)));
                    // commit writes synchronously, so the removals are already on disk when
                    // SplashActivity starts.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                finish();
                return false;
            }
        });
        // Sends a fixed plain-text message through the system chooser. The drawer is closed only
        // after the chooser has been launched.
        toolsMenu.add("Share").setIcon(R.drawable.ico_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Ente Jilla mobile app is available at playstore. https://play.google.com/store/apps/details?id=org.selteza.entejilla");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent, ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                drawerLayout.closeDrawer(Gravity.START);
                return false;
            }
        });

    }


    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user has to pick a
     * button. "UPDATE" opens url and calls finishAffinity. The other button reads "EXIT" and
     * closes the task when force_update is true, and reads "CANCEL" and only dismisses otherwise.
     * This file calls it only with false.
     */
    void showUpdateDialog(String message,String url, Boolean force_update) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pd_custom_dialogue2);
        dialog.setCancelable(false);
        final TextView yes = (TextView) dialog.findViewById(R.id.tv_yes);
        final TextView no = (TextView) dialog.findViewById(R.id.tv_no);
        final TextView title= (TextView) dialog.findViewById(R.id.title);
        final TextView call_list= (TextView) dialog.findViewById(R.id.call_list);

        title.setText("ALERT");
        yes.setText("UPDATE");
        no.setText(force_update ? "EXIT": "CANCEL");
        call_list.setText(message);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so a forced update leaves the app.
                if(force_update)
                    finishAffinity();

                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                finishAffinity();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads the field itself rather than s, which holds the same content. With "abc" the search
     * icon stays and the bar is hidden; with "abcd" the close icon and progress bar appear and
     * searchActive becomes 1. Clearing the text programmatically also lands in the else branch,
     * which sets resetPending.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (searchInput.getText().length() >= 4) {
            closeIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            searchActive=1;
           String searchActiveText=Integer.toString(searchActive);
        } else {
            closeIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            resetPending = 1;
            searchActive=0;
        }

    }

    /**
     * Runs on the Timer's background thread, so the pager update is posted to the UI thread, where
     * ViewPager has to be touched.
     */
    class  SliderTimerTask extends TimerTask{
        @Override
        public void run() {


            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The post-increment passes the current index to setCurrentItem and advances
                    // the counter before the call runs.
                    sliderPager.setCurrentItem(sliderPosition++);
                    // Once the counter reaches the number of slides it goes back to 0.
                    if(sliderPosition  == sliderUrls.length){
                        sliderPosition=0;
                    }
                }
            });
        }
    }
    /**
     * Called with 5 after the events reply and with 3 from onRestart.
     */
    public void startSliderTimer(int periodInSeconds){

        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
        sliderTimer = new Timer();
        // There is no initial delay, and the period is given in milliseconds, so 5 seconds becomes
        // 5000 ms. Each call cancels the Timer it replaces, so onPause cancels the only one
        // running.
        sliderTimer.scheduleAtFixedRate(new HomeActivity.SliderTimerTask(), 0, 1000*periodInSeconds);

    }



    /**
     * Shows a blocking progress dialog and posts the events request tagged "2", whose reply fills
     * the slider. deviceid is always sent. user_id is added only when the UserData(2) flag is "y",
     * and district_code is sent in both branches. The request body is the JSON of params,
     * encrypted by encryptToHexBase64.
     */
    void loadEvents() {
        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid",deviceId);
        // If reading or decrypting throws, the empty catch leaves params holding only what was
        // added before the failure, and the request is still sent.
        try {
            if (prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                params.put("district_code", (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), ""))).trim());
                params.put("user_id", (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(3)), ""))).trim());

            } else {
                params.put("district_code", (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), ""))).trim());

            }
        }catch(Exception e){}
        requestTask = new TokenRequestSender(callback,HomeActivity.this);
        try {
            // If posting throws, the dialog is dismissed here, because no callback will arrive to
            // dismiss it.
            requestTask.postToken(nativeController.Getvalue(11) + "getEvents.php", cipher.encryptToHexBase64(new JSONObject(params).toString()), "2");
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }



    /**
     * A single listener serves both requests, and the request tag picks the branch. Each reply is
     * decrypted and parsed, and its "Status" must equal "true". Any exception inside onSuccess is
     * printed and ends handling for that reply. For tag "1" that also means loadEvents is never
     * reached, so the slider is not loaded.
     */
    void initCallback(){
        callback=new ResponseListener() {
            @Override
            public void onSuccess(String response, String request) {
                try {
                    if (request.equals("1")) {

                        // The dialog is dismissed first, so it closes even when parsing below
                        // fails.
                        progressDialog.dismiss();
                        JSONObject jsonobject = new JSONObject(cipher.decrypt(response));
                        String decrypted=cipher.decrypt(response);
                        String status = jsonobject.getString("Status");
                        if (status.equals("true")) {

                            JSONArray Jarray = jsonobject.getJSONArray("Description");
                            // Position 0 carries office_types_array and position 1 carries
                            // app_version. Any later positions are walked but ignored.
                            for (int i = 0; i < Jarray.length(); i++) {

                                JSONObject object = null;
                                if(i==0) {
                                    // A new list is built for each reply, so the adapter below
                                    // never sees rows from an earlier reply.
                                    officeTypes=new ArrayList<>();
                                    object = Jarray.getJSONObject(i);
                                    JSONArray typeArray=object.getJSONArray("office_types_array");
                                           for (int ii = 0; ii < typeArray.length(); ii++) {

                                        JSONObject typeObject = typeArray.getJSONObject(ii);
                                        String typeId=typeObject.getString("type_id").trim();
                                        String displayName=typeObject.getString("display_name").trim();
                                        String imageUrl=typeObject.getString("image_url").trim();
                                        Venue venue=new Venue(typeId,displayName,imageUrl);
                                        officeTypes.add(venue);
                                    }




                                }else if(i==1){
                                    object = Jarray.getJSONObject(i);
                                    // Only the first entry of app_version is examined.
                                    object = object.getJSONArray("app_version").getJSONObject(0);
                                    String objectText=object.toString();
                                    String versionCode=(object.getString("version_code")).trim();
                                    String url=(object.getString("playstore_url")).trim();
                                    String desc=(object.getString("description")).trim();
                                    // parseInt throws on a non-numeric version, which jumps to the
                                    // outer catch and skips the adapter and loadEvents. For
                                    // example, server "12" against an installed 11 shows the
                                    // dialog, while "11" does not.
                                    if(Integer.parseInt(versionCode)>appVersionCode){
                                        showUpdateDialog(desc,url,false);

                                    }
                                }
                            }

                            // The grid adapter is replaced only when Status is "true"; otherwise
                            // the grid keeps whatever adapter it had.
                            adapter = new OfficeAdapter(officeTypes,viewMode,HomeActivity.this);
                           recyclerView.setAdapter(adapter);
                        }
                        // Dismissed before loadEvents replaces the progressDialog field with a new
                        // dialog; otherwise the old one would stay on screen with no reference
                        // left to close it.
                        progressDialog.dismiss();
                        loadEvents();

                    } else if(request.equals("2")){

                        progressDialog.dismiss();
                        JSONObject jsonobject = new JSONObject(cipher.decrypt(response));
                        String decrypted=cipher.decrypt(response);
                        String status = jsonobject.getString("Status");
                        if (status.equals("true")) {

                            JSONArray Jarray = jsonobject.getJSONArray("Description");
                            // An empty list still yields one slide, so the pager is never empty.
                            // Three items give arrays of length 3 and a sliderCount of 3.
                            if(Jarray.length()==0){
                                sliderUrls=new String[1];
                                sliderNames=new String[1];
                                sliderUrls[0]="rt";
                                sliderNames[0]="Ente Jilla";
                                sliderCount=1;
                            }
                            else{
                                sliderUrls=new String[Jarray.length()];
                                sliderNames=new String[Jarray.length()];
                                for (int i = 0; i < Jarray.length(); i++) {

                                    JSONObject object = null;

                                    object = Jarray.getJSONObject(i);
                                            String objectText = object.toString();
                                            String img_url = (object.getString("url")).trim();
                                            String img_name = (object.getString("name")).trim();
                                            sliderUrls[i] = img_url;
                                            sliderNames[i] = img_name;
                                            // Set on every iteration, but always to the same
                                            // value: the array length.
                                            sliderCount=Jarray.length();
                                        }



                            }

                            // A new adapter is created for each reply so the pager picks up the
                            // resized arrays and count.
                            sliderAdapter = new HomeActivity.SliderPagerAdapter(getSupportFragmentManager());
                            sliderPager.setAdapter(sliderAdapter);
                        }else{
                            // A failed status also leaves exactly one slide, with an empty URL.
                            sliderUrls=new String[1];
                            sliderNames=new String[1];
                            sliderUrls[0]="";
                            sliderNames[0]="Ente Jilla";
                            sliderCount=1;
                            sliderAdapter = new HomeActivity.SliderPagerAdapter(getSupportFragmentManager());
                            sliderPager.setAdapter(sliderAdapter);
                        }
                        // Reached for both status outcomes, replacing any timer already running.
                        startSliderTimer(5);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String reason, String request) {
                // Both tags only dismiss the dialog. A failed "1" request therefore never triggers
                // loadEvents.
                if (request.equals("1") ||request.equals("2") ) {
                    progressDialog.dismiss();

                }
            }
        };

    }



    /**
     * Confirming clears every key in the preferences file, not just the login values, then returns
     * to SplashActivity and finishes this activity. Declining only dismisses the dialog.
     */
    void showLogoutDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pd_custom_dialogue2);
        dialog.setCancelable(false);
        final TextView yes = (TextView) dialog.findViewById(R.id.tv_yes);
        final TextView no = (TextView) dialog.findViewById(R.id.tv_no);
        final TextView title= (TextView) dialog.findViewById(R.id.title);
        final TextView call_list= (TextView) dialog.findViewById(R.id.call_list);

        title.setText("ALert");
        yes.setText("YES");
        no.setText("NO");
        call_list.setText("Do you want to logout?");
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clear preferences and return to the splash screen
                SharedPreferences.Editor editor = prefs.edit();
                // clear plus a synchronous commit makes sure SplashActivity starts with empty
                // preferences.
                editor.clear();
                editor.commit();

                Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * While the drawer is open, back only closes it; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Statement order matters here: the callback is built before the first TokenRequestSender, and
     * prefs is loaded before any read. The home request is sent before the views are looked up;
     * its reply uses recyclerView, which is assigned further down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");


        PackageInfo version = null;
        try {
            // Looks up this app's own package to get the installed versionCode used by the update
            // check.
            version = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionCode = version.versionCode;




        // deviceId and android_id both read the same ANDROID_ID setting. deviceId is sent by
        // loadEvents, and android_id by the home request below.
        deviceId=Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        initCallback();

        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        prefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("district_code", (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), ""))).trim());
            // An empty stored mobile value is sent as "" without calling decrypt.
            if(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(6)), "").trim().length()==0){
                params.put("mobile","");
            }
            else{
                params.put("mobile", (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(6)), ""))).trim());
            }

            params.put("deviceid",android_id.trim());
            requestTask = new TokenRequestSender(callback,HomeActivity.this);
            // Tag "1" routes the reply to the office-types branch of the callback.
            requestTask.postToken(nativeController.Getvalue(11) + "getHomeData.php", cipher.encryptToHexBase64(new JSONObject(params).toString()), "1");
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }


        searchLayout = (LinearLayout) findViewById(R.id.l_search);
        searchButtonLayout = (LinearLayout) findViewById(R.id.ln_search_btn);
        districtChangeLayout=(LinearLayout) findViewById(R.id.ln_dist_change) ;
        LinearLayout home = (LinearLayout) findViewById(R.id.ln_home);
        collectorsDeskLayout=(LinearLayout) findViewById(R.id.ln_btn_col_desk);
        grievanceLayout=(LinearLayout) findViewById(R.id.ln_btn_gr_to_dc);
        sarkarDiaryLayout=(LinearLayout)findViewById(R.id.ln_btn_sd)  ;
        RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.layout1);
        searchIcon = findViewById(R.id.img_search);
        closeIcon = findViewById(R.id.img_close);
        searchInput = (AutoCompleteTextView) findViewById(R.id.ac_input);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        snackAnchor=findViewById(R.id.mysnack);
        districtView=(TextView)findViewById(R.id.txtDistrictName);
        viewAllButton=(TextView) findViewById(R.id.btn_view_all_event);
        gridToggle=(ImageView)findViewById(R.id.btn_view_grid);
        searchTouchArea=findViewById(R.id.img_search);


        // This activity expects a serialized EventDetail under "district". Its side menus become
        // drawer items and its other links become useful links, and populateMenu below depends on
        // both.
        EventDetail eventDetail = (EventDetail) getIntent().getSerializableExtra("district");
        eventDetail.getHomeMenus();
        drawerItems = eventDetail.getSideMenus();
        usefulLinks = eventDetail.getOtherLinks();
        offices = new ArrayList<>();


        // Registers this activity as the TextWatcher, so afterTextChanged runs on every edit.
        searchInput.addTextChangedListener(this);



        // The adapter gets the input's current text, which is empty at this point, together with
        // the input view itself.
        SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(this, R.layout.simple_list_view, searchInput.getText().toString(), searchInput);
        searchInput.setAdapter(suggestionAdapter);

        searchTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        collectorsDeskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CollectorsDeskActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
            }
        });

        grievanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, OpenForumActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
            }
        });

        sarkarDiaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, LatestReviewsActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
            }
        });

        // Swaps both the layout manager and the adapter, because OfficeAdapter takes the mode at
        // construction. "G" becomes a single column and "L" becomes three columns. Each time the
        // icon is set to the image the other branch uses.
        gridToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewMode.equals("G")) {
                    viewMode="L";
                    gridToggle.setImageResource(R.drawable.grey_grid_icon);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new GridLayoutManager(getApplicationContext(),1);
                    recyclerView.setLayoutManager(layoutManager);

                    adapter=new OfficeAdapter(officeTypes,viewMode,HomeActivity.this);

                }else{
                    viewMode="G";
                    gridToggle.setImageResource(R.drawable.grey_list_icon);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new GridLayoutManager(getApplicationContext(),3);
                    recyclerView.setLayoutManager(layoutManager);

                    adapter=new OfficeAdapter(officeTypes,viewMode,HomeActivity.this);
                }
                recyclerView.setAdapter(adapter);


            }
        });

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, TopTenActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
            }
        });

        // Behaves like the drawer's Change District item, except that there is no drawer to close.
        districtChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(cipher.encryptToHexBase64(nativeController.UserData(1)));
                    editor.remove(cipher.encryptToHexBase64(nativeController.UserData(8)));
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                finish();

            }
        });

        searchButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search bar with a slide-up animation and shows the keyboard when the
                // bar is hidden; otherwise it closes the bar.
                if (searchLayout.getVisibility()==View.GONE) {
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_up);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchLayout.startAnimation(slideUp);
                    searchInput.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                   imgr.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                }else{

                    // Resets the flag before the text is cleared. The clear then triggers
                    // afterTextChanged, which also sets resetPending.
                    searchActive=0;

                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_cloud1a);
                    // setFillAfter keeps the last animation frame on screen until the delayed
                    // runnable sets the layout to GONE 300 ms later.
                    slideUp.setFillAfter(true);
                    searchLayout.startAnimation(slideUp);
                    searchInput.setText("");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchLayout.setVisibility(View.GONE);

                        }
                    }, 300);
                    InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);


                }
            }
        });

        // position indexes the static offices list, so that list must line up with the suggestion
        // rows. The chosen Office and its name are passed to OfficeViewActivity.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String text = (String) parent.getItemAtPosition(position);
                offices.get(position).getId();
                progressBar.setVisibility(View.GONE);
                resetPending = 1;
                searchActive=0;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                Intent intent = new Intent(getApplicationContext(), OfficeViewActivity.class);
                intent.putExtra("office", offices.get(position));
                intent.putExtra("name", (offices.get(position).getName()));
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
            }
        });
        try {
            // If the stored district name cannot be read or decrypted, the exception is printed
            // and the view keeps its layout text.
            districtView.setText((cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(12)), "ggg"))).trim());
        }catch(Exception e){
            e.printStackTrace();
        }


        // Clearing the text here fires afterTextChanged, which also swaps the icons back. The
        // flags are then set explicitly.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                searchInput.setText("");
                resetPending = 1;
                searchActive=0;

            }
        });

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        View header = navigationView.getHeaderView(0);
        nameView = (TextView) header.findViewById(R.id.tv_name);
        emailView = (TextView) header.findViewById(R.id.tv_email);
        profileImage = (CircleImageView) header.findViewById(R.id.imageView);
        ImageButton editButton = (ImageButton) header.findViewById(R.id.btn_edit);
        logoutButton = (Button) header.findViewById(R.id.logout);
        try {
            // Only when the UserData(2) flag is "y" are the name, email and logout button filled
            // in and shown. The profile image is loaded from the Getvalue(11) base joined with the
            // stored path, unless that path is "no image".
            if ( prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                String name = (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(4)), "")));
                String email = (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(5)), "")));
                String profImg = (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(7)), "")));
                String headerValues=name+"="+emailView+"=="+nativeController.Getvalue(11)+ nativeController.UserData(14)+ nativeController.UserData(13)+nativeController.UserData(8)+profImg;

                nameView.setText(name.trim());
                emailView.setText(email.trim());
                logoutButton.setVisibility(View.VISIBLE);

                if(!profImg.trim().equals("no image")) {
                    Picasso.with(this).load(nativeController.Getvalue(11) + profImg)
                            .placeholder(R.drawable.user)
                            .into(profileImage);
                }
            }else{

                    // Without that flag, the image view loads the Getvalue(11) base URL. The
                    // placeholder stays visible while loading.
                    Picasso.with(this).load(nativeController.Getvalue(11))
                            .placeholder(R.drawable.user)
                            .into(profileImage);
                }
        }catch (Exception e){
            e.printStackTrace();
        }



        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                // The same flag decides the target. Profile editing gets the extra "user"="y";
                // otherwise registration is opened.
                if (prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                    Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                    intent.putExtra("user", "y");
                    startActivity(intent,
                            ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

                } else {
                    Intent intent = new Intent(HomeActivity.this, RegistrationActivity.class);
                    startActivity(intent,
                            ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

                }}catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        // Runs after drawerItems and usefulLinks are set. onStart runs right after onCreate and
        // rebuilds the menu again, which is harmless because populateMenu clears it first.
        populateMenu(navigationView);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Three columns, matching the initial "G" viewMode.
        layoutManager = new GridLayoutManager(getApplicationContext(),3);
        recyclerView.setLayoutManager(layoutManager);

        // position indexes officeTypes directly. A position of -1 (no adapter position) or a click
        // before data arrives throws, and RecyclerItemClickListener catches that.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new ItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View view, int position) throws Exception{

                Intent intent = new Intent(getApplicationContext(), SubOfficeActivity.class);
                intent.putExtra("id", officeTypes.get(position).getTypeId());
                intent.putExtra("name", officeTypes.get(position).getDisplayName());
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation(HomeActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        sliderPager= findViewById(R.id.pager1);
        // 10 px of padding on the left and 90 px on the right.
        sliderPager.setPadding(10, 0, 90, 0);
        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Writes the selected page back into the timer's counter, so a manual swipe
                // changes where automatic paging continues.
                sliderPosition=position;

            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * Every item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * onItemClick may throw. RecyclerItemClickListener catches the exception so a failing click
     * does not crash touch handling.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int pos) throws Exception;
        void onItemLongClick(View v, int pos);
    }


    /**
     * Detects taps on RecyclerView rows with a GestureDetector. onSingleTapUp returns true, so
     * feeding the up event of a tap reports a click. Long presses are delivered through
     * onLongPress.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private HomeActivity.ItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, HomeActivity.ItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {


                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The child is found from the press coordinates. The listener gets that
                    // child's adapter position.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Events that do not land on a child are never fed to the detector, thanks to the
            // short-circuit in the condition.
            View view = rv.findChildViewUnder(e.getX(), e.getY());
            if (view != null && listener != null && gestureDetector.onTouchEvent(e)) {
                try {
                    listener.onItemClick(view, rv.getChildAdapterPosition(view));
                }catch (Exception ee){
                    ee.printStackTrace();
                }
            }
            // Always returns false, so the RecyclerView keeps scrolling and its children still
            // receive the touch.
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }



        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }



    /**
     * Rebuilds the drawer menu each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        populateMenu(navigationView);

    }

    /**
     * Restarts the slider with a 3-second period, shorter than the 5 seconds used after the first
     * load. It then re-reads the header values from preferences so the header shows what is stored
     * now. Finally it rebuilds the menu, even though onStart also runs after a restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        startSliderTimer(3);
        try {
            if ( prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                String name = (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(4)), "")));
                String email = (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(5)), "")));
                String profImg = (cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(7)), "")));
                String headerValues=name+"="+emailView+"=="+nativeController.Getvalue(11)+profImg;
                nameView.setText(name.trim());
                emailView.setText(email.trim());
                logoutButton.setVisibility(View.VISIBLE);
                if(!profImg.trim().equals("no image")) {
                    Picasso.with(this).load(nativeController.Getvalue(11) + profImg)
                            .placeholder(R.drawable.user)
                            .into(profileImage);
                }
            }else{

                Picasso.with(this).load(nativeController.Getvalue(11))
                        .placeholder(R.drawable.user)
                        .into(profileImage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

       populateMenu(navigationView);




    }

    /**
     * Pairs with onRestart: paging stops while the activity is paused and resumes with a new timer
     * on restart.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The timer only exists once slider data has arrived or the activity was restarted
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }

    }

    ////////////////////////////////////////////////////////////////// SLIDER PAGER ADAPTER
    private class SliderPagerAdapter extends FragmentStatePagerAdapter {



        public SliderPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            String name = sliderNames[i]  ;
            // Each page is a BannerFragment built from the fragment_slider1 layout, that index's
            // URL and that index's name.
            return BannerFragment.newInstance(R.layout.fragment_slider1, sliderUrls[i], sliderNames[i]);
        }




        @Override
        public int getCount() {
            return sliderCount;
        }




    }
}
