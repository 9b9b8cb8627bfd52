/*
 * Runs a screen that writes a new notice or edits an existing one and switches whether the notice
 * is shown to the public, chosen by the "manageColDesk" intent extra. Form input is checked,
 * packed into a map, turned into JSON, encrypted with AesPkcs5Cipher and posted through
 * TokenRequestSender to one of three endpoints, each request tagged with a flag string. One
 * ResponseListener built in initCallback takes every reply and branches on that flag; after a
 * successful submit or toggle it sends a status fetch tagged "1", whose reply refills the notice
 * list and the form. The click handlers and the callback share progressDialog, feedbackId,
 * visibility, userId and the item counters, so initCallback has to run before any request is
 * built.
 */
package org.selteza.entejilla.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.NewsAdapter;
import app.event.model.ContactInfo;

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

public class ManageCollectorsDeskActivity extends AppCompatActivity {
    /**
     * Notice id read from the "newsid" extra; it is set only in edit mode and sent as feedback_id
     * by the submit, toggle and status requests.
     */
    String feedbackId;
    EditText titleInput;
    EditText descriptionInput;
    Button submitButton;
    Button toggleButton;
    ProgressDialog progressDialog;
    ResponseListener callback = null;
    Dialog dialog;
    Snackbar snackbar;
    TokenRequestSender requestTask;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher cryptoHelper = new AesPkcs5Cipher();
    View snackbarView;
    SharedPreferences prefs;
    /**
     * Value of the "manageColDesk" extra; "add" gives the new-notice screen, "edit" adds
     * feedback_id on submit, and any other value still shows the edit layout.
     */
    String mode;
    /**
     * Trimmed "is_visible" extra, expected to be "t" or "f"; the toggle button sends it as status
     * exactly as received.
     */
    String visibility;
    /**
     * itemCount grows by one for each notice parsed from a status reply; the load-more listener
     * compares it with previousCount before asking for more.
     */
    Integer previousCount = 0, itemCount = 0;
    CharSequence[] reasonItems = {"PROCESSING", "VERIFYING", "ACTION TAKEN", "CLOSED", "REJECTED"};

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Backing list for NewsAdapter; it is cleared at the start of every status reply, so it only
     * holds the notices of the latest one.
     */
    ArrayList<ContactInfo> items = new ArrayList<>();
    RecyclerView.Adapter adapter;
    /**
     * Decrypted in onCreate; if that read fails it stays empty and an empty user_id or
     * approved_user is sent.
     */
    String userId = "";


