/*
 * Lists the people in one category chosen on the main screen, grouped under headings. onCreate
 * reads the category id and name from the intent, sets up a one-column recycler and calls
 * loadPersonalDetails, which posts an encrypted token through the app-wide request queue. The
 * decrypted reply is turned into two parallel lists, subCategoryNames and personGroups, where
 * group i is shown under name i, and both go to SubCategoryAdapter with "t" or "f" depending on
 * the reply's Has_subcategory flag. Errors in the reply are only printed, while network errors
 * show a toast.
 */
package org.selteza.entejilla.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapters.SubCategoryAdapter;
import app.event.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesNoPaddingCipher;
import org.selteza.entejilla.Support.AppController;
import org.selteza.entejilla.Support.NativeController;

public class SarkarDiarySubActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    TextView descriptionView;

    /**
     * Heading for each group, kept at the same index as its members in personGroups.
     */
    ArrayList<String> subCategoryNames = new ArrayList<>();
    /**
     * The group being filled while parsing; replaced with a new list for each group.
     */
    ArrayList<Member> persons = new ArrayList<>();
    /**
     * One member list per heading; its length always equals that of subCategoryNames after a
     * parse.
     */
    ArrayList<ArrayList<Member>> personGroups = new ArrayList<>();

    RecyclerView.Adapter adapter;

    /**
     * Sent to the server as cat_id, so the reply holds only this category's people.
     */
    String categoryId = "";
    /**
     * Shown in the description header, but only when the reply has subcategories.
     */
    String categoryName = "";

    ProgressDialog loadingDialog;
    NativeController nativeController = new NativeController();
    AesNoPaddingCipher cryptoHelper = new AesNoPaddingCipher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sarkar_diary_sub);

        descriptionView = findViewById(R.id.description);

        // getExtras returns null when the intent carries no extras; the main screen always sets
        // both "id" and "name".
        categoryId = getIntent().getExtras().getString("id");
        categoryName = getIntent().getExtras().getString("name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A one-column grid gives a plain vertical list of groups.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);


        try {
            // Exceptions thrown while building the request are ignored, leaving an empty list on
            // screen.
            loadPersonalDetails();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_demmy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the credentials and category id as an encrypted hex token, then decrypts the reply and
     * fills the group lists. Both listeners dismiss the loading dialog.
     */
    void loadPersonalDetails() throws Exception {

        loadingDialog = new ProgressDialog(SarkarDiarySubActivity.this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        String url = nativeController.Getvalue(12) + "getPersonalDetails.php";

        Map<String, String> payload = new HashMap<String, String>();
        payload.put("user_name", nativeController.Getvalue(13));
        payload.put("password", nativeController.Getvalue(14));
        // Unlike the category request, this payload adds cat_id so the server can filter by
        // category.
        payload.put("cat_id", categoryId);


        String jsonString = new JSONObject(payload).toString();
        final String token = cryptoHelper.encryptToHex(jsonString);


        Request<String> strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                String a = response.toString();

                // Dismissed before parsing so a bad reply cannot leave the dialog open.
                loadingDialog.dismiss();
                try {

                    JSONObject jsonObj = new JSONObject(cryptoHelper.decrypt(response));

                    // Any status other than "true" leaves the list empty and shows no message.
                    if (jsonObj.getString("Status").equals("true")) {

                        // New lists on each load, so a repeated load never appends to earlier
                        // results.
                        subCategoryNames = new ArrayList<>();
                        personGroups = new ArrayList<>();

                        // The flag decides which key names each group, sub_cat_name here and
                        // cat_name below, whether the header is shown, and whether "t" or "f" goes
                        // to the adapter.
                        if (jsonObj.getString("Has_subcategory").equals("true")) {

                            descriptionView.setVisibility(View.VISIBLE);
                            descriptionView.setText(categoryName);

                            JSONArray persArray = jsonObj.getJSONArray("Description");
                            for (int i = 0; i < persArray.length(); i++) {
                                JSONObject jsonObject = persArray.getJSONObject(i);
                                String subCategoryName = jsonObject.getString("sub_cat_name").trim();
                                JSONArray subPersArray = jsonObject.getJSONArray("details");
                                // A fresh list per group; reusing one list would leave every group
                                // holding the same members.
                                persons = new ArrayList<>();
                                for (int j = 0; j < subPersArray.length(); j++) {
                                    JSONObject subObject = subPersArray.getJSONObject(j);

                                    // Initialize an empty string to store concatenated working area names
                                    String concatenatedWorkingAreas = "";
                                    // Check if "has_working_area" is true
                                    if (subObject.getString("has_working_area").equals("true")) {
                                        JSONArray workingAreasArray = subObject.getJSONArray("working_areas");
                                        // Builds a readable string: areas "North" and "East" give
                                        // "North, East."; a single "North" gives "North."; an
                                        // empty array leaves "".
                                        for (int k = 0; k < workingAreasArray.length(); k++) {
                                            JSONObject workingAreaObject = workingAreasArray.getJSONObject(k);
                                            String workingAreaName = workingAreaObject.getString("working_area_name");

                                            // Append the current working area name to the string with a comma or dot
                                            if (k == workingAreasArray.length() - 1) {
                                                // If it's the last element, append a dot
                                                concatenatedWorkingAreas += workingAreaName + ".";
                                            } else {
                                                // Otherwise, append a comma
                                                concatenatedWorkingAreas += workingAreaName + ", ";
                                            }
                                        }
                                    } else {
                                        // No working areas: leave it empty
                                        concatenatedWorkingAreas = "";
                                    }

                                    String name = subObject.getString("name").trim();
                                    String officeNumber = subObject.getString("office_number").trim();
                                    String designation = subObject.getString("designation").trim();
                                    String pId = subObject.getString("p_id").trim();
                                    String address = subObject.getString("address").trim();
                                    String email = subObject.getString("email").trim();
                                    String residenceNumber = subObject.getString("residence_number").trim();
                                    String mobile = subObject.getString("mobile").trim();
                                    String fax = subObject.getString("fax").trim();
                                    String website = subObject.getString("website").trim();
                                    String epabx = subObject.getString("epabx").trim();

                                    // The argument order differs from the read order: office
                                    // number comes after email, and epabx before residence number.
                                    Member member = new Member(pId, name, designation, address, email, officeNumber, epabx, residenceNumber, mobile, fax, website, concatenatedWorkingAreas);

                                    persons.add(member);
                                }

                                // Added only after the inner loop ends, so each group is complete
                                // before it is stored.
                                personGroups.add(persons);
                                subCategoryNames.add(subCategoryName);

                            }
                            adapter = new SubCategoryAdapter(subCategoryNames, personGroups, "t", SarkarDiarySubActivity.this);
                            recyclerView.setAdapter(adapter);
                        } else {

                            // Same shape as the branch above, but each group is named by cat_name
                            // and no header is shown.
                            JSONArray persArray = jsonObj.getJSONArray("Description");

                            for (int i = 0; i < persArray.length(); i++) {
                                JSONObject jsonObject = persArray.getJSONObject(i);
                                String subCategoryName = jsonObject.getString("cat_name").trim();
                                JSONArray subPersArray = jsonObject.getJSONArray("details");

                                persons = new ArrayList<>();

                                for (int j = 0; j < subPersArray.length(); j++) {
                                    JSONObject subObject = subPersArray.getJSONObject(j);
                                    // workingAreaName is overwritten on each pass; only
                                    // workingAreas accumulates the text.
                                    String workingAreas="", workingAreaName = "";

                                    // Same joining rule as above: the last name ends with a dot,
                                    // and each earlier one ends with a comma and a space.
                                    if (subObject.getString("has_working_area").equals("true")) {
                                        JSONArray workingAreasArray = subObject.getJSONArray("working_areas");
                                        for (int k = 0; k < workingAreasArray.length(); k++) {
                                            JSONObject workingAreaObject = workingAreasArray.getJSONObject(k);
                                            workingAreaName = workingAreaObject.getString("working_area_name");

                                            if (k == workingAreasArray.length() - 1) {
                                                // If it's the last element, append a dot
                                                workingAreas += workingAreaName + ".";
                                            } else {
                                                // Otherwise, append a comma
                                                workingAreas += workingAreaName + ", ";
                                            }
                                        }
                                    }



                                    String name = subObject.getString("name").trim();
                                    String officeNumber = subObject.getString("office_number").trim();
                                    String designation = subObject.getString("designation").trim();
                                    String pId = subObject.getString("p_id").trim();
                                    String address = subObject.getString("address").trim();
                                    String email = subObject.getString("email").trim();
                                    String residenceNumber = subObject.getString("residence_number").trim();
                                    String mobile = subObject.getString("mobile").trim();
                                    String fax = subObject.getString("fax").trim();
                                    String website = subObject.getString("website").trim();
                                    String epabx = subObject.getString("epabx").trim();

                                    // Same argument order as in the subcategory branch.
                                    Member member = new Member(pId, name, designation, address, email, officeNumber, epabx, residenceNumber, mobile, fax, website, workingAreas);
                                    persons.add(member);
                                }

                                personGroups.add(persons);
                                subCategoryNames.add(subCategoryName);

                            }

                            // "f" is passed where the subcategory branch passes "t"; the lists
                            // have the same shape in both branches.
                            adapter = new SubCategoryAdapter(subCategoryNames, personGroups, "f", SarkarDiarySubActivity.this);
                            recyclerView.setAdapter(adapter);

                        }
                    }

                }catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure, such as decryption, is only printed; unlike the main
                    // screen, no toast is shown.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();

                String message = null;
                // A missing connection gets its own message, and every other Volley error gets the
                // generic one.
                if (error instanceof NoConnectionError) {
                    message = "No internet Access, Check your internet connection.";
                } else {
                    message = "No Result. Check your details and try again";
                }

                Toast.makeText(SarkarDiarySubActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing the encrypted token as a POST parameter
             */
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form-encoded POST body; the token is the only field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);

                return params;
            }

        };

        // Caching is off, so reopening a category always asks the server again.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }
}
