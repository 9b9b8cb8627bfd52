/*
 * Shows the details of one office passed in through the starting intent and hides each section
 * whose field is empty or the text "null". It pages through the office's reviews with encrypted
 * POST requests and lets a registered user post a star rating with a text review. It also offers
 * calling, map, mail and more-contacts actions. One ResponseListener, built by initCallback,
 * handles every request and uses the request type to tell a review page ("1") from a saved rating
 * ("2"). The callbacks, the paging listeners and the click handlers share the offset, rateCount,
 * reviews and progressDialog fields.
 */
package org.selteza.entejilla.Activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;

import app.adapters.ReviewAdapter;
import app.event.model.Itinerary;
import app.event.model.ItineraryItem;
import app.event.model.Office;

import de.hdodenhof.circleimageview.CircleImageView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.EndlessRecyclerScrollListener;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

/**
 * Listens to its own action rows through onClick, which onCreate wires up. Its TextWatcher methods
 * are attached to the review text box each time the review dialog opens.
 */
public class OfficeViewActivity extends AppCompatActivity implements View.OnClickListener,TextWatcher{
     /**
      * Holds the sender of the most recent request. Every request builds a new TokenRequestSender
      * around responseCallback and stores it here.
      */
     TokenRequestSender requestTask;
     /**
      * Built anew on each tap of the review row. The success branch of the save response dismisses
      * it.
      */
     Dialog reviewDialog;
     TextView postButton;
    /**
     * Filled in onCreate from phone1 and phone2, skipping "" and "null", so it holds zero, one or
     * two numbers. Its positions match the rows of the call list, so selectedPhoneIndex indexes
     * into it.
     */
    ArrayList<String> phoneNumbers;
    /**
     * Stays null until initCallback runs. onCreate calls initCallback before any
     * TokenRequestSender is built, because each sender receives this field's value when it is
     * constructed.
     */
    ResponseListener responseCallback=null;
    protected LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Replaced by a new ReviewAdapter over the whole reviews list after each page is parsed.
     */
    RecyclerView.Adapter reviewAdapter;
    NativeController nativeController = new NativeController();
    /**
     * Encrypts each outgoing JSON body with encryptToHexBase64 and decrypts both server responses
     * and the user values read from preferences.
     */
    AesPkcs5Cipher encryptionHelper = new AesPkcs5Cipher();
    /**
     * Each request replaces this with a new dialog and shows it. The callbacks then dismiss
     * whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Collects reviews across pages. It is swapped for an empty list before the reviews are
     * reloaded after a rating is saved.
     */
    ArrayList<Itinerary> reviews;
    /**
     * Rebuilt for each parsed review, so every Itinerary gets its own list of replies.
     */
    ArrayList<ItineraryItem> replies;
    EditText reviewText;
    CheckBox agreeCheckBox;
    View rootView;
    Snackbar snackbar;
    Office office;
    SharedPreferences prefs;
    /**
     * rateCount is the total number of reviews the server reports, and offset is how many reviews
     * have been appended so far; offset is also sent as the paging offset. More pages are asked
     * for only while the two differ. For example, with RateCount 120 and pages of 50, offset goes
     * 50, 100, 120, and paging stops at 120.
     */
    Integer rateCount=0,offset=0;
    /**
     * Remembers which phone row was tapped, so onRequestPermissionsResult can dial that number
     * once permission is granted.
     */
    int selectedPhoneIndex;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fills the detail views from the office, wires the action rows and the collapse title,
        // sends the first page request and then sets up the list with its paging listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rootView=findViewById(R.id.cordinatelayout);
        replies = new ArrayList<>();
        reviews = new ArrayList<>();
        initCallback();
        prefs = this.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        // The office is read from the "office" extra with no null check, so the starting intent
        // must carry it. The "name" extra supplies the category text.
        office=(Office)getIntent().getSerializableExtra("office");
    Bundle extras = getIntent().getExtras();
        office.getImage();
        phoneNumbers = new ArrayList<>();
        // Every optional field counts as missing when it equals "" or the literal "null". equals
        // is called on each getter's result, so every getter must return a non-null string.
        if(!office.getPhone1().equals("") && !office.getPhone1().equals("null"))
            phoneNumbers.add(office.getPhone1());
        if(!office.getPhone2().equals("") && !office.getPhone2().equals("null"))
            phoneNumbers.add(office.getPhone2());
        ((TextView)findViewById(R.id.tv_officeName)).setText(office.getOfficeName());
        ((TextView)findViewById(R.id.tv_officeCat)).setText(extras.getString("name"));
        // The head's designation is shown in brackets without its own check, for example "A B
        // (Director)".
        if(!office.getHodName().equals("") && !office.getHodName().equals("null"))
            ((TextView)findViewById(R.id.tv_hod)).setText(office.getHodName()+" ("+office.getHodDesignation()+")");
        else
             findViewById(R.id.ln_hod).setVisibility(View.GONE);
        if(!office.getAddress().equals("") && !office.getAddress().equals("null"))
           ((TextView)findViewById(R.id.tv_address)).setText(office.getAddress());
        else
            findViewById(R.id.ln_address).setVisibility(View.GONE);
        if(!office.getServices().equals("") && !office.getServices().equals("null"))
            ((TextView)findViewById(R.id.tv_services)).setText(office.getServices());
        else
            findViewById(R.id.ln_services).setVisibility(View.GONE);
        if(!office.getWebsite().equals("") && !office.getWebsite().equals("null"))
            ((TextView)findViewById(R.id.tv_website)).setText(office.getWebsite());
        else
            findViewById(R.id.ln_website).setVisibility(View.GONE);
        // The image is loaded from the Getvalue(11) prefix plus the image path. If the load fails,
        // Picasso shows title_image1. With no image path, the layout's own image stays.
        if(!office.getImage().equals("") && !office.getImage().equals("null"))
        {
            RequestCreator requestCreater=Picasso.with(this).load(nativeController.Getvalue(11)+office.getImage());
            requestCreater.error(R.drawable.title_image1);
            requestCreater.into((ImageView) findViewById(R.id.img_title));
        }
         // The appellate, PIO and APIO sections depend only on their name field. When the name is
         // present, the designation and contact are set exactly as they come, without their own
         // check.
         if(!office.getAppellateName().equals("") && !office.getAppellateName().equals("null"))
         {
             ((TextView)findViewById(R.id.tv_appllteName)).setText(office.getAppellateName());
             ((TextView)findViewById(R.id.tv_AppllteDesig)).setText(office.getAppellateDesignation());
             ((TextView)findViewById(R.id.tv_appllteContact)).setText(office.getAppellateContact());
         }
        else
        {
            findViewById(R.id.ln_appllet).setVisibility(View.GONE);
        }
        if(!office.getPioName().equals("") && !office.getPioName().equals("null"))
        {
            ((TextView)findViewById(R.id.tv_pioName)).setText(office.getPioName());
            ((TextView)findViewById(R.id.tv_pionDesig)).setText(office.getPioDesignation());
            ((TextView)findViewById(R.id.tv_pioContact)).setText(office.getPioContact());
        }
        else
            findViewById(R.id.ln_pio).setVisibility(View.GONE);
        if(!office.getApioName().equals("") && !office.getApioName().equals("null"))
        {
            ((TextView)findViewById(R.id.tv_apioName)).setText(office.getApioName());
            ((TextView)findViewById(R.id.tv_apioDesig)).setText(office.getApioDesignation());
            ((TextView)findViewById(R.id.tv_apioContact)).setText(office.getApioContact());
        }
        else
            findViewById(R.id.ln_apio).setVisibility(View.GONE);
       // Declared final so the anonymous offset listener below can set its title.
       final CollapsingToolbarLayout collapsingToolbar =  findViewById (R.id.collapsing_toolbar);

