/*
 * Shows a paged list of entries fetched from getMyComplaints.php for the user whose id is kept in
 * encrypted preferences, and lets a registered user post a new message to saveFeedBack.php from a
 * dialog. Each request builds a map with the device's ANDROID_ID, the user id and the district
 * code, encrypts it as JSON with the shared cipher, and sends it through a new TokenRequestSender
 * bound to the single callback made in createCallback. That callback parses list replies into the
 * shared complaints list and the offset counter. After a post it reloads the list from offset
 * zero. Scrolling near the end asks for the next 50 rows until offset reaches the server's count.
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

import app.adapters.ComplaintAdapter;
import app.event.model.EventInfo;

import com.squareup.picasso.Picasso;

import com.google.android.material.snackbar.Snackbar;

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

public class MyComplaintsActivity extends AppCompatActivity implements
        TextWatcher {

    View snackbarAnchor;
    Snackbar snackbar;
    RecyclerView recyclerView;
    /**
     * Stays null until createCallback runs. Each TokenRequestSender receives it when constructed,
     * so onCreate must call createCallback before it sends the first request.
     */
    ResponseListener callback = null;
    /**
     * Built on the first successful page and given the same complaints list object. Clearing or
     * adding to that list and then calling notifyDataSetChanged is therefore enough to refresh the
     * rows.
     */
    RecyclerView.Adapter adapter;
    protected LinearLayoutManager layoutManager;
    TokenRequestSender request;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    NativeController nativeController = new NativeController();
    /**
     * Works in both directions: preference keys are produced with encryptToHexBase64 and stored
     * values are read back with decrypt. Outgoing request bodies are encrypted with it and replies
     * are decrypted with it.
     */
    AesPkcs5Cipher cipher = new AesPkcs5Cipher();


    /**
     * totalCount holds the server's Count from the last successful list reply. offset counts the
     * rows received since the last reset and is sent as the start of the next page. Both are
     * Integer objects, so the paging checks compare them with equals.
     */
    Integer totalCount=0, offset=0;
    TextView noDataText;
    /**
     * Backs the adapter. The item click handler indexes it by adapter position, which matches
     * because the adapter holds this same list.
     */
    ArrayList<EventInfo> complaints=new ArrayList<>();
    /**
     * Stays empty when no user id is stored. It is sent as user_id on every list request and
     * passed to the detail screen.
     */
    String userId="";

    /**
     * These three are assigned only when the post dialog is built in onOptionsItemSelected.
     * afterTextChanged and the save branch of the callback rely on them being set.
     */
    EditText messageInput;
    TextView postButton;
    Dialog dialog;

    /**
     * Both listener methods branch on type. "1" is the tag every list request here passes to
     * postToken. Any other value, such as the "2" used by the post, selects the save handling.
     */
    void createCallback() {

        callback = new ResponseListener() {
            @Override
            public void onSuccess(final String data, String type) {
                final JSONObject jsonObject;
                try {
                    if (type.equals("1")) {

                        // Dismissed before parsing starts. The catch blocks below dismiss it again
                        // if parsing throws.
                        progressDialog.dismiss();
                        // Replies arrive encrypted. Decrypting them yields JSON with Status and
                        // Description, plus Count for list replies.
                        jsonObject = new JSONObject(cipher.decrypt(data));
                        cipher.decrypt(data);
                        if (jsonObject.getString("Status").equals("true")) {
                            noDataText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A first page (offset 0) replaces the list; later pages are added
                            // below the rows already shown, while offset keeps growing across pages.
                            if (offset == 0) {
                                complaints.clear();
                            }
                            // In a list reply Description is an array of row objects. In the save
                            // reply below it is a message string shown in the snackbar.
                            JSONArray array = jsonObject.getJSONArray("Description");
                            // Count is the server's total for this user, not the size of this
                            // page. With Count 120 and pages of 50, offset goes 50, 100, 120, and
                            // paging stops once it equals 120.
                            totalCount = jsonObject.getInt("Count");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // remarks arrive as Base64 of UTF-8 text, the same form the post
                                // dialog uses when it encodes a message before sending.
                                byte[] valueDecoded = Base64.decode(obj.getString("remarks").trim(), Base64.DEFAULT);
                                String requestedText = new String(valueDecoded, StandardCharsets.UTF_8);
                                String name = obj.getString("name").trim();
                                String eventTime = obj.getString("entry_date_time").trim();
                                String image = obj.getString("image").trim();
                                String approvedStatus = obj.getString("is_approved").trim();
                                String status = obj.getString("status").trim();
                                String feedid = obj.getString("feedback_id").trim();
                                String userid= obj.getString("user_id").trim();


                                // Arguments follow the EventInfo constructor order: feedback id,
                                // name, decoded text, entry time, image, approval flag, status,
                                // user id.
                                EventInfo item = new EventInfo(feedid, name, requestedText, eventTime, image, approvedStatus, status,userid);
                                complaints.add(item);
                                // Advanced per row, not per page. If a later row fails to parse,
                                // the rows already added stay in the list and offset still counts
                                // them.
                                offset++;
                            }

                            // Only the first successful page creates and attaches the adapter.
                            // Later pages reuse it.
                            if (adapter == null) {
                                adapter = new ComplaintAdapter(complaints, MyComplaintsActivity.this);
                                recyclerView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            // A false Status hides the list and shows the no-data text, even when
                            // earlier pages are already on screen.
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        jsonObject = new JSONObject(cipher.decrypt(data));
                        cipher.decrypt(data);
                        // Only a true Status closes the post dialog and shows the server's
                        // Description as a snackbar. Otherwise the dialog stays open with the
                        // typed text.
                        if (jsonObject.getString("Status").equals("true")) {
                            dialog.dismiss();
                            progressDialog.dismiss();
                            snackbar = Snackbar.make(snackbarAnchor, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);

                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                        } else {
                            progressDialog.dismiss();

                        }
                        // Runs whatever the save result was. The list is reloaded from the start
                        // so it reflects the server's current state, and offset is reset to 0 so
                        // the list branch clears the old rows.
                        progressDialog = new ProgressDialog(MyComplaintsActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        offset = 0;

                        Map<String, String> map = new HashMap<>();
                        map.put("device_id", Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                        map.put("offset", Integer.toString(offset));
                        map.put("user_id", userId.trim());
                        map.put("limit", "50");
                        try {
                            // If reading or decrypting the stored district code fails, the error
                            // is swallowed and the request goes out without district_code.
                            map.put("district_code", cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                        } catch (Exception e) {

                        }


                        // A fresh sender is made for each request, bound to this same callback.
                        request = new TokenRequestSender(callback, MyComplaintsActivity.this);
                        try {
                            // The body is the map's JSON encrypted with encryptToHexBase64. The
                            // base address comes from nativeController.Getvalue(11), and "1"
                            // selects the list branch of the callback.
                            request.postToken(nativeController.Getvalue(11) + "getMyComplaints.php", cipher.encryptToHexBase64(new JSONObject(map).toString()), "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or invalid JSON in either branch lands here and only closes
                    // the loading dialog.
                    e.printStackTrace();
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(final String error, String type) {
                // Closed before any branch runs, so every error path leaves no loading dialog on
                // screen.
                progressDialog.dismiss();
                if (type.equals("1")) {
                    // Only this exact server message counts as an empty or ended list. It puts a
                    // paging listener in place of the one before instead of closing the screen. Any
                    // other list error shows a toast and finishes the activity.
                    if (error.equals("No Result. Check your details and try again")) {
                        recyclerView.clearOnScrollListeners();
                        // The new listener repeats the paging logic of the one added in onCreate
                        // and is bound to the current layoutManager field.
                        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onLoadMore(int current_page) {
                                // Requests continue on each scroll to the end while the counted
                                // rows differ from the server's Count.
                                if (!totalCount.equals(offset)) {


                                    Integer.toString(offset);

                                    // Replaces the reference held in the field. The callback
                                    // dismisses whichever dialog the field holds when the reply
                                    // arrives.
                                    progressDialog = new ProgressDialog(MyComplaintsActivity.this);
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    Map<String, String> map = new HashMap<>();
                                    map.put("device_id", Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID));
                                    map.put("offset", Integer.toString(offset));
                                    map.put("limit", "50");
                                    map.put("user_id", userId.trim());
                                    try {
                                        map.put("district_code", cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                                    } catch (Exception e) {

                                    }


                                    request = new TokenRequestSender(callback, MyComplaintsActivity.this);
                                    try {
                                        request.postToken(nativeController.Getvalue(11) + "getMyComplaints.php", cipher.encryptToHexBase64(new JSONObject(map).toString()), "1");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    } else {
                        Toast.makeText(MyComplaintsActivity.this, error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // An error from a post keeps both the screen and the dialog open and shows the
                    // error text as a snackbar.
                    snackbar = Snackbar.make(snackbarAnchor, error, Snackbar.LENGTH_LONG);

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
        setContentView(R.layout.activity_my_complaints);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Complaints");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come before the first TokenRequestSender below, which is built from the callback
        // field.
        createCallback();

        snackbarAnchor = findViewById(R.id.snackbar);
        // Entries in this file have encrypted keys and encrypted values. Each read encrypts the
        // lookup key taken from nativeController.UserData and then decrypts the value it finds.
        preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // The list is replaced before any adapter exists, so the adapter created later wraps this
        // instance.
        complaints=new ArrayList<>();

        try {
            // Checking contains first means a missing entry leaves userId empty. A cipher failure
            // also leaves it as the initial empty string.
            if (preferences.contains(cipher.encryptToHexBase64(nativeController.UserData(3)))) {
                userId = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(3)), ""));
            } else {
                userId = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        noDataText=(TextView)findViewById(R.id.txtNoData);

        // Not cancelable, so the user waits for the first page. The callback dismisses it on
        // success or on error.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("device_id", Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));
        // offset is still 0 at this point, so this asks for the first page.
        map.put("offset", Integer.toString(offset));
        map.put("user_id", userId.trim());
        map.put("limit", "50");
        try {
            map.put("district_code", cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
        } catch (Exception e) {

        }


        // The callback uses recyclerView, so handling its reply depends on the setup below having
        // run.
        request = new TokenRequestSender(callback, MyComplaintsActivity.this);
        try {
            request.postToken(nativeController.Getvalue(11) + "getMyComplaints.php", cipher.encryptToHexBase64(new JSONObject(map).toString()), "1");
        } catch (Exception e) {

        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A one-column grid, so rows stack vertically. The paging listener below reads the scroll
        // position through it.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // Uses the click listener types declared in HomeActivity to turn taps on rows into
        // positions.
        recyclerView.addOnItemTouchListener(new HomeActivity.RecyclerItemClickListener(getApplicationContext(), recyclerView,  new HomeActivity.ItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View view, int position) {
                // Opens the detail screen for the tapped row. It passes the row's feedback id, the
                // current user id, and "personal" as the viewCfrom value.
                Intent intent = new Intent(getApplicationContext(), ManageOpenForumActivity.class);
                intent.putExtra("feedid", complaints.get(position).getFeedId());
                intent.putExtra("userid", userId);
                intent.putExtra("viewCfrom", "personal");
                complaints.get(position).getStatus();
                // Supplies the custom enter and exit animations for the transition.
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(MyComplaintsActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(intent, bndlanimation);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // onLoadMore fires when scrolling nears the end. Each call asks for the next 50 rows
        // starting at offset, as long as totalCount and offset differ.
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (!totalCount.equals(offset)) {


                    Integer.toString(offset);

                    progressDialog = new ProgressDialog(MyComplaintsActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    Map<String, String> map = new HashMap<>();
                    map.put("device_id", Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    map.put("offset", Integer.toString(offset));
                    map.put("user_id", userId.trim());
                    map.put("limit", "50");
                    try {
                        map.put("district_code", cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                    } catch (Exception e) {

                    }


                    request = new TokenRequestSender(callback, MyComplaintsActivity.this);
                    try {
                        request.postToken(nativeController.Getvalue(11) + "getMyComplaints.php", cipher.encryptToHexBase64(new JSONObject(map).toString()), "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_complaints, menu);
        // Returning true shows the menu. Its action_settings item is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // The activity registers itself as a watcher only on the message box. The post button is
        // enabled only while that box holds at least one character.
        if (messageInput.getText().length() == 0) {
            postButton.setEnabled(false);
            postButton.setTextColor(Color.parseColor("#FFCCF4A1"));
        } else {
            postButton.setEnabled(true);
            postButton.setTextColor(Color.parseColor("#548b2e"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            try {
                // Only a stored "y" under this key opens the post dialog. Any other value, or no
                // value, sends the user to RegistrationActivity instead.
                if (preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(2)), "").equals("y")) {
                    dialog = new Dialog(this);
                    dialog.setContentView(R.layout.custom_dialogue3);
                    // Back presses and outside taps do not close it. Only the cancel text or a
                    // successful post dismisses it.
                    dialog.setCancelable(false);

                    postButton = (TextView) dialog.findViewById(R.id.tv_post);
                    messageInput = (EditText) dialog.findViewById(R.id.ed_text);
                    messageInput.addTextChangedListener(this);
                    // Starts disabled because the box is empty. afterTextChanged keeps the button
                    // state in step from then on.
                    postButton.setEnabled(false);
                    postButton.setTextColor(Color.parseColor("#FFCCF4A1"));
                    TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
                    String userid="";

                    try {
                        String image = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(7)), ""));
                        userid = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(3)), ""));
                        String name = cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(4)), ""));
                        TextView v = (TextView)dialog.findViewById(R.id.tv_name);
                        v.setText(name);
                        String picpath;
                        // A stored value of "no image" means there is no picture to load.
                        // Otherwise the path is appended to the same base address used for
                        // requests and loaded into the round view with Picasso.
                        if (!image.trim().equals("no image")) {
                            picpath = nativeController.Getvalue(11) + image;

                            CircleImageView imageView = (CircleImageView) dialog.findViewById(R.id.image);
                            Picasso.with(this).load(picpath).into(imageView);

                        }
                    } catch (Exception ex) {
                        // If any preference read fails, the dialog still opens, possibly without
                        // the name or picture, and userid may stay empty.
                        ex.printStackTrace();
                    }

                    // A final copy is needed because userid is reassigned above and so cannot be
                    // captured by the click listener.
                    final String userIdCopy=userid;

                    postButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            progressDialog = new ProgressDialog(MyComplaintsActivity.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            String feedback = messageInput.getText().toString();
                            // The message is sent as Base64 of its UTF-8 bytes, the same form the
                            // list branch decodes from remarks.
                            String encodedFeedback = Base64.encodeToString(feedback.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                            Map<String, String> map = new HashMap<>();
                            map.put("device_id", Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            map.put("user_id", userIdCopy.trim());
                            map.put("open_forum_message", encodedFeedback);
                            map.put("state_code", "32");
                            try {
                                map.put("district_code", cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
                            } catch (Exception e) {

                            }


                            request = new TokenRequestSender(callback, MyComplaintsActivity.this);
                            try {
                                // Tagged "2" rather than "1", which sends the reply to the
                                // callback's save branch; that branch then reloads the list.
                                request.postToken(nativeController.Getvalue(11) + "saveFeedBack.php", cipher.encryptToHexBase64(new JSONObject(map).toString()), "2");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    // Without the "y" flag, the menu item opens registration using the same
                    // transition animations.
                    Intent intent = new Intent(this, RegistrationActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                    startActivity(intent, bndlanimation);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        else if(id==android.R.id.home){
            // The toolbar's up arrow closes this screen.
            finish();
        }

        // Reached for every item, so the superclass still sees each selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs when the activity returns from being stopped, for example after the detail screen
        // it opened. The list is fetched again from offset 0, so the callback clears and refills
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        offset = 0;

        Map<String, String> map = new HashMap<>();
        map.put("device_id", Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));
        map.put("offset", Integer.toString(offset));
        map.put("user_id", userId.trim());
        map.put("limit", "50");
        try {
            map.put("district_code", cipher.decrypt(preferences.getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
        } catch (Exception e) {

        }


        request = new TokenRequestSender(callback, MyComplaintsActivity.this);
        try {
            request.postToken(nativeController.Getvalue(11) + "getMyComplaints.php", cipher.encryptToHexBase64(new JSONObject(map).toString()), "1");
        } catch (Exception e) {

        }
        // The view and its layout manager are looked up and set again. The adapter stays attached
        // and is refreshed by the callback.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A new layout manager is created here; the scroll listener added in onCreate reads the
        // list's current one.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
    }

}
