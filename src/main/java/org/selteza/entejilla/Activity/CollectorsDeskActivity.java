/*
 * Shows a paged list of news items for the user's district, loaded from getCollectorsDesk.php, and
 * offers buttons to two other screens. onCreate sets the title from a stored district name, builds
 * the shared responseCallback, then posts the first encrypted request. The scroll listener and
 * onRestart post further requests through the same callback. onCreate, onLoadMore and onRestart
 * all send offset=loadOffset and limit=50 under service code "1". onSuccess appends the decrypted
 * rows to newsItems and advances loadOffset once per row, so loadOffset is both the count of rows
 * held and the next page's offset. The progressDialog field is replaced before each request, and
 * the callbacks dismiss whichever dialog it holds at that moment.
 */
package org.selteza.entejilla.Activity;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.NewsAdapter;
import app.event.model.ContactInfo;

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
 * Implements TextWatcher so afterTextChanged can toggle submitButton from inputEditText's length;
 * the two other watcher methods are empty.
 */
public class CollectorsDeskActivity extends AppCompatActivity implements TextWatcher {

    TextView submitButton;
    EditText inputEditText;
    Dialog dialog;
    View snackbarAnchor;
    Snackbar snackbar;
    LinearLayout homeButton, grToDcButton, sdButton;
    TextView noDataText;

    /**
     * Held in a field so the response callbacks close the dialog shown by the latest request,
     * which onLoadMore and onRestart replace before sending.
     */
    ProgressDialog progressDialog;
    TokenRequestSender httpRequest;
    /**
     * Null until setupCallback runs; onCreate calls it before creating any TokenRequestSender, and
     * each sender receives this reference when it is built.
     */
    ResponseListener responseCallback = null;
    NativeController nativeController = new NativeController();
    /**
     * Shared by request encryption, response decryption and the preference lookups, whose keys are
     * themselves produced by encryptToHexBase64.
     */
    AesPkcs5Cipher cipher = new AesPkcs5Cipher();
    SharedPreferences preferences;

