/*
 * Shows a paged list of public complaints fetched from the server and lets a registered user post
 * a new one. Every request is a map of form fields turned into JSON, encrypted with the codec and
 * sent through a new TokenRequestSender. Each reply comes back to the one shared responseListener,
 * tagged "1" for a list page or "2" for a posted message. The fields offset and totalCount carry
 * paging state from replies to later requests, and the scroll listener asks for more only while
 * they differ. onCreate loads the first page, onRestart reloads from offset 0, and the post dialog
 * drives afterTextChanged, which enables posting only while the input holds text.
 */
package org.selteza.entejilla.Activity;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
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

import com.squareup.picasso.Picasso;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.ForumAdapter;
import app.event.model.Organizer;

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
 * Acts as its own TextWatcher for the post dialog's input, so afterTextChanged reaches
 * feedbackInput and postButton through fields that are set when that dialog is built.
 */
public class OpenForumActivity extends AppCompatActivity implements TextWatcher {
    Snackbar snackbar;
    /**
     * Replaced with a fresh dialog before each request; both response callbacks dismiss whatever
     * dialog this field holds when the reply arrives.
     */
    ProgressDialog progressDialog;
    View snackbarView;
    /**
     * The new-post dialog, kept as a field so a successful post reply can dismiss it from inside
     * the listener.
     */
    Dialog dialog;

    protected LinearLayoutManager layoutManager;
    /**
     * offset counts items received since the last reset to 0 and is sent as the start of the next
     * page; totalCount holds the last Count from the server. With Count 120 and pages of 50,
     * requests go out at offsets 0, 50 and 100, and after the last page of 20 offset reaches 120
     * and paging stops. Both start at 0, so a scroll before the first reply sends nothing.
     */
    Integer totalCount = 0, offset = 0;
    SharedPreferences prefs;
    /**
     * Both fields are set only when the post dialog is built, and the text watcher that reads them
     * is added only to that dialog's input.
     */
    EditText feedbackInput;
    TextView postButton;

    LinearLayout homeLayout, colDeskLayout, sdButtonLayout;
    TextView myPostsButton, newPostButton;
    TextView noDataView;
    /**
     * Every TokenRequestSender is given this reference when it is constructed, so it must be set
     * by createResponseListener before the first request is built.
     */
    ResponseListener responseListener = null;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher codec = new AesPkcs5Cipher();
    TokenRequestSender request;
    /**
     * The list the ForumAdapter is built on; once the adapter exists it is only cleared and
     * refilled in place, so notifyDataSetChanged reflects the changes.
     */
    ArrayList<Organizer> complaints = new ArrayList<Organizer>();
    RecyclerView recyclerView;
    /**
     * Stays null until the first successful list reply, which creates the adapter once and
     * attaches it to the recycler view.
     */
    RecyclerView.Adapter adapter;

