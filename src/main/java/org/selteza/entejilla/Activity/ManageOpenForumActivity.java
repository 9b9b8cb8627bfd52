/*
 * Shows the status history of one feedback item and, unless the activity was opened with viewCfrom
 * set to "personal", lets the user post a new status and switch the item's public visibility. Each
 * request is built as a map holding the device's ANDROID_ID, the feedid extra and a district code
 * read from preferences. The map is encrypted as JSON and sent through TokenRequestSender to a
 * path under the prefix from nativeController.Getvalue(11). Every reply comes back to the one
 * ResponseListener made by initCallback, which decrypts it and branches on the request code: "1"
 * reloads the list, "2" follows a status update and "3" follows a visibility change. A successful
 * "2" or "3" reply then re-sends the "1" request to refresh the list.
 */
package org.selteza.entejilla.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.event.ui.adapter.StatusListAdapter;
import app.event.model.Session;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.EndlessRecyclerScrollListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class ManageOpenForumActivity extends AppCompatActivity {

    /**
     * Preference store "MyPrefsFile", in which keys and values are both encrypted by cipherHelper.
     * A lookup encrypts the key, reads the value with "" as the default, and decrypts it.
     */
    SharedPreferences preferences;
    Snackbar snackbar;
    View snackbarView;
    EditText statusDescriptionInput;
    EditText statusTypeInput;
    Button submitButton;
    Button makeButton;
    ProgressDialog progressDialog;
    Dialog dailog;
    /**
     * Id from the "feedid" intent extra, sent as feedback_id with every request; submit and make
     * call trim() on it, so it must not be null there.
     */
    String feedbackId;
    RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Value of the "viewCfrom" extra. Only "personal", after trimming, hides the editing controls.
     */
    String viewSource;
    /**
     * is_approved value of the last row parsed from a code "1" reply; it stays null until a reply
     * has at least one row.
     */
    String approvalStatus;
    /**
     * Single listener shared by every request in this class. It is passed into each
     * TokenRequestSender when that sender is constructed, so initCallback has to run first.
     */
    org.selteza.entejilla.Support.ResponseListener callback = null;
    NativeController nativeController = new NativeController();
    org.selteza.entejilla.Support.AesPkcs5Cipher cipherHelper = new org.selteza.entejilla.Support.AesPkcs5Cipher();
    /**
     * Labels offered by showStatusDialog; the chosen label is sent as the "status" parameter
     * exactly as written here.
     */
    private CharSequence[] statusOptions = {"PROCESSING", "VERIFYING", "ACTION TAKEN", "CLOSED", "REJECTED"};
    RecyclerView.Adapter adapter;
    /**
     * loadedCount rises once per parsed row and is never reset, so two reloads of three rows leave
     * it at 6.
     */
    Integer previousCount = 0, loadedCount = 0;
    /**
     * Row list the adapter is built on. A code "1" reply refills it.
     */
    ArrayList<Session> items = new ArrayList<Session>();
    TokenRequestSender requestTask;
    String selectedStatus = "";
    /**
     * User id decrypted from preferences under the key UserData(3); it stays "" if the lookup
     * throws.
     */
    String userId = "";

    /**
     * Single-choice dialog with nothing preselected (-1). Picking an item copies its label into
     * statusTypeInput and closes the dialog, which is the only way that field gets a value.
     */
    private void showStatusDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Type of User");
        builder.setSingleChoiceItems(statusOptions, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                selectedStatus = String.valueOf(statusOptions[item]);
                statusTypeInput.setText(selectedStatus);
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Builds the shared listener. onSuccess branches on the request code, and any decryption or
     * JSON failure falls through to the catch blocks at the end.
     */
    void initCallback() {
        callback = new org.selteza.entejilla.Support.ResponseListener() {
            @Override
            public void onSuccess(String response, String requestCode) {

                try {
                    // Code "1" is the status-list reply. The progress dialog is dismissed before
                    // parsing, so it closes even if parsing throws.
                    if (requestCode.equals("1")) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(cipherHelper.decrypt(response));
                        String decryptedResponse = cipherHelper.decrypt(response);

                        // The list is cleared before Status is checked, so after a reply with
                        // Status other than "true" the list object holds no rows.
                        items.clear();
                        if (jsonObject.getString("Status").equals("true")) {
                            JSONArray jArray = jsonObject.getJSONArray("Description");
                            // Walks indexes 0 to length-1, which covers every element of the
                            // Description array.
                            for (int i = 0; i <= jArray.length() - 1; i++) {
                                JSONObject jObject = jArray.getJSONObject(i);

                                String description = jObject.getString("description").trim();
                                // The description arrives as Base64 of UTF-8 text, the same
                                // encoding the submit button uses when it sends one.
                                byte[] data = Base64.decode(description, Base64.DEFAULT);
                                String decodedText = new String(data, StandardCharsets.UTF_8);
                                String statusId = jObject.getString("status_id").trim();
                                String feedbackId = jObject.getString("feedback_id").trim();
                                String status = jObject.getString("status").trim();
                                String uName = jObject.getString("u_name").trim();
                                String mobile = jObject.getString("mobile").trim();
                                String statusTime = jObject.getString("status_time").trim();
                                String isApproved = jObject.getString("is_approved").trim();
                                // Overwritten on each row, so the last row decides. For example,
                                // rows with "t" then "f" leave "f", and the button reads "SHOW FOR
                                // PUBLIC".
                                approvalStatus = isApproved.trim();
                                // "t" gives a green hide button and "f" a red show button. Any
                                // other value leaves the button's text and colour unchanged.
                                if (isApproved.trim().equals("t")) {
                                    makeButton.setText("HIDE FROM PUBLIC");
                                    makeButton.setBackgroundColor(Color.GREEN);

                                } else if (isApproved.trim().equals("f")) {
                                    makeButton.setText("SHOW FOR PUBLIC");
                                    makeButton.setBackgroundColor(Color.RED);

                                }
                                Session item = new Session(statusId, feedbackId, decodedText, status, uName, mobile, statusTime, isApproved);
                                items.add(item);
                                loadedCount++;

                            }
                            // A new adapter is built over the refilled list on each load and set
                            // on the view.
                            adapter = new StatusListAdapter(items, ManageOpenForumActivity.this);
                            recyclerView.setAdapter(adapter);

                        }
                    } else if (requestCode.equals("2")) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(cipherHelper.decrypt(response));
                        String decryptedResponse = cipherHelper.decrypt(response);
                        if (jsonObject.getString("Status").equals("true")) {
                            snackbar = Snackbar.make(snackbarView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                            // The inputs are cleared only on success, so a rejected update keeps
                            // what the user typed.
                            statusDescriptionInput.setText("");
                            statusTypeInput.setText("");
                            // Rebuilds the same list request that onCreate sends, with code "1",
                            // so the new status shows up in the list.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("device_id", Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            params.put("feedback_id", feedbackId);

                            try {
                                // If this lookup throws, district_code is left out of the map and
                                // the request is still sent.
                                String districtId = cipherHelper.decrypt(preferences.getString(cipherHelper.encrypt(nativeController.UserData(1)), "")).trim();
                                params.put("district_code", districtId);
                            } catch (Exception e) {

                            }
                            requestTask = new TokenRequestSender(callback, ManageOpenForumActivity.this);
                            try {
                                requestTask.sendRequest(nativeController.Getvalue(11) + "getStatus.php", cipherHelper.encrypt(new JSONObject(params).toString()), "1");
                            } catch (Exception e) {

                            }
                        } else {

                            snackbar = Snackbar.make(snackbarView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                        }
                    } else if (requestCode.equals("3")) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(cipherHelper.decrypt(response));
                        String decryptedResponse = cipherHelper.decrypt(response);
                        if (jsonObject.getString("Status").equals("true")) {
                            snackbar = Snackbar.make(snackbarView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                            statusDescriptionInput.setText("");
                            statusTypeInput.setText("");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("device_id", Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            params.put("feedback_id", feedbackId);

                            try {
                                String districtId = cipherHelper.decrypt(preferences.getString(cipherHelper.encrypt(nativeController.UserData(1)), "")).trim();
                                params.put("district_code", districtId);
                            } catch (Exception e) {

                            }
                            requestTask = new TokenRequestSender(callback, ManageOpenForumActivity.this);
                            try {
                                requestTask.sendRequest(nativeController.Getvalue(11) + "getStatus.php", cipherHelper.encrypt(new JSONObject(params).toString()), "1");
                            } catch (Exception e) {

                            }
                        } else {

                            snackbar = Snackbar.make(snackbarView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(cipherHelper.decrypt(response));
                        String decryptedResponse = cipherHelper.decrypt(response);
                        if (jsonObject.getString("Status").equals("true")) {
                            dailog.dismiss();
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
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void onError(String result, String requestCode) {


                // Dismissed for every error, whatever the request code.
                progressDialog.dismiss();

                if (requestCode.equals("1")) {
                    // Only this exact message keeps the screen open for code "1": it installs an
                    // endless-scroll listener. Any other code "1" error shows a toast and closes
                    // the activity.
                    if (result.equals("No Result. Check your details and try again")) {
                        recyclerView.clearOnScrollListeners();
                        // Existing listeners are cleared first, so repeated no-result errors do
                        // not stack listeners.
                        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onLoadMore(int current_page) {
                                // A further page is requested only while the two counters differ.
                                if (previousCount != loadedCount) {
                                    String strLong = Integer.toString((loadedCount));

                                    // Replaces the field, so the next onSuccess or onError
                                    // dismisses this new dialog.
                                    progressDialog = new ProgressDialog(ManageOpenForumActivity.this);
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("device_id", Settings.Secure.getString(getContentResolver(),

                                            Settings.Secure.ANDROID_ID));
                                    params.put("feedback_id", feedbackId);
                                    try {
                                        String districtId = cipherHelper.decrypt(preferences.getString(cipherHelper.encrypt(nativeController.UserData(1)), "")).trim();
                                        params.put("district_code", districtId);

                                    } catch (Exception e) {

                                    }
                                    String request = params.toString();

                                    requestTask = new TokenRequestSender(callback, ManageOpenForumActivity.this);
                                    try {
                                        // Same "1" request as in onCreate. Its reply goes back
                                        // through onSuccess, which clears and refills the list.
                                        requestTask.sendRequest(nativeController.Getvalue(11) + "getStatus.php", cipherHelper.encrypt(new JSONObject(params).toString()), "1");
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }

                                }

                            }
                        });

                    } else {
                        Toast.makeText(ManageOpenForumActivity.this, result, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    snackbar = Snackbar.make(snackbarView, result, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }
            }
        };
    }

    /**
     * Order matters: views and extras are read first, then initCallback runs before the first
     * TokenRequestSender is built, the progress dialog is shown, and the list request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_open_forum);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        statusTypeInput = findViewById(R.id.txtStatusType);
        // With no key listener the field can't be typed into, so its value comes only from
        // showStatusDialog.
        statusTypeInput.setKeyListener(null);
        statusDescriptionInput = findViewById(R.id.txtStatusDescription);
        submitButton = findViewById(R.id.btnSubmit);
        makeButton = findViewById(R.id.btnMake);
        preferences = getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        Intent i = getIntent();
        feedbackId = i.getStringExtra("feedid");
        // The extra must be present, since trim() is called on it below and would throw a
        // NullPointerException on null.
        viewSource = i.getStringExtra("viewCfrom");
        try {
            userId = cipherHelper.decrypt(preferences.getString(cipherHelper.encrypt(nativeController.UserData(3)), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewSource.trim();


        // In personal view both input fields and both buttons are hidden, so only the list is
        // usable.
        if (viewSource.trim().equals("personal")) {
            getSupportActionBar().setTitle("View Complaint Details");
            statusTypeInput.setVisibility(View.GONE);
            statusDescriptionInput.setVisibility(View.GONE);
            makeButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle("Manage Complaint");
            statusTypeInput.setVisibility(View.VISIBLE);
            statusDescriptionInput.setVisibility(View.VISIBLE);
            makeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come before TokenRequestSender is constructed below; otherwise that sender would be
        // given the still-null callback.
        initCallback();
        snackbarView = findViewById(R.id.snackbar);
        preferences = getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);

        items = new ArrayList<Session>();
        // Shown before the first request. onSuccess or onError dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        statusTypeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the dialog, so one tap opens one dialog rather than one
                // per touch event. Returning false lets the EditText handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showStatusDialog();
                }


                return false;
            }
        });
        // Initial list request, with code "1". If the district lookup throws, district_code is
        // missing and the request is sent anyway.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));

        params.put("feedback_id", feedbackId);
        try {
            String districtId = cipherHelper.decrypt(preferences.getString(cipherHelper.encrypt(nativeController.UserData(1)), "")).trim();
            params.put("district_code", districtId);

        } catch (Exception e) {

        }

        requestTask = new TokenRequestSender(callback, ManageOpenForumActivity.this);
        try {
            requestTask.sendRequest(nativeController.Getvalue(11) + "getStatus.php", cipherHelper.encrypt(new JSONObject(params).toString()), "1");
        } catch (Exception e) {

        }


        // Single-column grid layout. The manager is kept in a field because the endless-scroll
        // listener installed in onError needs it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a status type must be chosen, the description must be
                // non-empty, and the trimmed description must be at least 15 characters. For
                // example, "  short text  " trims to 10 characters and is rejected.
                if (statusTypeInput.getText().toString().trim().equals("")) {
                    snackbar = Snackbar.make(snackbarView, "Atleast One Status Type should be selected", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else if (statusDescriptionInput.getText().toString().trim().equals("")) {
                    snackbar = Snackbar.make(snackbarView, "Status Description should be entered", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else if (statusDescriptionInput.getText().toString().trim().length() < 15) {
                    snackbar = Snackbar.make(snackbarView, "Status Description should be minimum 15 Characters", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else if (!statusDescriptionInput.getText().toString().trim().equals("") && !statusTypeInput.getText().toString().trim().equals("")) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("feedback_id", feedbackId.trim());
                    params.put("device_id", Settings.Secure.getString(getContentResolver(),

                            Settings.Secure.ANDROID_ID));
                    params.put("status",
                            statusTypeInput.getText().toString().trim());
                    // Base64.DEFAULT wraps lines and ends the text with a newline; trim() removes
                    // the trailing one. The code "1" branch decodes this same format.
                    params.put("description",
                            Base64.encodeToString(statusDescriptionInput.getText().toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim());
                    // The submitter is identified by the userId read in onCreate, which is "" if
                    // that lookup failed.
                    params.put("user_id",
                            userId.trim());
                    try {
                        String districtId = cipherHelper.decrypt(preferences.getString(cipherHelper.encrypt(nativeController.UserData(1)), "")).trim();
                        params.put("district_code", districtId);

                    } catch (Exception e) {

                    }

                    requestTask = new TokenRequestSender(callback, ManageOpenForumActivity.this);
                    try {
                        // Code "2" sends the reply to the update branch of onSuccess, which
                        // refreshes the list on success.
                        requestTask.sendRequest(nativeController.Getvalue(11) + "updateStatus.php", cipherHelper.encrypt(new JSONObject(params).toString()), "2");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                }
            }
        });

        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // approvalStatus is only set after a code "1" response lists at least one row;
                // until then there is no visibility to switch.
                if (approvalStatus == null) {
                    return;
                }
                // Visibility request, sent with feedback_id, device id, the current approval flag,
                // the approving user and the district code.
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedback_id", feedbackId.trim());
                params.put("device_id", Settings.Secure.getString(getContentResolver(),

                        Settings.Secure.ANDROID_ID));
                // The flag sent is the last loaded is_approved value ("t" or "f") unchanged.
                params.put("status",
                        approvalStatus.trim());
                Base64.encodeToString(statusDescriptionInput.getText().toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                params.put("approved_user",
                        userId.trim());
                try {
                    String districtId = cipherHelper.decrypt(preferences.getString(cipherHelper.encrypt(nativeController.UserData(1)), "")).trim();
                    params.put("district_code", districtId);

                } catch (Exception e) {

                }

                requestTask = new TokenRequestSender(callback, ManageOpenForumActivity.this);
                try {
                    // Code "3" sends the reply to the branch that reloads the list, so the
                    // button's text and colour are reset from the new is_approved value.
                    requestTask.sendRequest(nativeController.Getvalue(11) + "makeOpenForumPublic.php", cipherHelper.encrypt(new JSONObject(params).toString()), "3");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes the activity. Every item, including that one, is still
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
