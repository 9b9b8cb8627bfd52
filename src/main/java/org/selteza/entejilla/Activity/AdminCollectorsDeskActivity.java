/*
 * Shows a paged list of collector's desk entries for the district code kept in preferences.
 * onCreate, onRestart and the scroll listener each send the same encrypted request with tag "1":
 * device id, current offset, a limit of 50 and the district code. The shared callback decrypts the
 * reply, adds its rows to newsItems and raises offset by one per row, so offset is both the row
 * count and the start of the next page. createCallback must run before the first request, because
 * each TokenRequestSender is given the callback field's value when it is built. Tapping a row
 * opens ManageCollectorsDeskActivity in edit mode with that row's fields, and the menu action
 * opens it in add mode.
 */
package org.selteza.entejilla.Activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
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

public class AdminCollectorsDeskActivity extends AppCompatActivity implements TextWatcher {
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    Snackbar snackbar;
    protected LinearLayoutManager layoutManager;
    ProgressDialog progressDialog;
    TokenRequestSender apiTask;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher cipher = new AesPkcs5Cipher();
    SharedPreferences prefs;
    ArrayList<ContactInfo> newsItems = new ArrayList<>();
    /**
     * offset is the number of rows loaded since the last reset to 0 and is sent as the start of
     * the next page; previousOffset is compared with it before more rows are requested.
     */
    Integer offset=0,previousOffset=0;

    View snackbarView;
    Dialog dialog;
    TextView actionButton,noDataView;
    EditText editText;

