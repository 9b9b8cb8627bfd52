/*
 * Shows an admin a paged list of complaints fetched from a server, and opens the detail screen
 * when one is tapped. onCreate, onRestart and each scroll-triggered load build the same map:
 * device id, offset, a limit of 50 and the stored district code. The map is encrypted as JSON and
 * posted with code "1". The single listener from createCallback decrypts each reply, turns its
 * records into EventInfo entries appended to items, advances offset and refreshes the adapter. A
 * new page is requested only while offset differs from the server's Count. onRestart resets offset
 * and items and loads from the first page again.
 */
package org.selteza.entejilla.Activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters.ComplaintAdapter;
import app.event.model.EventInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.EndlessRecyclerScrollListener;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class AdminOpenForumActivity extends AppCompatActivity implements TextWatcher {

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    protected LinearLayoutManager layoutManager;
    TextView noDataView;
    ProgressDialog progressDialog;
    /**
     * Stays null until createCallback runs, which onCreate does before any TokenRequestSender is
     * built with it; a sender built earlier would hold null.
     */
    ResponseListener callback = null;
    TokenRequestSender httpTask;
    SharedPreferences prefs;
    EditText editText;
    TextView submitView;
    Dialog dialog;
    Snackbar snackbar;
    View snackbarAnchor;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher crypto = new AesPkcs5Cipher();
    /**
     * offset counts the records appended since the last reset and doubles as the next request's
     * offset; totalCount holds the server's Count. Both are Integer, so the paging checks compare
     * them with equals, which compares values.
     */
    Integer totalCount,offset;
    public AdminOpenForumActivity() {
        offset = totalCount = 0;
    }

    /**
     * The adapter is built over this list, so onRestart empties it in place rather than replacing
     * it, keeping the adapter and the list in step.
     */
    ArrayList<EventInfo> items = new ArrayList<>();

    /**
     * One listener handles every request on this screen. Code "1" marks a page of the list;
     * anything else is treated as a separate action whose Description is shown in a snackbar.
     */
    void createCallback() {
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String result, String code) {

                try {
                    if (code.equals("1")) {
                        // The progress dialog is dismissed before parsing, so it closes even if
                        // decryption or the JSON fails.
                        progressDialog.dismiss();
                        JSONObject j = new JSONObject(crypto.decrypt(result));
                        crypto.decrypt(result);
                        // Status is compared as the string "true"; any other value leaves the list
                        // unchanged and adds nothing.
                        if (j.getString("Status").equals("true")) {
                            noDataView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            JSONArray info = j.getJSONArray("Description");
                            // Count is the server's total for the query, not this page's size;
                            // onLoadMore stops once offset reaches it.
                            totalCount = j.getInt("Count");
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject record = info.getJSONObject(i);
                                // Remarks arrive Base64-encoded
                                byte[] decodedBytes = Base64.decode(record.getString("remarks").trim(), Base64.DEFAULT);
                                // Decoded bytes are read as UTF-8; unlike the other fields, this
                                // text is not trimmed after decoding.
                                String text = new String(decodedBytes, StandardCharsets.UTF_8);
                                // Argument order matters: feedback id, name, remarks, entry time,
                                // image, approval flag, status, user id, each trimmed string from
                                // the record.
                                EventInfo eventData = new EventInfo(record.getString("feedback_id").trim(), record.getString("name").trim(), text, record.getString("entry_date_time").trim(), record.getString("image").trim(), record.getString("is_approved").trim(), record.getString("status").trim(), record.getString("user_id").trim());
                                items.add(eventData);
                                // offset advances per record, not per page. For example, with
                                // Count 120, pages of 50, 50 and 20 take offset to 50, 100 and
                                // then 120, after which no further request is sent.
                                offset += 1;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Replies with any code other than "1" take this path: on success the
                        // server's Description is shown in a snackbar, and on failure the progress
                        // dialog just closes silently.
                        JSONObject j = new JSONObject(crypto.decrypt(result));
                        crypto.decrypt(result);
                        if (j.getString("Status").equals("true")) {
                            dialog.dismiss();
                            progressDialog.dismiss();
                            snackbar = Snackbar.make(snackbarAnchor, j.getString("Description"), Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.colorAccent);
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
            public void onError(String result, String code) {
                // Every error closes the progress dialog first, whatever the code.
                progressDialog.dismiss();
                // With code "1", the "No Result" message puts a paging listener in place of the
                // one before. Any other message is shown and closes the screen.
                if (code.equals("1")) {
                    if (result.equals("No Result. Check your details and try again")) {
                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onLoadMore(int current_page) {
                                // Builds the same request as onCreate, starting from the current
                                // offset, and shows a new non-cancelable progress dialog until the
                                // reply arrives.
                                if (!totalCount.equals(offset)) {
                                    String off = Integer.toString(offset);
                                    progressDialog = new ProgressDialog(AdminOpenForumActivity.this);
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    Map<String, String> params = new HashMap<>();
                                    String android_id = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    params.put("device_id", android_id);
                                    params.put("offset", Integer.toString(offset));
                                    params.put("limit", "50");
                                    try {
                                        // The district code falls back to an empty stored value;
                                        // if reading or decrypting throws, the request is sent
                                        // without district_code.
                                        String strUserdistrict = crypto.decrypt(prefs.getString(crypto.encrypt(nativeController.UserData(1)), ""));
                                        params.put("district_code", strUserdistrict.trim());
                                    } catch (Exception e) {}

                                    httpTask = new TokenRequestSender(callback, AdminOpenForumActivity.this);
                                    try {
                                        httpTask.postToken(nativeController.Getvalue(11) + "getAdminOpenForum.php", crypto.encrypt((new JSONObject(params)).toString()), "1");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });

                    } else {
                        // Any other failure on the list request ends the screen after showing the
                        // server's message.
                        Toast.makeText(AdminOpenForumActivity.this, result, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // Errors on non-list codes keep the screen open and show the message in the
                    // same accent-coloured snackbar used for successes.
                    snackbar = Snackbar.make(snackbarAnchor, result, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_open_forum);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is set directly, and the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("Recent Complaints");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        createCallback();
        snackbarAnchor = (View) findViewById(R.id.snackbar);
        // The encrypted district code is read from this preferences file.
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        items = new ArrayList<>();
        // The dialog cannot be cancelled, so the screen waits until the callback dismisses it on
        // either success or error.
        progressDialog = new ProgressDialog(AdminOpenForumActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        noDataView = findViewById(R.id.txtNoData);
        Map<String, String> params = new HashMap<>();
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("device_id", android_id);
        params.put("offset", Integer.toString(offset));
        // 50 is the page size; the first request uses offset 0, set in the constructor.
        params.put("limit", "50");
        try {
            // The district code is stored encrypted under an encrypted key
            String strUserdistrict = crypto.decrypt(prefs.getString(crypto.encrypt(nativeController.UserData(1)), ""));
            params.put("district_code", strUserdistrict.trim());
        } catch (Exception e) {}


        // A new sender is made per request, each sharing the one callback.
        httpTask = new TokenRequestSender(callback, AdminOpenForumActivity.this);
        try {
            // The whole parameter map is encrypted as one JSON string. The trailing "1" matches
            // the code the callback uses to recognise list pages.
            httpTask.postToken(nativeController.Getvalue(11) + "getAdminOpenForum.php", crypto.encrypt((new JSONObject(params)).toString()), "1");
        } catch (Exception e) {}

        recyclerView = findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A grid with a span of 1 lays the complaints out as a single column.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);


        // The adapter wraps the same items list the callback appends to, which is why
        // notifyDataSetChanged in onSuccess shows new records.
        adapter = new ComplaintAdapter(items, AdminOpenForumActivity.this);
        recyclerView.setAdapter(adapter);

        // The detail screen receives the feedback id as feedid and the user id as userid.
        recyclerView.addOnItemTouchListener(new HomeActivity.RecyclerItemClickListener(getApplicationContext(), recyclerView,new HomeActivity.ItemClickListener(){
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onItemClick(View v, int position) {
                // position indexes items directly, so the item list must match what the adapter
                // shows. viewCfrom "admin" tells the detail screen where it was opened from.
                Intent i = new Intent(getApplicationContext(), ManageOpenForumActivity.class);
                i.putExtra("feedid", items.get(position).getFeedId());
                i.putExtra("userid", items.get(position).getUserId());
                i.putExtra("viewCfrom", "admin");
                items.get(position).getUserId();
                // Custom enter and exit animations are passed as activity options to
                // startActivity.
                Bundle translateBundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation,R.anim.animation2).toBundle();
                startActivity(i, translateBundle);

            }
            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
        // Loads the next page only while fewer records are held than the server reported; once
        // offset equals totalCount, scrolling sends nothing.
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                // totalCount starts at 0, equal to offset, so no page loads from scrolling until
                // the first reply sets Count.
                if (!totalCount.equals(offset)) {
                    String off = Integer.toString(offset);
                    progressDialog = new ProgressDialog(AdminOpenForumActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Map<String, String> params = new HashMap<>();
                    String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    params.put("device_id", android_id);
                    params.put("offset", Integer.toString(offset));
                    params.put("limit", "50");
                    try {
                        String strUserdistrict = crypto.decrypt(prefs.getString(crypto.encrypt(nativeController.UserData(1)), ""));
                        params.put("district_code", strUserdistrict.trim());
                    }catch(Exception e){}

                    httpTask = new TokenRequestSender(callback, AdminOpenForumActivity.this);
                    try {
                        httpTask.postToken(nativeController.Getvalue(11) + "getAdminOpenForum.php", crypto.encrypt((new JSONObject(params)).toString()), "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The submit control is enabled only when the text is non-empty; disabled, it uses the
        // paler green.
        if (editText.getText().length() == 0) {
            submitView.setEnabled(false);
            submitView.setTextColor(Color.parseColor("#FFCCF4A1"));
        } else {
            submitView.setEnabled(true);
            submitView.setTextColor(Color.parseColor("#548b2e"));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the toolbar with only the up arrow.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up closes this screen; the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // Runs when the activity comes back after being stopped, for example after returning from
        // ManageOpenForumActivity, so the list is reloaded from scratch. totalCount is not reset;
        // the next reply's Count replaces it.
        super.onRestart();

        progressDialog = new ProgressDialog(AdminOpenForumActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        offset=0;
        // Reloading from the first page, so drop what was loaded before
        items.clear();
        // Refreshing after the clear keeps the adapter from showing removed rows before the new
        // page arrives.
        adapter.notifyDataSetChanged();
        Map<String, String> params = new HashMap<>();
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("device_id", android_id);
        params.put("offset", Integer.toString(offset));
        params.put("limit", "50");
        try {
            String strUserdistrict = crypto.decrypt(prefs.getString(crypto.encrypt(nativeController.UserData(1)), ""));
            params.put("district_code", strUserdistrict.trim());
        } catch (Exception e) {}

        httpTask = new TokenRequestSender(callback, AdminOpenForumActivity.this);
        try {
            httpTask.postToken(nativeController.Getvalue(11) + "getAdminOpenForum.php", crypto.encrypt((new JSONObject(params)).toString()), "1");
        }catch(Exception e){}
        // The list view is looked up and configured again, but it keeps the adapter set in
        // onCreate.
        recyclerView = findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A new layout manager replaces the one given to the paging listener in onCreate, which
        // reads the list's current one.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