    /**
     * Wires the navigation and post buttons, shows a progress dialog, sends the first page request
     * and then sets up the recycler view with a scroll listener that requests later pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_forum);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        noDataView = (TextView) findViewById(R.id.txtNoData);
        getSupportActionBar().setTitle("Public Complaints");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before any request below, because each TokenRequestSender captures the listener
        // reference when it is made.
        createResponseListener();
        snackbarView = findViewById(R.id.snackbar);
        // Values here are stored under keys built by encrypting NativeController.UserData entries,
        // and most values are themselves encrypted, so reads go through codec.decrypt.
        prefs = getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);


        complaints = new ArrayList<Organizer>();
        homeLayout = findViewById(R.id.ln_home);
        colDeskLayout = findViewById(R.id.ln_btn_col_desk);
        LinearLayout grtodcButtonLayout = findViewById(R.id.ln_btn_gr_to_dc);
        sdButtonLayout = findViewById(R.id.ln_btn_sd);
        myPostsButton = findViewById(R.id.txt_myposts);
        newPostButton = findViewById(R.id.txt_new_post);

        myPostsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's own posts with the shared custom animation and, unlike the
                // bottom navigation buttons, keeps this screen on the back stack.
                Intent i = new Intent(OpenForumActivity.this, MyComplaintsActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(i, bndlanimation);

            }
        });
        newPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Only registered users may post; others are sent to registration
                    if (prefs.getString(codec.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                        dialog = new Dialog(OpenForumActivity.this);
                        dialog.setContentView(R.layout.custom_dialogue3);
                        // Not cancelable, so it closes only through the cancel button or a
                        // successful post reply.
                        dialog.setCancelable(false);
                        postButton = dialog.findViewById(R.id.tv_post);
                        feedbackInput = dialog.findViewById(R.id.ed_text);
                        feedbackInput.addTextChangedListener(OpenForumActivity.this);
                        // Post starts disabled in the faded colour; afterTextChanged switches it
                        // as the input goes between empty and non-empty.
                        postButton.setEnabled(false);
                        postButton.setTextColor(Color.parseColor("#FFCCF4A1"));


                        TextView cancelButton = dialog.findViewById(R.id.tv_cancel);
                        String mUserName = "";
                        String mUserId = "";
                        String mUserImage = "";
                        // A failure reading or decrypting any of these values is only logged and
                        // the dialog still shows. The image is read first, so a failure there
                        // leaves the user id empty as well.
                        try {
                            mUserImage = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(7)), ""));
                            mUserId = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(3)), ""));
                            mUserName = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(4)), ""));
                            final TextView nameText = (TextView) dialog.findViewById(R.id.tv_name);

                            nameText.setText(mUserName);
                            CircleImageView userImage = dialog.findViewById(R.id.image);
                            // A stored value of "no image", after trimming, skips loading and
                            // leaves the view's layout default; otherwise the stored name is
                            // appended to the same prefix used for the server endpoints.
                            if (!mUserImage.trim().equals("no image")) {
                                Picasso.with(getApplicationContext()).load(nativeController.Getvalue(11) + mUserImage).into(userImage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Copied to a final local so the click listener below can capture it.
                        final String finalMUserId = mUserId;
                        postButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                progressDialog = new ProgressDialog(OpenForumActivity.this);
                                progressDialog.setMessage("Loading...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                String editTextData = feedbackInput.getText().toString();
                                // The message goes out as Base64 of its UTF-8 bytes, the same
                                // encoding the list reply decodes for each description.
                                byte[] data = editTextData.getBytes(StandardCharsets.UTF_8);
                                String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                                Map<String, String> postParam = new HashMap<String, String>();
                                postParam.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                postParam.put("user_id", finalMUserId.trim());
                                postParam.put("open_forum_message", base64);
                                postParam.put("state_code", "32");
                                // If the district code cannot be read or decrypted, the field is
                                // simply left out and the request is sent without it; every list
                                // request below follows the same rule.
                                try {
                                    String districtCode = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(1)), ""));
                                    postParam.put("district_code", districtCode.trim());
                                } catch (Exception e) {
                                }
                                // Tag "2" sends the reply to the posted-message branch of the
                                // listener instead of the list branch.
                                request = new TokenRequestSender(responseListener, OpenForumActivity.this);
                                try {
                                    request.postToken(nativeController.Getvalue(11) + "saveFeedBack.php", codec.encryptToHexBase64(new JSONObject(postParam).toString()), "2");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        dialog.show();

                    } else {
                        Intent i = new Intent(OpenForumActivity.this, RegistrationActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                        startActivity(i, bndlanimation);
                    }
                }
                catch (Exception ex){ex.printStackTrace();}

            }
        });


        // Going home just closes this screen and returns to whatever started it.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        colDeskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to another screen and finishes this one, so back does not return here;
                // the sd button below does the same.
                Intent i = new Intent(OpenForumActivity.this, CollectorsDeskActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(i, bndlanimation);
                finish();
            }
        });

        sdButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OpenForumActivity.this, LatestReviewsActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(i, bndlanimation);
                finish();
            }
        });


        // First page request: offset is still 0 here, so the reply replaces the shown items.
        progressDialog = new ProgressDialog(OpenForumActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String userId = "";
        try {
            if (prefs.contains(codec.encryptToHexBase64(nativeController.UserData(3)))) {
                userId = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(3)), "0"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        postParam.put("offset", Integer.toString(offset));
        // Pages are fixed at 50 items; paging stops on the server's Count, not on a short page.
        postParam.put("limit", "50");
        try {
            String districtCode = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(1)), ""));
            postParam.put("district_code", districtCode.trim());
        } catch (Exception e) {
        }
        request = new TokenRequestSender(responseListener, OpenForumActivity.this);
        try {
            // Tag "1" marks the reply as a list page for the listener.
            request.postToken(nativeController.Getvalue(11) + "getOpenForum.php", codec.encryptToHexBase64(new JSONObject(postParam).toString()), "1");
        } catch (Exception ex) {
        }

        recyclerView = findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A one-column grid lays the items out as a single vertical list.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // The page number passed to onLoadMore is not used; each request starts at the shared
        // offset, which only the reply handler moves forward.
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Request the next page until all reported items are loaded
                if (!totalCount.equals(offset)) {
                    String str_offset = Integer.toString(offset);
                    progressDialog = new ProgressDialog(OpenForumActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Map<String, String> postParam = new HashMap<String, String>();
                    postParam.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    postParam.put("offset", Integer.toString(offset));
                    postParam.put("limit", "50");
                    try {
                        String districtCode = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(1)), ""));
                        postParam.put("district_code", districtCode.trim());
                    } catch (Exception e) {
                    }
                    request = new TokenRequestSender(responseListener, OpenForumActivity.this);
                    try {
                        request.postToken(nativeController.Getvalue(11) + "getOpenForum.php", codec.encryptToHexBase64(new JSONObject(postParam).toString()), "1");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.open_forum, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen; every item is still passed on to the default handling
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads from the start each time the activity restarts. A new layout manager is set on the
     * recycler view, while totalCount keeps its old value until the reply arrives.
     */
    @Override
    protected void onRestart() {
        super.onRestart();


        progressDialog = new ProgressDialog(OpenForumActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Resetting before the request is built makes it ask for the first page and makes
        // onSuccess clear the old items before adding the new ones.
        offset = 0;
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        postParam.put("offset", Integer.toString(offset));
        postParam.put("limit", "50");
        try {
            String districtCode = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(1)), ""));
            postParam.put("district_code", districtCode.trim());
        } catch (Exception e) {
        }
        request = new TokenRequestSender(responseListener, OpenForumActivity.this);
        try {
            postParam.toString();
            request.postToken(nativeController.Getvalue(11) + "getOpenForum.php", codec.encryptToHexBase64(new JSONObject(postParam).toString()), "1");
        } catch (Exception ex) {
        }

        recyclerView = findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Length counts every character, so input made only of spaces still enables posting, while an
     * emptied field disables it again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (feedbackInput.getText().length() == 0) {
            postButton.setEnabled(false);
            postButton.setTextColor(Color.parseColor("#FFCCF4A1"));
        } else {
            postButton.setEnabled(true);
            postButton.setTextColor(Color.parseColor("#548b2e"));
        }
    }

    /**
     * Builds the one listener that every request shares. It tells list pages from post replies by
     * the tag given to postToken, decrypts each reply with the codec and reads its Status,
     * Description and Count fields.
     */
    void createResponseListener() {
        responseListener = new ResponseListener() {
            @Override
            public void onSuccess(String data, String tag) {
                try {
                    // Tag "1" is the forum list, any other tag is a posted message
                    if (tag.equals("1")) {

                        // Dismissed before parsing; the catch blocks below also dismiss, which
                        // covers failures in the post branch.
                        progressDialog.dismiss();

                        JSONObject response = new JSONObject(codec.decrypt(data));
                        String decrypt = codec.decrypt(data);
                        // Status is compared as the string "true", not as a JSON boolean.
                        if (response.getString("Status").equals("true")) {
                            noDataView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A first page (offset 0) replaces the shown items; later pages are
                            // added below them, while offset keeps adding up across pages.
                            if (offset == 0) {
                                complaints.clear();
                            }
                            JSONArray complaints_array = response.getJSONArray("Description");
                            // Count is the server's total number of items, which the scroll
                            // listener compares with offset to decide whether to ask for more.
                            totalCount = response.getInt("Count");
                            // Each item adds one to offset, so a page of 50 received at offset 50
                            // leaves it at 100, the start of the next request.
                            for (int i = 0; i < complaints_array.length(); i++) {
                                JSONObject object = complaints_array.getJSONObject(i);


                                // Descriptions arrive as Base64 of UTF-8 text, matching how new
                                // posts are sent, and are trimmed before decoding.
                                byte[] descriptionBytes = Base64.decode(object.getString("description").trim(), Base64.DEFAULT);
                                String description = new String(descriptionBytes, StandardCharsets.UTF_8);
                                String name = object.getString("name").trim();
                                String entryTime = object.getString("entry_date_time").trim();
                                String image = object.getString("image").trim();
                                String status = object.getString("status").trim();
                                Organizer complaint = new Organizer(name, description, entryTime, image, status);
                                complaints.add(complaint);
                                offset = offset + 1;
                            }
                            // Created only once; later pages reuse it, since it already holds the
                            // complaints list that was just changed.
                            if (adapter == null) {
                                adapter = new ForumAdapter(complaints, OpenForumActivity.this);
                                recyclerView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A false Status shows the no-data text and hides the list, even when
                            // earlier pages are loaded.
                            noDataView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        JSONObject response = new JSONObject(codec.decrypt(data));
                        String _status = codec.decrypt(data);
                        // Only a true Status closes the post dialog and shows the server's
                        // Description in a snackbar; otherwise only the progress dialog closes and
                        // the post dialog stays open with its text.
                        if (response.getString("Status").equals("true")) {
                            dialog.dismiss();
                            progressDialog.dismiss();
                            snackbar = Snackbar.make(snackbarView, response.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();

                        } else {
                            progressDialog.dismiss();
                        }

                    }
                } catch (JSONException e) {
                    // Any decrypt or JSON failure only ends the wait and is logged; nothing is
                    // shown to the user.
                    e.printStackTrace();
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(String error, String tag) {
                // Dismissed for every tag before any other handling.
                progressDialog.dismiss();
                if (tag.equals("1")) {
                    // This exact server message means an empty result, not a failure. The screen
                    // stays open and a scroll listener takes the place of the one before so later
                    // scrolling tries again. Any other list error shows a toast and closes the forum.
                    if (error.equals("No Result. Check your details and try again")) {
                        recyclerView.clearOnScrollListeners();
                        // The replacement listener is built on the current layoutManager field,
                        // which onRestart may have replaced since onCreate.
                        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onLoadMore(int page) {
                                // Request the next page until all reported items are loaded
                                if (!totalCount.equals(offset)) {
                                    String str_offset = Integer.toString(offset);


                                    progressDialog = new ProgressDialog(OpenForumActivity.this);
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    Map<String, String> postParam = new HashMap<String, String>();
                                    postParam.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                    postParam.put("offset", Integer.toString(offset));
                                    postParam.put("limit", "50");
                                    try {
                                        String districtCode = codec.decrypt(prefs.getString(codec.encryptToHexBase64(nativeController.UserData(1)), ""));
                                        postParam.put("district_code", districtCode.trim());
                                    } catch (Exception e) {
                                    }
                                    request = new TokenRequestSender(responseListener, OpenForumActivity.this);
                                    try {
                                        request.postToken(nativeController.Getvalue(11) + "getOpenForum.php", codec.encryptToHexBase64(new JSONObject(postParam).toString()), "1");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        // Any other error on a list page closes the whole screen after the toast
                        // is shown.
                        Toast.makeText(OpenForumActivity.this, error, Toast.LENGTH_LONG).show();
                        finish();
                    }

                } else {
                    // A failed post leaves the post dialog open with its text and shows the error
                    // in a snackbar.
                    snackbar = Snackbar.make(snackbarView, error, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();


                }
            }
        };
    }
}
