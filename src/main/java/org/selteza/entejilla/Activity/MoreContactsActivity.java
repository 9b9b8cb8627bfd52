/*
 * Shows the contacts of one office as a list that pages in seven at a time from a server. onCreate
 * reads the office id from the intent extras and sends the first request at offset 0. A scroll
 * listener sends the same request again with the current offset. Each request body is a JSON map
 * that is encrypted before it is posted. The shared callback decrypts each reply, appends the
 * contacts to the list the adapter displays, and advances offset by one for each contact, so the
 * next page starts after the last contact received.
 */
package org.selteza.entejilla.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactsAdapter;
import app.event.model.Attraction;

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

public class MoreContactsActivity extends AppCompatActivity {

    protected LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    TokenRequestSender apiTask;
    ResponseListener callback = null;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher crypto = new AesPkcs5Cipher();
    /**
     * offset counts the contacts appended so far and is sent as the next page's start, so after a
     * first page of 7 contacts the next request asks for offset 7.
     */
    Integer lastRequestedOffset = 0, offset = 0;
    ArrayList<Attraction> contacts = new ArrayList<Attraction>();
    String officeId = "";
    /**
     * Must run before any TokenRequestSender is built, because the listener object is handed over
     * at construction and callback stays null until then.
     */
    void createCallback() {
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String output,String responseId){
                try {

                    // Both the first request and the scroll requests are tagged "1", so every
                    // contacts reply takes this branch.
                    if (responseId.equals("1")) {

                        progressDialog.dismiss();
                        // The reply is encrypted JSON. A decrypt or parse failure is caught below
                        // and only printed, leaving the list as it was.
                        JSONObject data = new JSONObject(crypto.decrypt(output));
                        crypto.decrypt(output);
                        // Status is compared as the string "true". Any other value appends
                        // nothing, and the dialog has already been dismissed.
                        if (data.getString("Status").equals("true")) {
                            JSONArray attArray = data.getJSONArray("Description");
                            for (int i = 0; i < attArray.length(); i++) {
                                // data is reused for each array element, so the outer reply object
                                // is no longer reachable after the first pass.
                                data = attArray.getJSONObject(i);
                                String contact_id = data.getString("contact_id").trim();
                                String contact_name = data.getString("contact_name").trim();
                                String contact_mobile = data.getString("contact_mobile").trim();
                                String contact_landline = data.getString("contact_landline").trim();
                                String contact_email = data.getString("contact_email").trim();
                                String contact_designation = data.getString("designation").trim();
                                String contact_services = data.getString("services").trim();
                                Attraction a = new Attraction(contact_id,contact_name,contact_mobile,contact_landline,contact_email,contact_designation,contact_services);
                                contacts.add(a);
                                // offset rises once per parsed contact, not once per page. A short
                                // page of 3 therefore moves the next request's start by 3.
                                offset++;
                                // The adapter holds the same list object that contacts points to,
                                // so notifying it after each add shows the new row.
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(String output,String responseId){
                progressDialog.dismiss();
                // Only this exact server message, which also answers a page past the last, keeps
                // the screen open. Any other error shows the message and closes the screen.
                if (output.equals("No Result. Check your details and try again")) {
                    // No further contacts: the screen keeps the ones it shows.

                } else {
                    Toast.makeText(MoreContactsActivity.this, output, Toast.LENGTH_LONG).show();
                    finish();
                }

            }

        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_contacts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("More Contacts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The callback is created before the extras check so that it exists even when the activity
        // returns early below.
        createCallback();
        Bundle extras = getIntent().getExtras();
        // Without extras, no request is sent and no adapter is attached, so only the toolbar is
        // shown.
        if (extras == null) {
            return;
        }
        officeId = extras.getString("office_id");
        findViewById(R.id.snackbar);
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // A fresh list is assigned here, before the adapter is built, so the adapter and onSuccess
        // share this one list.
        contacts = new ArrayList<Attraction>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled by the user. Only onSuccess or onError dismisses it.
        progressDialog.show();

        Map<String, String> dataMap = new HashMap<String, String>();
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        dataMap.put("device_id", android_id);
        dataMap.put("offset", Integer.toString(offset));
        // The page size is fixed at 7 and must match what offset counting assumes.
        dataMap.put("limit", "7");
        dataMap.put("office_id", officeId.trim());
        try {
            // The preference key is the encrypted form of a native value, and the stored value is
            // itself encrypted. If any step throws, district_code is left out of the request.
            String districtCode = crypto.decrypt(prefs.getString(crypto.encryptToHexBase64(nativeController.UserData(1)),"" ));
            dataMap.put("district_code", districtCode.trim());
        } catch (Exception e) {

        }
        apiTask = new TokenRequestSender(callback, this);
        try {
            // The endpoint is appended to a base URL from the native controller. The whole map is
            // serialized to JSON and then encrypted as the request body.
            apiTask.postToken(nativeController.Getvalue(11) + "getMoreContacts.php", crypto.encryptToHexBase64(new JSONObject(dataMap).toString()), "1");
        } catch (Exception e) {

        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A grid with one column lays items out as a single vertical list.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // Request the next page of contacts when the list is scrolled further
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {

                // Each new page request rebuilds the same fields as the first request, using the
                // offset reached so far.
                if (lastRequestedOffset != offset) {
                    String offsetStr = Integer.toString(offset);
                    // The field is replaced, so the callback dismisses this newest dialog rather
                    // than the earlier one.
                    progressDialog = new ProgressDialog(MoreContactsActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    Map<String, String> dataMap = new HashMap<String, String>();
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    dataMap.put("device_id", android_id);
                    dataMap.put("office_id", officeId.trim());
                    dataMap.put("offset", Integer.toString(offset));
                    dataMap.put("limit", "7");
                    try {
                        String districtCode = crypto.decrypt(prefs.getString(crypto.encryptToHexBase64(nativeController.UserData(1)),"" ));
                        dataMap.put("district_code", districtCode.trim());
                    } catch (Exception e) {

                    }
                    apiTask = new TokenRequestSender(callback, MoreContactsActivity.this);
                    try {
                        apiTask.postToken(nativeController.Getvalue(11) + "getMoreContacts.php", crypto.encryptToHexBase64(new JSONObject(dataMap).toString()), "1");
                    } catch (Exception e) {

                    }

                }
            }
        });
        // The adapter is attached after the first request is posted and wraps the shared contacts
        // list.
        adapter = new ContactsAdapter(contacts, this);
        recyclerView.setAdapter(adapter);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the call dialog's permission request is the adapter's
        ((ContactsAdapter) adapter).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared home menu into the toolbar.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if(id == android.R.id.home)  {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

}