    @Override
    public void afterTextChanged(Editable editable) {
        // The action button is enabled only while the field holds at least one character; an empty
        // field also gives the button a paler text color.
        if(editText.getText().length() == 0)
        {
            actionButton.setEnabled(false);
            actionButton.setTextColor(Color.parseColor("#FFCCF4A1"));
        }
        else
        {
            actionButton.setEnabled(true);
            actionButton.setTextColor(Color.parseColor("#548b2e"));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    ResponseListener callback = null;
    /**
     * The callback routes replies by tag: "1" is a page of list rows, and any other tag is treated
     * as the result of an action that shows a snackbar on success.
     */
    void createCallback() {
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String result, String tag) {
                try {
                    if (tag.equals("1")) {

                        // The progress dialog is dismissed before decrypting, so a reply that
                        // fails to decrypt or parse still clears it.
                        progressDialog.dismiss();
                        // The decrypted reply must be JSON with a "Status" string; "true" means
                        // "Description" holds an array of row objects.
                        JSONObject jsonObject = new JSONObject(cipher.decrypt(result));
                        cipher.decrypt(result);
                        if (jsonObject.getString("Status").equals("true")) {
                            noDataView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A first page (offset 0) replaces the shown rows; later pages are
                            // added below them, while offset keeps growing across pages.
                            if (offset == 0) {
                                newsItems.clear();
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("Description");

                            int count = 0;
                            while (count < jsonArray.length()) {
                                JSONObject object = jsonArray.getJSONObject(count);

                                // A missing key makes getString throw, which ends the loop: rows
                                // added before it stay in newsItems and are counted in offset, but
                                // the adapter is not notified for this page.
                                String id = object.getString("newsid");
                                String title = object.getString("title");
                                String description = object.getString("description");
                                String entrydt = object.getString("entrydt");
                                String isurl = object.getString("isurl");
                                String newsUrl = object.getString("url");
                                String isimage = object.getString("isimage");
                                String image = object.getString("image");
                                String isVisible = object.getString("is_visible");

                                ContactInfo newsItem = new ContactInfo(id,title,description,entrydt,isurl,newsUrl,isimage,image,isVisible);
                                newsItems.add(newsItem);
                                // For example, a full first page of 50 rows leaves offset at 50,
                                // so the next scroll asks for rows from 50; a second page of 30
                                // leaves 80, and since 80 % 50 is not 0, no more pages are
                                // requested.
                                offset++;
                                count++;
                            }
                            // The adapter is built once and notified of later pages.
                            if (adapter == null) {
                                adapter = new NewsAdapter(newsItems, AdminCollectorsDeskActivity.this);
                                recyclerView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();

                        } else if (offset == 0) {
                            // Only a first load shows "no data"; a page past the last keeps the rows
                            noDataView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {


                        // For replies that are not tag "1", success closes the dialog and shows
                        // the server's Description text in a snackbar, while failure only clears
                        // the progress dialog.
                        JSONObject jsonObject = new JSONObject(cipher.decrypt(result));
                        cipher.decrypt(result);
                        if (jsonObject.getString("Status").equals("true")) {
                            dialog.dismiss();
                            progressDialog.dismiss();
                            snackbar = Snackbar.make(snackbarView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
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
            public void onError(String result, String tag) {
                // The progress dialog is cleared first on every error, whatever the tag.
                progressDialog.dismiss();
                if (tag.equals("1")) {
                    // This exact server message keeps the screen open. Any other list error shows
                    // a toast and closes the screen.
                    if(result.equals("No Result. Check your details and try again"))
                    {
                    }
                    else {
                        Toast.makeText(AdminCollectorsDeskActivity.this, result, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // Errors from other tags are shown in a snackbar and the screen stays open.
                    snackbar = Snackbar.make(snackbarView, result, Snackbar.LENGTH_LONG);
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

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        noDataView = (TextView) findViewById(R.id.txtNoData);

        String stateName = "";
        try {
            // The stored name is decrypted and trimmed, then given one capital letter, so "  wEST
            // " becomes "West". If a step throws, including charAt on an empty name, the exception
            // is caught and the title uses whatever stateName held last.
            stateName = cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(12)), "")).trim();
            stateName = String.valueOf(stateName.charAt(0)).toUpperCase() + stateName.substring(1, stateName.length()).toLowerCase();
        }catch (Exception e){
            e.printStackTrace();
        }

        getSupportActionBar().setTitle(stateName+" Collector's Desk");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The callback has to exist before the first TokenRequestSender is built below.
        createCallback();
        snackbarView = findViewById(R.id.snackbar);//to show snackbar
        newsItems= new ArrayList<>();
        progressDialog = new ProgressDialog(AdminCollectorsDeskActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // This dialog is not cancelable and is dismissed only by the callback, in onSuccess or
        // onError.
        progressDialog.show();

        try {
            if (prefs.contains(cipher.encryptToHexBase64(nativeController.UserData(3)))) {
                String userId = cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(3)), "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String > parms = new HashMap<>();
        // ANDROID_ID identifies the device in each request.
        parms.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        parms.put("offset", Integer.toString(offset));
        parms.put("limit","50");

        try {
            // If reading or decrypting the district code fails, the key is left out and the
            // request is still sent without it.
            parms.put("district_code",cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)),"")).trim());
        }catch (Exception e)
        {}
        apiTask= new TokenRequestSender(callback, this);
        try {
            // The parameters are turned into JSON and encrypted before posting. The URL is a base
            // from NativeController plus the script name, and tag "1" sends the reply to the list
            // branch of the callback.
            apiTask.postToken(nativeController.Getvalue(11) + "getAdminCollectorsDesk.php", cipher.encryptToHexBase64(new JSONObject(parms).toString()), "1");
        }catch (Exception e)
        {}

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // Scroll events reach onLoadMore, which decides on its own whether another page is due;
        // current_page is not used in that decision.
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Requests the page starting at the current offset only when
                // offset differs from previousOffset and every page so far was a
                // full 50, as a shorter one was the last.
                if(previousOffset != offset && offset % 50 == 0) {
                    String offsetText = Integer.toString(offset);
                    // Each page request gets a new dialog stored in the shared field, so the
                    // callback dismisses the one shown for this request.
                    progressDialog = new ProgressDialog(AdminCollectorsDeskActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    Map<String, String> parms = new HashMap<>();
                    parms.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    parms.put("offset", Integer.toString(offset));
                    parms.put("limit","50");

                    try {
                        parms.put("district_code", cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                    }catch (Exception e)
                    {}
                    // A new sender is built for each page and is given the same callback, so every
                    // page follows the same parsing path.
                    apiTask = new TokenRequestSender(callback, AdminCollectorsDeskActivity.this);

                    try {
                        apiTask.postToken(nativeController.Getvalue(11) + "getAdminCollectorsDesk.php", cipher.encryptToHexBase64(new JSONObject(parms).toString()), "1");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new HomeActivity.RecyclerItemClickListener(getApplicationContext(), recyclerView, new HomeActivity.ItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View v, int position) {

                // Edit mode passes the tapped row's id, title, description and visibility so the
                // next screen can fill in its fields.
                Intent intent = new Intent(getApplicationContext(), ManageCollectorsDeskActivity.class);
                // position indexes newsItems, which holds every loaded page.
                intent.putExtra("newsid", newsItems.get(position).getNewsId());
                intent.putExtra("manageColDesk", "edit");
                intent.putExtra("newstitle", newsItems.get(position).getTitle());
                intent.putExtra("newsdescription", newsItems.get(position).getDescription());
                intent.putExtra("is_visible", newsItems.get(position).getIsVisible());

                String id = newsItems.get(position).getNewsId();

                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(intent, bndlanimation);
            }
            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.admin_col_desk, menu);
        // Returning true makes the inflated menu appear in the action bar.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // This menu action opens the same screen in add mode, with no row extras.
            case R.id.action_settings:
                Intent intent = new Intent(AdminCollectorsDeskActivity.this, ManageCollectorsDeskActivity.class);
                intent.putExtra("manageColDesk", "add");
                startActivity(intent, ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle());
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs when the user returns to this stopped screen, for example after
     * ManageCollectorsDeskActivity closes, and reloads from the start so edits show up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        progressDialog = new ProgressDialog(AdminCollectorsDeskActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Resetting offset to 0 makes the callback clear newsItems before adding the new first
        // page, instead of adding rows below the old ones.
        offset =0;

        Map<String, String > parms = new HashMap<>();
        parms.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        parms.put("offset", Integer.toString(offset));
        parms.put("limit","50");

        try {
            parms.put("district_code",cipher.decrypt(prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(1)),"")).trim());
        }catch (Exception e)
        {}
        // The existing adapter is kept, so the reply only refreshes it through
        // notifyDataSetChanged.
        apiTask= new TokenRequestSender(callback, this);
        try {
            parms.toString();
            apiTask.postToken(nativeController.Getvalue(11) + "getAdminCollectorsDesk.php", cipher.encryptToHexBase64(new JSONObject(parms).toString()), "1");
        }catch (Exception e)
        {}

        // The list gets a new one-column layout manager each time the screen returns.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