    /**
     * Builds the single listener that every TokenRequestSender in this screen reports to,
     * including the follow-up requests sent from inside the listener itself.
     */
    void initCallback() {

        callback = new ResponseListener() {
            @Override
            public void onSuccess(String result, String flag) {
                try {
                    // Flag "1" is the reply to the getStatusColDesk.php status fetch.
                    if (flag.equals("1")) {
                        progressDialog.dismiss();

                        // The reply body is encrypted; once decrypted it is JSON with a "Status"
                        // string and a "Description" that holds either an array of notices or a
                        // message.
                        JSONObject obj = new JSONObject(cryptoHelper.decrypt(result));

                        cryptoHelper.decrypt(result);

                        // The list is emptied before Status is checked, so a reply whose Status is
                        // not "true" still clears it while leaving the adapter as it was.
                        items.clear();
                        if (obj.getString("Status").equals("true")) {
                            JSONArray dataArray = obj.getJSONArray("Description");

                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject dataobj = dataArray.getJSONObject(i);
                                String newsId = dataobj.getString("newsid");
                                String newstitle = dataobj.getString("title");
                                String newsdescription = dataobj.getString("description");
                                String entrydt = dataobj.getString("entrydt");
                                String isurl = dataobj.getString("isurl");
                                String url = dataobj.getString("url");
                                String isimage = dataobj.getString("isimage");
                                String image = dataobj.getString("image");
                                String visible = dataobj.getString("is_visible");

                                // Each pass overwrites the form, so after the loop it shows the
                                // last notice in the array; the toggle button follows that
                                // notice's is_visible, and any value other than "t" or "f" leaves
                                // the button unchanged.
                                titleInput.setText(newstitle.trim());
                                descriptionInput.setText(newsdescription.trim());
                                if (visible.trim().equals("t")) {
                                    toggleButton.setText("HIDE FROM PUBLIC");
                                    toggleButton.setBackgroundColor(Color.GREEN);
                                } else if (visible.trim().equals("f")) {
                                    toggleButton.setText("SHOW FOR PUBLIC");
                                    toggleButton.setBackgroundColor(Color.RED);

                                }

                                ContactInfo contactInfo = new ContactInfo(newsId, newstitle, newsdescription, entrydt, isurl, url, isimage, image, visible);

                                items.add(contactInfo);
                                // Only the add screen closes here; an edit screen stays open to show
                                // the notice's new state after a visibility change.
                                if (mode.trim().equals("add")) {
                                    finish();
                                }
                                // Never reset here, so it keeps counting across replies; two
                                // status replies of 3 notices each leave it at 6.
                                itemCount += 1;

                            }
                            // A fresh adapter is built and attached after every successful status
                            // reply rather than notifying the old one.
                            adapter = new NewsAdapter(items, ManageCollectorsDeskActivity.this);
                            recyclerView.setAdapter(adapter);


                        }
                    } else if (flag.equals("2")) {
                        progressDialog.dismiss();

                        JSONObject obj = new JSONObject(cryptoHelper.decrypt(result));

                        cryptoHelper.decrypt(result);
                        if (obj.getString("Status").equals("true")) {
                            snackbar = Snackbar.make(snackbarView, obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                            descriptionInput.setText("");
                            titleInput.setText("");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("device_id", Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            params.put("feedback_id", feedbackId);

                            // A failed district_code lookup is swallowed, so the request is sent
                            // without that key.
                            try {
                                params.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                            } catch (Exception e) {
                            }

                            requestTask = new TokenRequestSender(callback, ManageCollectorsDeskActivity.this);
                            try {
                                requestTask.postToken(nativeController.Getvalue(11) + "getStatusColDesk.php", cryptoHelper.encryptToHexBase64(new JSONObject(params).toString()), "1");
                            } catch (Exception e) {

                            }
                            finish();


                        }
                        else {
                            snackbar = Snackbar.make(snackbarView, obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                        }
                    } else if(flag.equals("3")){
                        progressDialog.dismiss();

                        JSONObject obj = new JSONObject(cryptoHelper.decrypt(result));

                        cryptoHelper.decrypt(result);
                        if (obj.getString("Status").equals("true")) {


                            snackbar = Snackbar.make(snackbarView, obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                            descriptionInput.setText("");
                            titleInput.setText("");

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("device_id", Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            params.put("feedback_id", feedbackId);

                            try {
                                params.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                            } catch (Exception e) {
                            }

                            requestTask = new TokenRequestSender(callback, ManageCollectorsDeskActivity.this);
                            try {
                                requestTask.postToken(nativeController.Getvalue(11) + "getStatusColDesk.php", cryptoHelper.encryptToHexBase64(new JSONObject(params).toString()), "1");
                            } catch (Exception e) {

                            }

                        }
                        else {
                            snackbar = Snackbar.make(snackbarView, obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                        }
                    }
                    else {
                        JSONObject obj = new JSONObject(cryptoHelper.decrypt(result));

                        cryptoHelper.decrypt(result);
                        if (obj.getString("Status").equals("true")) {

                            dialog.dismiss();
                            progressDialog.dismiss();

                            snackbar = Snackbar.make(snackbarView, obj.getString("Description"), Snackbar.LENGTH_LONG);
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
            public void onError(String result, String flag) {
                // Dismissed before the flag is checked, so every failed request clears the loading
                // state.
                progressDialog.dismiss();


                if (flag.equals("1")) {
                    // The match is on the exact server text; this message keeps the screen open
                    // and turns on paging instead of closing.
                    if (result.equals("No Result. Check your details and try again")) {
                        // Old scroll listeners are removed first, so repeated "no result" replies
                        // never stack several paging listeners.
                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onLoadMore(int current_page) {
                                // With previousCount still at 0, a further page is requested
                                // whenever at least one notice has been parsed; with itemCount
                                // also at 0 nothing is sent.
                                if (previousCount != itemCount) {
                                    String cnt = Integer.toString(itemCount);
                                    // load from server

                                    progressDialog = new ProgressDialog(ManageCollectorsDeskActivity.this);

                                    progressDialog.setMessage("Loading...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();


                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("device_id", Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID));
                                    params.put("feedback_id", feedbackId);
                                    try {
                                        params.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                                    } catch (Exception e) {
                                    }

                                    params.toString();

                                    requestTask = new TokenRequestSender(callback, ManageCollectorsDeskActivity.this);
                                    try {
                                        // Sent with flag "1", so the reply goes through the same
                                        // list-filling branch as the first status fetch.
                                        requestTask.postToken(nativeController.Getvalue(11) + "getStatusColDesk.php", cryptoHelper.encryptToHexBase64(new JSONObject(params).toString()), "1");
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }
                            }
                        });
                    } else {
                        // Any other status-fetch error is shown as a toast and the screen closes.
                        Toast.makeText(ManageCollectorsDeskActivity.this, result, Toast.LENGTH_LONG).show();

                        finish();

                    }
                } else {
                    // Errors from submit, toggle or other flags keep the screen open and only show
                    // the server text.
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
        setContentView(R.layout.activity_manage_collectors_desk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleInput = (EditText) findViewById(R.id.txtStatusType);
        descriptionInput = (EditText) findViewById(R.id.txtStatusDescription);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        toggleButton = (Button) findViewById(R.id.btnMake);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        // A grid with one column, which lays the notices out as a vertical list.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        Intent intent = getIntent();

        // Callers must pass this extra; without it, mode.trim() throws and onCreate fails.
        mode = intent.getStringExtra("manageColDesk");
        try {
            // The key is itself encrypted before the lookup, and the stored value is decrypted, so
            // both halves go through the same cipher.
            userId = cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(3)), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mode.trim().equals("add")) {
            getSupportActionBar().setTitle("Write New Notice");
            titleInput.setVisibility(View.VISIBLE);
            descriptionInput.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().setTitle("Edit Notice");
            titleInput.setVisibility(View.VISIBLE);
            descriptionInput.setVisibility(View.VISIBLE);

             titleInput.setText(intent.getStringExtra("newstitle"));
              descriptionInput.setText(intent.getStringExtra("newsdescription"));
            // Edit mode also requires the "is_visible" extra, since trim() is called on it
            // straight away.
            visibility = intent.getStringExtra("is_visible");
            visibility = visibility.trim();
            feedbackId = intent.getStringExtra("newsid");
            // "t" means the notice is public now, so the button offers to hide it (green); "f"
            // offers to show it (red).
            if (visibility.trim().equals("t")) {
                toggleButton.setText("HIDE NOTICE");
                toggleButton.setBackgroundColor(Color.GREEN);
            } else if (visibility.trim().equals("f")) {
                toggleButton.setText("SHOW NOTICE");
                toggleButton.setBackgroundColor(Color.RED);

            }
            // Only edit mode makes the toggle visible, since only there is feedbackId read from
            // the intent.
            toggleButton.setVisibility(View.VISIBLE);
        }
        submitButton.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come before the click listeners below, because they pass the callback field into
        // each TokenRequestSender.
        initCallback();
        snackbarView = findViewById(R.id.snackbar);
        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Lengths are counted after trimming; a title of "Road work" has 9 characters and
                // is rejected, while "Road works" has 10 and passes.
                if (!titleInput.getText().toString().trim().equals("") && titleInput.getText().toString().trim().length() >= 10) {
                    if (descriptionInput.getText().toString().trim().equals("")) {
                        snackbar = Snackbar.make(snackbarView, "Notice Description should be entered", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorAccent);
                        snackbar.show();
                    } else if (descriptionInput.getText().toString().trim().length() >= 15) {


                        if(!descriptionInput.getText().toString().trim().equals("") && !titleInput.getText().toString().trim().equals("")) {
                            progressDialog = new ProgressDialog(ManageCollectorsDeskActivity.this);

                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            Map<String, String> params = new HashMap<String, String>();
                            // Only edit mode sends feedback_id, so an add request carries no
                            // notice id.
                            if (mode.trim().equals("edit")) {
                                params.put("feedback_id", feedbackId.trim());
                            }
                            params.put("device_id", Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            params.put("title", titleInput.getText().toString().trim());
                            // The untrimmed description is Base64-encoded from UTF-8;
                            // Base64.DEFAULT breaks lines every 76 characters and ends with a
                            // newline, and trim() removes only that final newline. The title is
                            // sent as plain text.
                            params.put("description", Base64.encodeToString(descriptionInput.getText().toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim());
                            params.put("user_id", userId.trim());

                            try {
                                params.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                            } catch (Exception e) {
                            }


                            requestTask = new TokenRequestSender(callback, ManageCollectorsDeskActivity.this);
                            try {
                                // Tagged "2", so the reply takes the submit branch of the
                                // callback.
                                requestTask.postToken(nativeController.Getvalue(11) + "addColDeskNotice.php", cryptoHelper.encryptToHexBase64(new JSONObject(params).toString()), "2");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        snackbar = Snackbar.make(snackbarView, "Notice Description should be minimum 15 Characters", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorAccent);
                        snackbar.show();
                    }
                } else {
                    snackbar = Snackbar.make(snackbarView, "Notice Title should be minimum 10 Character in Length", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }

            }

        });
        toggleButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // No input check here; pressing the button sends the request straight away with
                // whatever the form holds.
                progressDialog = new ProgressDialog(ManageCollectorsDeskActivity.this);

                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedback_id", feedbackId.trim());
                params.put("device_id", Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                // The current visibility as read at start-up is sent; the repainted button comes
                // from the status fetch that follows a successful reply.
                params.put("status", visibility.trim());
                String remarks = Base64.encodeToString(descriptionInput.getText().toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                params.put("approved_user", userId.trim());
                try {
                    params.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                } catch (Exception e) {
                }


                requestTask = new TokenRequestSender(callback, ManageCollectorsDeskActivity.this);
                try {
                    // Tagged "3", so the reply takes the toggle branch, which refreshes the screen
                    // without closing it.
                    requestTask.postToken(nativeController.Getvalue(11) + "manageCollectorsDesk.php", cryptoHelper.encryptToHexBase64(new JSONObject(params).toString()), "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            // The toolbar Up arrow closes the screen; the super call still runs afterwards for
            // every item.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
