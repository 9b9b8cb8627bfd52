/*
 * Loads a list of events from the server and shows one card per event in a ViewPager, with buttons
 * to open the current event's video and to share a screenshot. The response callback copies each
 * event's fields into parallel arrays indexed by page position, which CardPagerAdapter and the
 * click handlers read. Before any response arrives, those arrays hold a single empty entry and
 * eventCount is 1, so index 0 lookups resolve. Sharing captures the whole window, writes it as a
 * timestamped JPEG under external storage and sends it through a FileProvider URI. It first asks
 * for storage permission, and onRequestPermissionsResult repeats the capture once permission is
 * granted.
 */
package org.selteza.entejilla.Activity;

import android.Manifest.permission;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.event.model.Badge;
import app.event.ui.EventDetailFragment;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class TopTenActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    TokenRequestSender apiRequest;
    ProgressDialog progressDialog;
    ArrayList<Badge> events;
    /**
     * Each array starts with one empty string so reads at position 0 work before the event list
     * loads; the callback replaces all of them with arrays sized to the response.
     */
    String[] eventUrls = {""}, locationUrls = {""};
    String[] eventIds = {""};
    String[] eventNames = {""}, descriptions = {""}, likeCounts = {""}, isLikedFlags = {""}, videoUrls = {""}, isVideoFlags = {""}, mobiles = {""};
    SharedPreferences prefs;
    String deviceId;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher cryptoHelper = new AesPkcs5Cipher();
    ViewPager pager;
    int currentPage = 0;
    PagerAdapter pagerAdapter;
    ImageButton shareButton;
    Bitmap  bitmap;
    File imageFile;
    ResponseListener callback = null;
    String fileName;
    ImageView videoButton;
    /**
     * Index into events used to pick the phone number dialled in onRequestPermissionsResult.
     */
    int selectedIndex = 0;
    /**
     * Page count reported by CardPagerAdapter; stays 1 until a response sets it to the number of
     * events.
     */
    int eventCount = 1;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TextView textView = findViewById(R.id.topten_number);
        textView.setText(String.valueOf(position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_ten);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("EVENTS");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        initCallback();
        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        events= new ArrayList<Badge>();
        shareButton = (ImageButton) findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        videoButton = (ImageView) findViewById(R.id.video);
        videoButton.setOnClickListener(this);
        pager = (ViewPager)findViewById(R.id.pager1);
        // Side padding on the pager insets the current card, leaving room at the edges.
        pager.setPadding(50, 0, 50, 0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
              // Tracks the visible page and shows the video button only when that event has a
              // non-blank video URL; the label next to it copies the button's visibility.
              currentPage = position;
              if(videoUrls[currentPage].trim().equals("")){
                videoButton.setVisibility(View.GONE);
              }else{
                  videoButton.setVisibility(View.VISIBLE);
              }
              findViewById(R.id.video_label).setVisibility(videoButton.getVisibility());
                TextView textView = findViewById(R.id.topten_number);
                // Positions are zero-based, so the first card shows "1".
                textView.setText(String.valueOf(position+1));
            }
        });
        progressDialog = new ProgressDialog(TopTenActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("deviceid",deviceId);
        try {
            // When the value stored under the encrypted UserData(2) key equals "y", the request
            // also carries a user id read from the UserData(3) key; otherwise only the district
            // code is added.
            if(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                map.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                map.put("user_id", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(3)), "")).trim());
            } else {
                map.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
            }
        }catch (Exception e){

        }
            // Still built and sent when reading preferences threw, in which case the map may hold
            // only deviceid.
            apiRequest = new TokenRequestSender(callback, TopTenActivity.this);
        try {
            // The map is sent as encrypted JSON tagged "1", the only method id the success handler
            // processes.
            apiRequest.postToken(nativeController.Getvalue(11) + "getEvents.php", cryptoHelper.encryptToHexBase64(new JSONObject(map).toString()), "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Random();
    }
    /**
     * The read-permission flag lets the receiving app open the content URI; getUriForFile requires
     * the authority string to match a FileProvider configured for the app.
     */
    void shareFile(File imageFile){
        String path = imageFile.toString();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri photoURI = FileProvider.getUriForFile(this, "org.selteza.entejilla", imageFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        shareIntent.setType("image/*");
        startActivity( shareIntent,ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
    }

    /**
     * Compresses the bitmap to JPEG at full quality in memory, writes it to
     * entejilla/<fileName>.jpg under external storage and shares it; if any step throws, nothing
     * is shared.
     */
    public void saveBitmap(Bitmap bitmap) {
        File folder = new File(Environment.getExternalStorageDirectory() +
                File.separator + "entejilla");
        if (!folder.exists()) {
            // Creates the entejilla folder, including missing parents, on the first save.
            folder.mkdirs();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Relies on fileName having been set by the caller just before this call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        imageFile = new File(Environment.getExternalStorageDirectory() +
                File.separator + "entejilla/" + fileName + ".jpg");
        String path = Environment.getExternalStorageDirectory() +
                File.separator + "entejilla/" + fileName + ".jpg";
        String name = fileName + ".jpg";
        try {
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            shareFile(imageFile);

        } catch (Exception e) {

        }
    }

    /**
     * Pads single-digit values with a leading zero: 7 becomes "07" and 12 stays "12".
     */
    private static String padTwoDigits(int value) {
       if(value >= 10)
        return String.valueOf(value);
       else
        return "0" + String.valueOf(value);
    }
    /**
     * Captures the root view's drawing cache, so passing any view, such as the share button,
     * yields an image of the whole window.
     */
    public Bitmap getViewBitmap(View view) {
        View rootView = view.getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }
    void takeScreenshot(){
        // Without storage permission, the capture is deferred: request code 2 makes
        // onRequestPermissionsResult run the same capture once the user grants it.
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int min = now.get(Calendar.MINUTE);
            int sec = now.get(Calendar.SECOND);
            // Calendar.MONTH is zero-based, so January (0) becomes "01".
            String monthText = padTwoDigits((month +1));
            String dayText = padTwoDigits(day);
            String hourFormatted = padTwoDigits(hour);
            String minuteFormatted = padTwoDigits(min);
            String secondFormatted = padTwoDigits(sec);
            // Produces names like year_MM_dd_HH_mm_ss, so two captures within the same second
            // share a file name.
            fileName = year+"_"+monthText+"_"+dayText+"_"+hourFormatted+"_"+minuteFormatted+"_"+secondFormatted;
            bitmap = getViewBitmap(shareButton);
            saveBitmap(bitmap);
        }
    }
    @Override
    public void onPageSelected(int position) {
        TextView textView = findViewById(R.id.topten_number);
        textView.setText(String.valueOf(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.share:
                takeScreenshot();
                break;
            case R.id.video:
                // Uses the pager's current item as an index into videoUrls; before loading,
                // position 0 holds "" and shows the toast.
                int position = pager.getCurrentItem();
                String contentString = String.valueOf(position);
                if (videoUrls[position].equals("")) {
                    Toast.makeText(getApplicationContext(), "Video link not available.!", Toast.LENGTH_LONG).show();
                }else{
                    Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                    Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrls[position].trim()));
                    startActivity(httpIntent, bundle);
                }
                break;
        }
    }


    /*
     * Method to handle callbacks
     * */
    void initCallback() {

        // Handles responses from TokenRequestSender; only method id "1", the event list request,
        // is parsed.
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String responseBody, String method_id) {
                // The dialog is closed first, whatever the method id or outcome.
                progressDialog.dismiss();
                try {
                    if (method_id.equals("1")) {
                        JSONObject jsonRootObject = null;
                        jsonRootObject = new JSONObject(cryptoHelper.decrypt(responseBody));
                        String values = cryptoHelper.decrypt(responseBody);
                        if (jsonRootObject.getString("Status").equals("true")) {
                            events = new ArrayList<Badge>();
                            JSONArray jsonArray = jsonRootObject.getJSONArray("Description");
                            // All parallel arrays are recreated with the response length so every
                            // page index has an entry in each.
                            eventUrls = new String[jsonArray.length()];
                            eventNames = new String[jsonArray.length()];
                            descriptions = new String[jsonArray.length()];
                            likeCounts = new String[jsonArray.length()];
                            mobiles = new String[jsonArray.length()];
                            isVideoFlags = new String[jsonArray.length()];
                            videoUrls = new String[jsonArray.length()];
                            isLikedFlags = new String[jsonArray.length()];
                            eventIds = new String[jsonArray.length()];
                            locationUrls = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String str = jsonObject.toString();
                                String eventId = jsonObject.getString("event_id").trim();
                                String eventName = jsonObject.getString("name").trim();
                                String description = jsonObject.getString("description").trim();
                                String  likes  = jsonObject.getString("likes").trim();
                                String  mobile  = jsonObject.getString("mobile").trim();
                                String  address  = jsonObject.getString("address").trim();
                                String  isVideo  = jsonObject.getString("is_video").trim();
                                String  videoUrl  = jsonObject.getString("video_url").trim();
                                String  url  = jsonObject.getString("url").trim();
                                String  isLiked  = jsonObject.getString("is_liked").trim();
                                String locationUrl = jsonObject.getString("location_url").trim();
                                Badge event = new Badge(eventId, eventName,description,isVideo,videoUrl,url,likes,mobile,address,isLiked,locationUrl);
                                events.add(event);
                                eventUrls[i] = url;
                                eventIds[i] = eventId;
                                eventNames[i] = eventName;
                                descriptions[i] = description;
                                likeCounts[i] = likes;
                                mobiles[i] = mobile;
                                isVideoFlags[i] = isVideo;
                                videoUrls[i] = videoUrl;
                                isLikedFlags[i] = isLiked;
                                locationUrls[i] = locationUrl;
                                // Set inside the loop, so an empty Description array leaves
                                // eventCount at its previous value.
                                eventCount = jsonArray.length();
                                String str1 = videoUrls[i];
                            }
                            // Sets the video button for the first card, because onPageSelected is
                            // not called for the initial page; an empty Description array makes
                            // this index throw, the catch below absorbs it and no adapter is set.
                            if(videoUrls[0].trim().equals("")){
                                videoButton.setVisibility(View.GONE);
                            }else{
                                videoButton.setVisibility(View.VISIBLE);
                            }
                            findViewById(R.id.video_label).setVisibility(videoButton.getVisibility());
                            // The adapter is attached only after the arrays are filled, because it
                            // reads them in getItem.
                            pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
                            pager.setAdapter(pagerAdapter);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(String responseBody, String method_id) {
                // A failure of the event request shows the body as a toast and closes the screen;
                // other method ids show it in a Snackbar instead.
                progressDialog.dismiss();
                if (method_id.equals("1")) {
                    Toast.makeText(TopTenActivity.this, responseBody, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.snackbar), responseBody, Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.colorAccent);
                    snackbar.show();

                }

            }

        };
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds each card fragment from the parallel arrays at that page's position.
     */
    private class CardPagerAdapter extends FragmentStatePagerAdapter {
        public CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every array must have an entry at position, which holds as long as getCount matches
            // their length.
            String name = eventNames[position];
            String urls = eventUrls[position];
            String locationUrl = locationUrls[position];
            return EventDetailFragment.newInstance(R.layout.item_city_card,eventUrls[position],eventNames[position],locationUrls[position],mobiles[position],likeCounts[position],isLikedFlags[position],descriptions[position],eventIds[position]);
        }

        @Override
        public int getCount() {
            return eventCount;
        }
    }



    /**
     * Continues an action that was waiting on a permission request, keyed by the request code used
     * when asking.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dials the mobile number of events at selectedIndex; the CALL_PHONE check
                    // right after is required before starting ACTION_CALL.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + events.get(selectedIndex).getMobile()));
                    if (ContextCompat.checkSelfPermission(this, permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent,ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());

                }
                break;
            }
            case 2: {
                // Repeats the capture started in takeScreenshot now that storage permission is
                // granted; a denial leaves the share action undone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Calendar now = Calendar.getInstance();
                    int year = now.get(Calendar.YEAR);
                    int month = now.get(Calendar.MONTH) ;
                    int day = now.get(Calendar.DAY_OF_MONTH);
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    int min = now.get(Calendar.MINUTE);
                    int sec = now.get(Calendar.SECOND);

                    String monthText = padTwoDigits((month +1));
                    String dayText = padTwoDigits(day);
                    String hourFormatted = padTwoDigits(hour);
                    String minuteFormatted = padTwoDigits(min);
                    String secondFormatted = padTwoDigits(sec);
                    fileName = year+"_"+monthText+"_"+dayText+"_"+hourFormatted+"_"+minuteFormatted+"_"+secondFormatted;
                    bitmap = getViewBitmap(shareButton);
                    saveBitmap(bitmap);
                }

                break;
            }

        }

    }
}
