/*
 * Shows the offices of one office type, taken from the launching intent, as a searchable list and
 * opens a detail screen for the tapped office. onCreate sends an encrypted request built from the
 * stored district code, the device id and the type id, and the callback decrypts the reply and
 * fills offices with entries whose type_id matches. afterTextChanged rebuilds filteredOffices on
 * every edit and swaps in a new SubOfficeAdapter. The click handler reads from whichever list is
 * active, so it depends on filteredOffices being empty exactly when no filter is applied.
 */
package org.selteza.entejilla.Activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SubOfficeAdapter;
import app.event.model.Office;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class SubOfficeActivity extends AppCompatActivity implements TextWatcher {
    protected LinearLayoutManager layoutManager;
    String officeTypeId,officeTypeName;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    TokenRequestSender apiRequest;
    public RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    ResponseListener callback = null;
    EditText searchEditText;
    View searchIcon,closeIcon;
    AesPkcs5Cipher cryptoHelper = new AesPkcs5Cipher();
    NativeController nativeController = new NativeController();
    /**
     * Full result set for this office type, filled once by the response callback and never cleared
     * here.
     */
    ArrayList<Office> offices;
    /**
     * Offices matching the current search text; an empty list means "no filter active", which the
     * item click handler relies on to decide which list positions refer to.
     */
    ArrayList<Office> filteredOffices;
    TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_office);
        // The launching intent must supply "id" and "name" extras; with no extras at all, bundle
        // is null and onCreate throws before the layout is usable.
        Bundle bundle = getIntent().getExtras();
        officeTypeId  = bundle.getString("id");
        officeTypeName  = bundle.getString("name");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(officeTypeName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Must run before TokenRequestSender is constructed below, because the sender is given the
        // callback field and would otherwise receive null.
        initCallback();
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        progressDialog = new ProgressDialog(SubOfficeActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled by the user, so it is only closed by the response
        // callback, the error callback or the catch block below.
        progressDialog.show();

        Map<String, String> map = new HashMap<>();
        try {
            // The preference key is itself the encrypted form of UserData(1); the stored value is
            // decrypted and trimmed before being sent, and a missing preference passes an empty
            // string to decrypt.
            map.put("district_code", cryptoHelper.decrypt(prefs.getString(cryptoHelper.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
            map.put("mobile", "");
            map.put("type_id", officeTypeId);
            map.put("deviceid", deviceId.trim());
            apiRequest = new TokenRequestSender(callback, SubOfficeActivity.this);
            // The whole parameter map is serialised to JSON and encrypted as one string; the
            // callback only acts on the method id "1" passed here.
            apiRequest.postToken(nativeController.Getvalue(11) + "getOfficeList.php", cryptoHelper.encryptToHexBase64(new JSONObject(map).toString()), "1");
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
        searchIcon = findViewById(R.id.img_search);
        closeIcon = findViewById(R.id.img_close);

        searchEditText = (EditText) findViewById(R.id.ed_office);
        noDataText = (TextView) findViewById(R.id.text_nodata);
        searchEditText.addTextChangedListener(this);
        offices = new ArrayList<>();
        filteredOffices = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setHasFixedSize(true);
        // Clearing the text here fires afterTextChanged, which restores the full list, so this
        // handler only needs to swap the icons.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEditText.setText("");
            }
        });

        // A grid with a span count of 1 lays the offices out as a single column.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new HomeActivity.RecyclerItemClickListener(getApplicationContext(), recyclerView, new HomeActivity.ItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), OfficeViewActivity.class);
                Office office;
                // Positions refer to the filtered list while a filter is active: if the filter
                // matched offices 3 and 7, tapping position 1 opens office 7. When a filter
                // matches nothing the list is hidden, so the empty case here only arises with no
                // filter.
                if(filteredOffices.size() == 0) {
                    office = offices.get(position);
                }else {
                    office = filteredOffices.get(position);
                }
                // Passing an Office as an extra compiles only because Office is Serializable or
                // Parcelable; OfficeViewActivity reads it back under the key "office".
                intent.putExtra("office", office);
                intent.putExtra("name", officeTypeName);
                Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(intent,bundle);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
     */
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
     * Builds the listener handed to TokenRequestSender; only responses tagged "1", the office list
     * request, are handled.
     */
    void initCallback() {
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String responseBody, String method_id) {

                try {
                    if (method_id.equals("1")) {

                        progressDialog.dismiss();
                        JSONObject jsonRootObject = null;
                        // The body is decrypted before parsing, and the list is only built when
                        // the decrypted JSON has a Status string equal to "true".
                        jsonRootObject = new JSONObject(cryptoHelper.decrypt(responseBody));
                        String values = cryptoHelper.decrypt(responseBody);
                        if (jsonRootObject.getString("Status").equals("true")) {
                            JSONArray jsonArray = jsonRootObject.getJSONArray("Description");
                            String size = Integer.toString(jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Only the first element of Description is read; further elements
                                // are skipped.
                                if (i == 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    JSONArray officeArray = jsonObject.getJSONArray("office_details_array");
                                    jsonObject.toString();
                                    for (int j = 0; j < officeArray.length(); j++) {
                                        JSONObject officeObject = officeArray.getJSONObject(j);
                                       String str = officeObject.toString();
                                       // Entries of other types are dropped: with officeTypeId
                                       // "4", an entry whose type_id is " 4 " is kept after
                                       // trimming and one with "5" is ignored.
                                       if(officeObject.getString("type_id").trim().equals(officeTypeId)){
                                           str = officeObject.toString();
                                           String officeName = officeObject.getString("office_name").trim();
                                           String typeId = officeObject.getString("type_id").trim();
                                           String officeId = officeObject.getString("office_id").trim();
                                           String address = officeObject.getString("address").trim();
                                           String phone = officeObject.getString("phone").trim();
                                           String mobile  = officeObject.getString("mobile").trim();
                                           String email  = officeObject.getString("email").trim();
                                           String services  = officeObject.getString("services").trim();
                                           String locationUrls  = officeObject.getString("location_urls").trim();
                                           String latitude  = officeObject.getString("latitude").trim();
                                           String longitude  = officeObject.getString("longitude").trim();
                                           String headName  = officeObject.getString("name_of_head").trim();
                                           String headDesignation  = officeObject.getString("head_designation").trim();
                                           String pioName  = officeObject.getString("pio_name").trim();
                                           String pioDesignation  = officeObject.getString("pio_designation").trim();
                                           String pioContact  = officeObject.getString("pio_contact").trim();
                                           String apioName  = officeObject.getString("apio_name").trim();
                                           String apioDesignation = officeObject.getString("apio_designation").trim();
                                           String apioContact  = officeObject.getString("apio_contact").trim();
                                           String appeletName = officeObject.getString("appellete_authority_name").trim();
                                           String appeletDesignation = officeObject.getString("appellete_authority_designation").trim();
                                           String appeletContact  = officeObject.getString("appellete_authority_contact").trim();
                                           String websiteUrl  = officeObject.getString("website_url").trim();
                                           String imageUrl  = officeObject.getString("image_url").trim();
                                          // The constructor takes imageUrl before websiteUrl, the
                                          // reverse of the order the fields are read above, so
                                          // keep this argument order when editing.
                                          Office office = new Office(officeId, typeId,officeName,address,phone,mobile,email,services,locationUrls,latitude,longitude,headName,headDesignation,pioName,pioDesignation,pioContact,apioName,apioDesignation,apioContact,appeletName,appeletDesignation,appeletContact,imageUrl,websiteUrl);
                                          offices.add(office);
                                       }
                                    }
                                }
                            }
                            // The adapter is created once, after the loop, over the complete
                            // offices list.
                            adapter = new SubOfficeAdapter(offices,SubOfficeActivity.this);
                            recyclerView.setAdapter(adapter);
                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String responseBody, String method_id) {

                // A failed request only closes the dialog, leaving an empty screen with no
                // message.
                if (method_id.equals("1")) {
                    progressDialog.dismiss();
                }
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit, including the programmatic clear from the close icon, and replaces
     * the adapter each time rather than filtering in place.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if( searchEditText.getText().length() != 0){
            closeIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            filteredOffices = new ArrayList<>();
            // The pattern is case-insensitive (?i) and lets .* cross line breaks (?s), so typing
            // "post" matches "Head POST Office" even when the search text spans several lines.
            for(int i = 0 ; i< offices.size(); i++){
                // the typed text is quoted so that regex characters are matched literally
                if(offices.get(i).getSearchText().matches("(?si:.*"+Pattern.quote(searchEditText.getText().toString())+".*)")){
                    filteredOffices.add(offices.get(i));
                }
            }
            // When nothing matches, the method returns before setAdapter, so the previous adapter
            // stays attached but hidden behind the no-data text.
            if(filteredOffices.size() == 0){
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                return;
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                adapter = new SubOfficeAdapter(filteredOffices, this);
            }
        }else{
            closeIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // Resetting to an empty list marks the filter as inactive, so item clicks go back to
            // indexing offices.
            filteredOffices = new ArrayList<>();
            adapter = new SubOfficeAdapter(offices, this);
        }
        recyclerView.setAdapter(adapter);
    }
}