    RecyclerView.Adapter adapter;
    Integer previousOffset = 0;
    /**
     * Rows received since the last reset, sent as the offset of the next request; only onRestart
     * sets it back to 0, which makes the next reply replace the list instead of appending to it.
     */
    Integer loadOffset = 0;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Builds the single listener shared by every request: serviceCode "1" marks a list page, and
     * any other code marks a reply whose text is shown in a snackbar.
     */
    void setupCallback() {
        responseCallback = new ResponseListener() {
            @Override
            public void onSuccess(String response, String serviceCode) {
                try {
                    if (serviceCode.equals("1")) {
                        // Dismissed before decryption and parsing, so a reply that fails to parse
                        // still closes the loading dialog.
                        progressDialog.dismiss();

                        // Status is compared as the string "true"; a missing Status key makes
                        // getString throw JSONException, which lands in the catch below.
                        JSONObject jObject = new JSONObject(cipher.decrypt(response));
                        cipher.decrypt(response);
                        if (jObject.getString("Status").equals("true")) {

                            noDataText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // The list is cleared only for a first page (loadOffset 0), so later
                            // pages are added below the rows already shown, while loadOffset keeps
                            // counting across responses.
                            if (loadOffset == 0) {
                                newsItems.clear();
                            }
                            JSONArray jArray = jObject.getJSONArray("Description");

                            // Each array entry becomes one ContactInfo; getString throws on any
                            // missing key, ending the loop with the rows read so far already in
                            // newsItems and counted in loadOffset.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jValue = jArray.getJSONObject(i);

                                String newsId = jValue.getString("newsid");
                                String title = jValue.getString("title");
                                String description = jValue.getString("description");
                                String entryDate = jValue.getString("entrydt");
                                String isUrl = jValue.getString("isurl");
                                String url = jValue.getString("url");
                                String isImage = jValue.getString("isimage");
                                String image = jValue.getString("image");
                                String isVisible = jValue.getString("is_visible");

                                ContactInfo ci = new ContactInfo(newsId, title, description, entryDate, isUrl, url, isImage, image, isVisible);
                                newsItems.add(ci);
                                // Advanced per row, not per page: after a first page of 50 rows it
                                // is 50, after a second page of 20 it is 70, and 70 % 50 != 0 then
                                // stops further paging in onLoadMore.
                                loadOffset++;
                            }

                            // The adapter is built and attached once, and notified of later pages.
                            if (adapter == null) {
                                adapter = new NewsAdapter(newsItems, CollectorsDeskActivity.this);
                                recyclerView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        } else if (loadOffset == 0) {
                            // Only a first load shows "no data"; a page past the last keeps the rows
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // Replies under other service codes are decrypted the same way; on Status
                        // "true" the Description text is shown in a snackbar anchored at
                        // snackbarAnchor, otherwise only the loading dialog closes.
                        JSONObject jObject = new JSONObject(cipher.decrypt(response));
                        cipher.decrypt(response);
                        if (jObject.getString("Status").equals("true")) {

                            dialog.dismiss();
                            progressDialog.dismiss();

                            snackbar = Snackbar.make(snackbarAnchor, jObject.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();

                        } else {
                            progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String serviceCode) {
                // Dismissed first so every error path clears the loading dialog, including the
                // silent case below that leaves the screen open.
                progressDialog.dismiss();

                if (serviceCode.equals("1")) {
                    // This exact server message keeps the screen open; any other message under
                    // service code "1" shows a toast and closes the screen.
                    if (error.equals("No Result. Check your details and try again")) {
                    } else {
                        Toast.makeText(CollectorsDeskActivity.this, error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // For other service codes the error text is shown in an accent-colored
                    // snackbar and the screen stays open.
                    snackbar = Snackbar.make(snackbarAnchor, error, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectors_desk);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        preferences = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        noDataText = (TextView) findViewById(R.id.txtNoData);
        homeButton = (LinearLayout) findViewById(R.id.ln_home);
        LinearLayout colDeskDisabledButton = (LinearLayout) findViewById(R.id.ln_btn_col_desk);
        grToDcButton = (LinearLayout) findViewById(R.id.ln_btn_gr_to_dc);
        sdButton = (LinearLayout) findViewById(R.id.ln_btn_sd);

        // Each navigation button finishes this activity. The two that open another screen first
        // start it with a custom enter/exit animation, so pressing back there does not return
        // here.
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        grToDcButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent grievanceList = new Intent(CollectorsDeskActivity.this, OpenForumActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(grievanceList, bndlanimation);
                finish();
            }
        });

        sdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent latestReviews = new Intent(CollectorsDeskActivity.this, LatestReviewsActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(latestReviews, bndlanimation);
                finish();
            }
        });
        String districtName = "";
        try {
            // The stored value is looked up under an encrypted key, decrypted, trimmed and
            // capitalised, e.g. "  alpha " becomes "Alpha"; an empty value makes charAt(0) throw,
            // which is caught and leaves an empty name.
            districtName = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(12)), "")).trim();
            districtName = String.valueOf(districtName.charAt(0)).toUpperCase() + districtName.substring(1, districtName.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            districtName = "";
        }
        // The title upper-cases the name again, so "Alpha" shows as "ALPHA DISTRICT" and an empty
        // name shows as " DISTRICT".
        getSupportActionBar().setTitle(districtName.toUpperCase() + " DISTRICT");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before the TokenRequestSender below is built, since that sender is handed
        // responseCallback and would otherwise receive null.
        setupCallback();
        snackbarAnchor = findViewById(R.id.snackbar);
        newsItems = new ArrayList<ContactInfo>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Not cancelable, so the screen stays blocked until a callback dismisses the dialog.
        progressDialog.show();
        String userId = "";
        try {
            if (preferences.contains(cipher.encryptToHexBase64(nativeController.UserData(3)))) {
                userId = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(3)), "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request body: device_id from Settings.Secure.ANDROID_ID, offset, and a fixed page size
        // of 50 that the % 50 check in onLoadMore depends on.
        Map<String, String> params = new HashMap<String, String>();
        String myDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("device_id", myDeviceId);
        params.put("offset", Integer.toString(loadOffset));
        params.put("limit", "50");

        String districtCode = "";
        try {
            districtCode = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim();
            // district_code is added only when reading and decrypting it succeeds; on failure the
            // request goes out without that key.
            params.put("district_code", districtCode);
        } catch (Exception e) {
        }

        httpRequest = new TokenRequestSender(responseCallback, CollectorsDeskActivity.this);
        try {
            // The params map is serialised as JSON, encrypted, and posted to the value of
            // nativeController.Getvalue(11) with the script name appended, tagged "1" so onSuccess
            // treats the reply as a list page.
            httpRequest.postToken(nativeController.Getvalue(11) + "getCollectorsDesk.php", cipher.encryptToHexBase64(new JSONObject(params).toString()), "1");
        } catch (Exception e) {
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A one-column grid lays the rows out as a vertical list; the same manager is passed to
        // the scroll listener below.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // Request the next page when the list is scrolled further
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // A page is requested only while loadOffset differs from
                // previousOffset, which starts at 0, so when no rows have been
                // received yet, scrolling sends nothing; and only while every page
                // so far was a full 50, as a shorter one was the last.
                if (previousOffset != loadOffset && loadOffset % 50 == 0) {
                    Integer.toString(loadOffset);

                    // A new dialog replaces the field so the callback dismisses this one when the
                    // page arrives.
                    progressDialog = new ProgressDialog(CollectorsDeskActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    Map<String, String> params = new HashMap<String, String>();
                    String myDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    params.put("device_id", myDeviceId);
                    // loadOffset already equals the number of rows held, so the server is asked
                    // for the rows right after them, e.g. offset 50 after one full page.
                    params.put("offset", Integer.toString(loadOffset));
                    params.put("limit", "50");

                    String districtCode = "";
                    try {
                        districtCode = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim();
                        params.put("district_code", districtCode);
                    } catch (Exception e) {
                    }

                    httpRequest = new TokenRequestSender(responseCallback, CollectorsDeskActivity.this);
                    try {
                        httpRequest.postToken(nativeController.Getvalue(11) + "getCollectorsDesk.php", cipher.encryptToHexBase64(new JSONObject(params).toString()), "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Disables submitButton while inputEditText is empty and enables it otherwise, changing
        // its text color to match each state.
        if (inputEditText.getText().length() == 0) {
            submitButton.setEnabled(false);
            submitButton.setTextColor(Color.parseColor("#FFCCF4A1"));
        } else {
            submitButton.setEnabled(true);
            submitButton.setTextColor(Color.parseColor("#548b2e"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // android.R.id.home is the toolbar's up arrow, shown because onCreate calls
        // setDisplayHomeAsUpEnabled; it closes this screen just as the home button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    ArrayList<ContactInfo> newsItems = new ArrayList<>();
    RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs when the user comes back to this activity: the first page is requested again behind
        // a new blocking dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Reset so the reply clears newsItems instead of appending; the adapter attached by the
        // earlier load is then only notified.
        loadOffset = 0;
        Map<String, String> params = new HashMap<String, String>();
        String myDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("device_id", myDeviceId);
        params.put("offset", Integer.toString(loadOffset));
        params.put("limit", "50");

        String districtCode = "";
        try {
            districtCode = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim();
            params.put("district_code", districtCode);
        } catch (Exception e) {
        }

        httpRequest = new TokenRequestSender(responseCallback, CollectorsDeskActivity.this);
        try {
            params.toString();
            httpRequest.postToken(nativeController.Getvalue(11) + "getCollectorsDesk.php", cipher.encryptToHexBase64(new JSONObject(params).toString()), "1");
        } catch (Exception e) {
        }
        // The view is looked up again and reconfigured; the adapter set by the earlier load stays
        // attached to it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // The layout manager is recreated. The scroll listener added in onCreate reads the list's
        // current one.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

    }
}