        // Shows the office name as title only while the toolbar is fully collapsed
        ((AppBarLayout)findViewById(R.id.appBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The flag records whether the office name is currently set as the title. This lets
            // the blank title be written once on leaving the collapsed state, not on every offset
            // change.
            boolean   expanded = true;
            int  totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The scroll range is read on the first callback and cached. Later changes to the
                // range are not picked up.
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }

                // verticalOffset runs from 0 when fully expanded to minus the scroll range when
                // collapsed, so the sum is zero only at full collapse. For example, with a range
                // of 400, an offset of -400 sets the name, and a later offset of -399 sets the
                // blank title once.
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(office.getOfficeName());
                    expanded = true;
                } else if (expanded) {
                    collapsingToolbar.setTitle(" ");
                    expanded = false;
                }
            }
        });

        ((LinearLayout)findViewById(R.id.ln_review)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ln_call)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ln_locate)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ln_mail)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ln_more)).setOnClickListener(this);
        // The dialog cannot be cancelled, so it blocks the screen until a callback or a catch
        // block dismisses it.
        progressDialog = new ProgressDialog(OfficeViewActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Request body for the first page: offset is 0 here and pages are 50 long. The JSON is
        // encrypted before posting, and type "1" sends the response to the review-page branch.
        Map<String,String> map = new HashMap<>();
        map.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("offset",Integer.toString(offset));
        map.put("limit","50");
        map.put("office_id",office.getOfficeId());
        requestTask = new TokenRequestSender( responseCallback, this);
        // If encryption or sending throws, the dialog is dismissed so the screen is not left
        // blocked.
        try {
            requestTask.postToken(nativeController.Getvalue(11) + "getLatestReview.php", encryptionHelper.encryptToHexBase64(new JSONObject(map).toString()),"1");
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
        // The list is configured after the request has been sent. The adapter itself is only
        // attached in the success callback.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A GridLayoutManager with one span lays the reviews out in a single column. The same
        // manager is passed to the paging listener.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // When the list scrolls near its end, the next page is asked for from the current offset,
        // unless every reported review is already loaded.
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Both values are Integer objects, so equals compares their numeric values.
                if(!rateCount.equals(offset))
                {
                    Integer.toString(offset);
                    progressDialog = new ProgressDialog(OfficeViewActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    map.put("offset", Integer.toString(offset));
                    map.put("limit", "50");
                    map.put("office_id", office.getOfficeId());
                    // Each page request uses a new sender built around the same shared callback.
                    requestTask = new TokenRequestSender(responseCallback, OfficeViewActivity.this);
                    try {
                        requestTask.postToken(nativeController.Getvalue(11) + "getLatestReview.php", encryptionHelper.encryptToHexBase64(new JSONObject(map).toString()), "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }
        });

    }


    /**
     * Builds the one listener that handles every request's result. The request type, "1" for a
     * review page and anything else for a saved rating, picks the branch.
     */
    void initCallback()
    {
        responseCallback=new ResponseListener() {
            @Override
            public void onSuccess(String response,String requestType) {
                try {
                    // "1": a page of reviews; otherwise: the result of saving a rating
                    if(requestType.equals("1"))
                    {
                        // The dialog is dismissed before parsing. The catch blocks dismiss it
                        // again if parsing throws.
                        progressDialog.dismiss();
                        // The encrypted response is decrypted and parsed as JSON. Status is
                        // compared as the string "true", so any other value skips the update
                        // entirely.
                        final JSONObject jsonObject = new JSONObject(encryptionHelper.decrypt(response));
                        String decryptedData=encryptionHelper.decrypt(response);

                        if(jsonObject.getString("Status").equals("true")) {
                            // rateCount is refreshed from every page, so the paging condition
                            // always uses the latest total.
                            rateCount=jsonObject.getInt("RateCount");
                            ((TextView)findViewById(R.id.tv_allRate)).setText((jsonObject.getString("Average Rating").trim()));
                            ((TextView)findViewById(R.id.tv_allReview)).setText("- "+(jsonObject.getString("RateCount").trim())+" reviews");
                            RatingBar ratingBar = ((RatingBar)findViewById(R.id.ratingBar));
                            // The "Average Rating" key contains a space. A value that is not a
                            // number throws, and the generic catch only logs it and dismisses the
                            // dialog.
                            float user_rating = Float.parseFloat(jsonObject.getString("Average Rating").trim());
                            ratingBar.setRating(user_rating);
                        // With zero reviews it returns before any adapter is set, so the list
                        // stays empty and shows no adapter.
                        if (jsonObject.getInt("RateCount") == 0) {
                            return;
                        } else {
                            // Each element of "Description" becomes one Itinerary. ratetext
                            // arrives as Base64 of UTF-8 text, matching how review_desc is encoded
                            // when a review is posted.
                            JSONArray jsonArray = jsonObject.getJSONArray("Description");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject reviewObject = jsonArray.getJSONObject(i);
                                    final String id=reviewObject.getString("id").trim();
                                    final String rate_no=reviewObject.getString("rateno").trim();
                                    final String username=reviewObject.getString("username").trim();
                                    byte[] decode = Base64.decode(reviewObject.getString("ratetext").trim(), Base64.DEFAULT);
                                    final String ratetext =new String(decode, StandardCharsets.UTF_8);
                                    final String entrydt=reviewObject.getString("entrydt").trim();
                                    final String user_image=reviewObject.getString("user_image").trim();
                                    final String user_mobile=reviewObject.getString("user_mobile").trim();
                                    final String off_deatils=reviewObject.getString("offDetails").trim();
                                    final String agree_cocent=reviewObject.getString("agree_concent").trim();
                                    // A fresh replies list for each review, so the replies of
                                    // earlier reviews are not carried over.
                                    replies=new ArrayList<>();
                                JSONArray replyArray=reviewObject.getJSONArray("replies");
                                for(int j=0;j<replyArray.length();j++){
                                    String repliesJson=replyArray.toString();
                                    final JSONObject replyObject=replyArray.getJSONObject(j);
                                    final String remarkText=replyObject.getString("remark_text").trim();
                                    final String entryDateTime=replyObject.getString("entry_datetime").trim();
                                    final String designation=replyObject.getString("designation").trim();

                                    // Each reply's id is its position in the array as text, for
                                    // example "0", "1" and "2".
                                    replies.add(new ItineraryItem(j+"",designation,entryDateTime,remarkText));

                                }
                                // Constructor order: id, rating, text, username, date, user image,
                                // office details, mobile, consent, replies.
                                final Itinerary review=new Itinerary(id,rate_no,ratetext,username,entrydt,user_image,off_deatils,user_mobile,agree_cocent,replies);
                                    reviews.add(review);
                                    // offset grows by one per parsed review. A full page of 50
                                    // moves the next request's start from 0 to 50.
                                    offset++;
                            }
                            // A new adapter over the whole accumulated list is attached after each
                            // page, so earlier pages stay visible.
                            reviewAdapter = new ReviewAdapter(reviews, OfficeViewActivity.this);
                            recyclerView.setAdapter(reviewAdapter);
                        }
                        }
                    }
                    else {
                        // Response to saveRating (type "2").
                        final JSONObject jsonObject = new JSONObject(encryptionHelper.decrypt(response));
                        String decryptedData=encryptionHelper.decrypt(response);
                        if(jsonObject.getString("Status").equals("true")) {
                            // On success, both dialogs close and the server's Description text is
                            // shown in a snackbar.
                            reviewDialog.dismiss();
                            progressDialog.dismiss();
                            snackbar = Snackbar
                                    .make(rootView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
                            View sbView ;
                            sbView=snackbar.getView();
                            sbView.setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                            // Reload the reviews from the start
                            progressDialog = new ProgressDialog(OfficeViewActivity.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // The list and offset are reset before the reload, so the reloaded
                            // reviews start at 0 and are not appended after the old ones.
                            reviews=new ArrayList<>();
                            offset=0;
                            Map<String,String> map = new HashMap<>();
                            map.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                            map.put("offset",Integer.toString(offset));
                            map.put("limit","50");
                            map.put("office_id",office.getOfficeId());
                            requestTask = new TokenRequestSender(responseCallback, OfficeViewActivity.this);
                            try {
                                requestTask.postToken(nativeController.Getvalue(11) + "getLatestReview.php", encryptionHelper.encryptToHexBase64(new JSONObject(map).toString()),"1");
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }

                        }
                        else
                        {
                            // On a failed save, only the progress dialog closes. The review dialog
                            // stays open with its text and rating.
                            progressDialog.dismiss();
                        }
                    }
                }catch (JSONException jsonExce){
                    // A missing key or malformed JSON, and any other exception, is only logged,
                    // and the dialog is dismissed.
                    jsonExce.printStackTrace();
                    progressDialog.dismiss();
                }catch (Exception e){
                e.printStackTrace();
                progressDialog.dismiss();
            }
            }

            @Override
            public void onError(String response,String requestType) {
                // Runs for failed requests of either type. The dialog is dismissed first in every
                // case.
                progressDialog.dismiss();
                // This exact message text is how an empty review page is recognised. In that case
                // the activity stays open and the paging listener is replaced by one whose requests
                // also carry district_code. Any other error shows the message and closes the
                // activity.
                if(requestType.equals("1")&&response.equals("No Result. Check your details and try again")) {
                    // Clearing first removes the listener added in onCreate, so only one paging
                    // listener requests pages.
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
                        @Override
                        public void onLoadMore(int current_page) {
                            if(!rateCount.equals(offset))
                            {
                                Integer.toString(offset);
                                progressDialog = new ProgressDialog(OfficeViewActivity.this);
                                progressDialog.setMessage("Loading...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                Map<String, String> map = new HashMap<>();
                                map.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                map.put("offset", Integer.toString(offset));
                                map.put("limit", "50");
                                map.put("office_id", office.getOfficeId());
                                try {
                                    // district_code is read from preferences under the encrypted
                                    // UserData(1) key, then decrypted and trimmed. If reading,
                                    // decryption or sending throws, nothing is sent and the dialog
                                    // is dismissed.
                                    map.put("district_code",encryptionHelper.decrypt(prefs.getString(encryptionHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                                    requestTask = new TokenRequestSender(responseCallback, OfficeViewActivity.this);
                                    requestTask.postToken(nativeController.Getvalue(11) + "getLatestReview.php", encryptionHelper.encryptToHexBase64(new JSONObject(map).toString()), "1");
                                }
                                catch (Exception e){
                                            e.printStackTrace();
                                            progressDialog.dismiss();
                                        }
                            }
                        }
                    });
                }
                else
                {
                    // This covers every other error, including a failed saveRating request, which
                    // closes the whole screen.
                    Toast.makeText(OfficeViewActivity.this, response, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
    }


    /**
     * Returning true makes the inflated home menu show in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the id of the five action rows wired in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ln_review: {
                Intent i;
                ActivityOptions options;
                try{
                    // The dialog opens only if the preference stored under the encrypted
                    // UserData(2) key equals "y". This value is compared without being decrypted.
                    // Any other value, including a missing one, opens RegistrationActivity.
                    if (prefs.getString(encryptionHelper.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                        reviewDialog = new Dialog(OfficeViewActivity.this);
                        reviewDialog.setContentView(R.layout.custom_dialogue);
                        reviewDialog.setCancelable(false);
                        postButton = reviewDialog.findViewById(R.id.tv_post);
                        reviewText = reviewDialog.findViewById(R.id.ed_text);
                        agreeCheckBox = reviewDialog.findViewById(R.id.chkAgreeText);
                        // The activity itself watches the text, and afterTextChanged enables the
                        // post button once the text is long enough.
                        reviewText.addTextChangedListener(this);
                        // The post button starts disabled, with a pale color, until the text
                        // reaches five characters.
                        postButton.setEnabled(false);
                        postButton.setTextColor(Color.parseColor("#FFCCF4A1"));
                        TextView cancelButton = (TextView) reviewDialog.findViewById(R.id.tv_cancel);
                        String user_id = "";
                        // The user image, id and name are read from encrypted preferences. On
                        // failure the error is logged, user_id stays "" and the dialog still
                        // opens.
                        try {
                            String user_img = encryptionHelper.decrypt(prefs.getString(encryptionHelper.encryptToHexBase64(nativeController.UserData(7)), ""));
                            user_id = encryptionHelper.decrypt(prefs.getString(encryptionHelper.encryptToHexBase64(nativeController.UserData(3)), ""));
                            ((TextView) reviewDialog.findViewById(R.id.UserName)).setText(encryptionHelper.decrypt(prefs.getString(encryptionHelper.encryptToHexBase64(nativeController.UserData(4)), "")));
                            // The stored text "no image" means no picture, so loading is skipped
                            // and the layout's default stays.
                            if (!user_img.trim().equals("no image")) {
                                CircleImageView icon = (CircleImageView) reviewDialog.findViewById(R.id.image);
                                RequestCreator requestCreater = Picasso.with(this).load(nativeController.Getvalue(11) + user_img);
                                requestCreater.into(icon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A final copy so the post listener can use the id read above.
                        final String finalUserId = user_id;
                        postButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Float.toString of an unset rating is "0.0", so posting is
                                // refused until at least one star is chosen.
                                if (Float.toString(((RatingBar) reviewDialog.findViewById(R.id.ratingBar)).getRating()).equals("0.0")) {
                                    Toast.makeText(OfficeViewActivity.this, "Please Choose a Rating", Toast.LENGTH_SHORT).show();
                                } else {
                                    progressDialog = new ProgressDialog(OfficeViewActivity.this);
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    // Sent as the text "true" or "false" through Boolean.toString.
                                    Boolean isAgreed = false;
                                    if (agreeCheckBox.isChecked()) {
                                        isAgreed = true;
                                    } else {
                                        isAgreed = false;
                                    }
                                    // The review text is Base64 of its UTF-8 bytes. Base64.DEFAULT
                                    // inserts line breaks into long output and ends with a
                                    // newline.
                                    String encodedString = Base64.encodeToString(reviewText.getText().toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                    // The rating is sent as float text, for example three and a
                                    // half stars gives "3.5".
                                    map.put("rate_no", Float.toString(((RatingBar) reviewDialog.findViewById(R.id.ratingBar)).getRating()));
                                    map.put("office_id", office.getOfficeId());
                                    map.put("isAgree", isAgreed.toString());
                                    map.put("user_id", finalUserId);
                                    map.put("review_desc", encodedString);
                                    try {
                                        map.put("district_code", encryptionHelper.decrypt(prefs.getString(encryptionHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                                    } catch (Exception e) {
                                        // the district code is optional
                                    }
                                    JSONObject jsonObject = new JSONObject(map);
                                    String jsonString = jsonObject.toString();
                                    requestTask = new TokenRequestSender(responseCallback, OfficeViewActivity.this);
                                    try {
                                        // Type "2" routes the response to the save branch of the
                                        // shared callback.
                                        requestTask.postToken(nativeController.Getvalue(11) + "saveRating.php", encryptionHelper.encryptToHexBase64(new JSONObject(map).toString()), "2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }
                                }


                            }
                        });

                        // Cancel closes the dialog without sending anything.
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reviewDialog.dismiss();
                            }
                        });

                        reviewDialog.show();

                    }
                    else{
                        // Users who are not registered are sent to registration with the custom
                        // enter and exit animations.
                        i = new Intent(OfficeViewActivity.this, RegistrationActivity.class);
                        options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2);
                        Bundle bndlanimation = options.toBundle();
                        startActivity(i, bndlanimation);
                    }
                }
                catch (Exception e)
                {
                    // Any exception in this case, such as a failed key encryption, is only logged.
                    e.printStackTrace();
                }
                break;
            }
            case R.id.ln_call: {
                // An office with no usable phone number shows "Contact not found." instead of the
                // call list.
                if (phoneNumbers.size() != 0) {
                    final Dialog dialog = new Dialog(OfficeViewActivity.this);
                    dialog.setContentView(R.layout.custom_dialogue1);
                    dialog.setCancelable(false);
                    ListView listView = (ListView) dialog.findViewById(R.id.call_list);
                    // Each number is shown as the text1 row of the platform's simple list item.
                    ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, phoneNumbers);
                    listView.setAdapter(arrayAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {
                            // The position is stored before the permission request because the
                            // grant arrives later, in onRequestPermissionsResult, which dials this
                            // number.
                            selectedPhoneIndex = position;
                            if (ContextCompat.checkSelfPermission(OfficeViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                // Request code 1 is the case handled in
                                // onRequestPermissionsResult.
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                            } else {
                                Intent i = new Intent(Intent.ACTION_CALL);
                                i.setData(Uri.parse("tel:" + phoneNumbers.get(position)));
                                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2);
                                Bundle bndlanimation = options.toBundle();
                                startActivity(i, bndlanimation);
                            }
                            // The call list closes whether the call started or permission was
                            // requested.
                            dialog.dismiss();
                        }
                    });
                    TextView call_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
                    call_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.cordinatelayout), "Contact not found.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }

                break;
            }

            case R.id.ln_locate: {
                // The map link is preferred. Failing that, a geo URI is built from the
                // coordinates, and with neither a snackbar is shown. For example, lat 10.5, lng
                // 76.2, name X and address Y give geo:10.5,76.2?q=10.5%2C76.2(X%2C%20Y)&z=16.
                if (!office.getMapLink().equals("") && !office.getMapLink().equals("null")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(office.getMapLink()));
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2);
                    Bundle bndlanimation = options.toBundle();
                    startActivity(i, bndlanimation);
                } else if (!office.getLatitude().equals("") && !office.getLatitude().equals("null") && !office.getLongitude().equals("") && !office.getLongitude().equals("null")){
                    String label = office.getOfficeName() + ", " + office.getAddress();
                    String uriBegin = "geo:" + office.getLatitude() + "," + office.getLongitude();
                    String query = office.getLatitude() + "," + office.getLongitude() + "(" + label + ")";
                    String encodedQuery = Uri.encode(query);
                    String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                    Uri uri = Uri.parse(uriString);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2);
                    Bundle bndlanimation = options.toBundle();
                    startActivity(intent, bndlanimation);
                }
                else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.cordinatelayout), "Location data not found.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }
                break;
            }

            case R.id.ln_mail: {
                if (!office.getEmail().equals("") && !office.getEmail().equals("null")) {
                    // A mailto URI addressed to the office. The chooser, with an empty title, lets
                    // the user pick the mail app.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", office.getEmail(), null));
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2);
                    Bundle bndlanimation = options.toBundle();
                    Intent chooser = Intent.createChooser(emailIntent, "");
                    startActivity(chooser, bndlanimation);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.cordinatelayout), "Email id not found.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }
                break;
            }
            case R.id.ln_more: {
                // The office id is the only data passed on to MoreContactsActivity.
                Intent i = new Intent(OfficeViewActivity.this, MoreContactsActivity.class);
                i.putExtra("office_id", office.getOfficeId());
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2);
                Bundle bndlanimation = options.toBundle();
                startActivity(i, bndlanimation);
                break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, from the call list, is handled here.
        switch (requestCode) {
            case 1:
                // The permission is checked again right before dialing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_CALL);
                    // Dials the number stored when the row was tapped.
                    i.setData(Uri.parse("tel:" + phoneNumbers.get(selectedPhoneIndex)));
                    if (ContextCompat.checkSelfPermission(OfficeViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2);
                        Bundle bndlanimation = options.toBundle();
                        startActivity(i, bndlanimation);
                    }
                }

        }
    }

    /**
     * This method and onTextChanged are empty and only satisfy TextWatcher. The check runs in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fewer than five characters shows the error, disables posting and uses the pale color.
        // For example, "good" (4) stays disabled and "great" (5) enables the button with the green
        // color.
        if (reviewText.getText().length() < 5) {
            reviewText.setError("Review Text Should be atleast 5 Character Length");
            postButton.setEnabled(false);
            postButton.setTextColor(Color.parseColor("#FFCCF4A1"));

        } else {
            reviewText.setError(null);
            postButton.setEnabled(true);
            postButton.setTextColor(Color.parseColor("#548b2e"));
        }
    }

}
