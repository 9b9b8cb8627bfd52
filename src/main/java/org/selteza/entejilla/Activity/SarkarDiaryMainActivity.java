/*
 * Shows the top level of a directory as a grid or list of categories loaded from a server, with a
 * search box for people and buttons to other screens. onCreate wires the navigation buttons,
 * builds a Volley queue over sockets from SslSocketFactoryProvider, sets up the recycler and
 * search views, then calls loadCategories. loadCategories posts an encrypted token and, on a good
 * reply, replaces the categories list and its adapter; the item touch listener reads that same
 * list by position to open the sub screen with the matching id and name. The text watcher, the
 * close icon and the suggestion click share the static search fields and the static progress bar.
 */
package org.selteza.entejilla.Activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.event.core.adapters.CategoryAdapter;
import app.adapters.SearchSuggestionAdapter;
import app.adapters.SubCategoryAdapter;
import app.event.core.model.Category;
import app.event.model.Member;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesNoPaddingCipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.SslSocketFactoryProvider;

public class SarkarDiaryMainActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Backs the category adapter and is read by position in the item click listener. A successful
     * load replaces this list with a new one rather than clearing it, and then builds a new
     * adapter over it.
     */
    ArrayList<Category> categories = new ArrayList<>();

    /**
     * "G" means a three-column grid and "L" a one-column list; the value is passed into every
     * CategoryAdapter built here, so a reload keeps the layout the user chose.
     */
    String layoutMode = "G";

    private RecyclerView recyclerView;

    LinearLayout collectorsDeskButton;

    LinearLayout homeButton;
    LinearLayout openForumButton;
    /**
     * Encrypts the request payload and decrypts the server reply in loadCategories.
     */
    AesNoPaddingCipher cryptoHelper = new AesNoPaddingCipher();
    SslSocketFactoryProvider sslHelper = new SslSocketFactoryProvider();
    LinearLayout searchLayout;
    AutoCompleteTextView searchInput;
    View searchIconView;
    View closeIconView;

    RecyclerView.Adapter categoryAdapter;

    protected LinearLayoutManager layoutManager;

    ProgressDialog loadingDialog;
    NativeController nativeController = new NativeController();

    /**
     * Static and never assigned in this class; a suggestion click indexes it with the dropdown
     * position, so it must hold the members in the same order as the suggestions shown.
     */
    public static List<Member> persons;

    /**
     * Static reference to this screen's progress bar: shown while the search box has text, hidden
     * when it is emptied or a suggestion is picked.
     */
    public static ProgressBar progressBar;
    /**
     * Set to 1 when a suggestion is picked or the close icon clears the search. Static, so the
     * value outlives this activity instance.
     */
    public static int searchSelectionFlag=0;
    /**
     * 1 while the search box has text, 0 once it is emptied, a suggestion is picked, or the search
     * bar is closed.
     */
    public static int searchActive = 0;

    /**
     * Built in onCreate with the custom socket factory; loadCategories sends its request through
     * this queue.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sarkar_diary_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sarkar Diary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        homeButton=findViewById(R.id.ln_home);
        collectorsDeskButton=findViewById(R.id.ln_btn_col_desk);
        openForumButton=findViewById(R.id.ln_btn_gr_to_dc);
        LinearLayout btnOpenSarkarDiary = findViewById(R.id.ln_btn_sd);


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Home closes this screen and returns to whatever is beneath it on the back stack.
                finish();
            }
        });

        collectorsDeskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(SarkarDiaryMainActivity.this, CollectorsDeskActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                // The next screen opens with the custom enter and exit animations, and finishing
                // this one right after leaves only the destination on the back stack.
                startActivity(i, bndlanimation);
                finish();
            }
        });

        openForumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SarkarDiaryMainActivity.this, OpenForumActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(i, bndlanimation);
                finish();
            }
        });



        try {
            // HurlStack is given no URL rewriter and the socket factory from
            // SslSocketFactoryProvider, so every request on this queue uses those sockets. Any of
            // the five checked exceptions is only printed, and requestQueue then stays null.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, sslHelper.createSocketFactory(this)));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        searchLayout = findViewById(R.id.l_search);
        searchIconView =  findViewById(R.id.img_search);
        closeIconView = findViewById(R.id.img_close);
        searchInput = findViewById(R.id.ac_input);
        progressBar = findViewById(R.id.progressBar2);


        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Starts as a three-column grid, matching the initial layoutMode of "G".
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // Clicks come through a touch listener rather than the adapter; position is the adapter
        // position, used directly as the index into categories.
        recyclerView.addOnItemTouchListener(new SubCategoryAdapter.RecyclerItemClickListener(getApplicationContext(), recyclerView, new SubCategoryAdapter.OnRecyclerClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View view, int position) {
                Integer.toString(position);


                Intent i = new Intent(SarkarDiaryMainActivity.this, SarkarDiarySubActivity.class);
                // The sub screen reads these two extras under the keys "id" and "name".
                i.putExtra("id", categories.get(position).getCatId());
                i.putExtra("name", categories.get(position).getCatName());
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                // Unlike the navigation buttons, this screen is not finished, so back returns to
                // the category grid.
                startActivity(i, bndlanimation);


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        }));

        // This activity is its own TextWatcher; only afterTextChanged does work.
        searchInput.addTextChangedListener(this);

        final SearchSuggestionAdapter searchAdapter = new SearchSuggestionAdapter(this, R.layout.simple_list_view, searchInput.getText().toString(), searchInput);
        searchInput.setAdapter(searchAdapter);

        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedName = (String)parent.getItemAtPosition(position);
                progressBar.setVisibility(View.GONE);
                searchSelectionFlag = 1;
                searchActive = 0;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                // The member is picked by dropdown position from the static persons list, not by
                // the selected text.
                Member member = persons.get(position);

                Intent i = new Intent(getApplicationContext(), SarkarProfileActivity.class);
                // The whole Member goes into the intent as an extra for the profile screen.
                i.putExtra("person", member);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                startActivity(i, bndlanimation);


            }
        });

        closeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeIconView.setVisibility(View.GONE);
                searchIconView.setVisibility(View.VISIBLE);
                // Clearing the text also fires afterTextChanged, which hides the progress bar and
                // sets searchActive to 0.
                searchInput.setText("");
                searchSelectionFlag = 1;
                searchActive = 0;
            }
        });

        try {
            // Any exception thrown while building the request is dropped here, so the screen still
            // opens with an empty grid.
            loadCategories();
        } catch (Exception e) {
        }



    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {



    }

    @Override
    public void afterTextChanged(Editable s) {


        // Non-empty text swaps the search icon for the close icon and shows the progress bar;
        // empty text reverses both.
        if(searchInput.getText().length() != 0){

            closeIconView.setVisibility(View.VISIBLE);
            searchIconView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            searchActive = 1;
            String temp = Integer.toString(searchActive);

        }else {
            closeIconView.setVisibility(View.GONE);
            searchIconView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            searchActive = 0;

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow in the toolbar closes this screen; the call then still falls through to
        // super.
        if (id == android.R.id.home) {
            finish();
        }else if (id == R.id.action_grid) {

            // The title names the mode a tap would switch to, so list mode shows Grid. The
            // adapter is rebuilt because layoutMode is fixed at construction.
            if(layoutMode.equals("G")){
                layoutMode = "L";

                item.setTitle("Grid");

                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setHasFixedSize(true);
                // A one-column grid serves as the list layout.
                layoutManager = new GridLayoutManager(getApplicationContext(), 1);
                recyclerView.setLayoutManager(layoutManager);
                categoryAdapter = new CategoryAdapter(categories, layoutMode, this);
                recyclerView.setAdapter(categoryAdapter);
            }else {
                layoutMode = "G";
                item.setTitle("List");
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setHasFixedSize(true);
                layoutManager = new GridLayoutManager(getApplicationContext(), 3);
                recyclerView.setLayoutManager(layoutManager);
                categoryAdapter = new CategoryAdapter(categories, layoutMode, this);
                recyclerView.setAdapter(categoryAdapter);
            }
            // The grid toggle consumes the event, while the search and home branches fall through
            // to super.
            return true;

        }else if(id == R.id.action_search){
            // The search bar's visibility doubles as its open or closed state, so the same menu
            // item opens and closes it.
            if(searchLayout.getVisibility()==View.GONE){

                item.setTitle("Close");

                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

                searchLayout.setVisibility(View.VISIBLE);
                searchLayout.startAnimation(slideUp);
                // Focus is requested before showing the keyboard, since showSoftInput applies to
                // the focused view.
                searchInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);

            }else {
                searchActive = 0;

                item.setTitle("Search");

                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_cloud1a);
                // Fill-after holds the closing animation's end state until the delayed runnable
                // below sets the bar to GONE 300 ms later.
                slideUp.setFillAfter(true);
                searchLayout.startAnimation(slideUp);
                // Emptying the box fires afterTextChanged, resetting the icons and hiding the
                // progress bar.
                searchInput.setText("");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchLayout.setVisibility(View.GONE);
                    }
                }, 300);

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);


            }


        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable loading dialog, then builds JSON of a user name and password taken
     * from NativeController, encrypts it to hex and posts it as the single form field "token".
     * Both response listeners dismiss the dialog. Runs once from onCreate.
     */
    void loadCategories() throws Exception {

        loadingDialog = new ProgressDialog(SarkarDiaryMainActivity.this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // The base URL and both credentials come from NativeController by index.
        String url = nativeController.Getvalue(12) + "getCategories.php";
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("user_name", nativeController.Getvalue(13));
        payload.put("password", nativeController.Getvalue(14));

        String jsonObject = new JSONObject(payload).toString();
        String jsonString = new JSONObject(payload).toString();
        // The token is final because the anonymous request subclass reads it later in getParams.
        final String token = cryptoHelper.encryptToHex(jsonString);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before parsing so the dialog closes even when decryption or parsing
                // fails.
                loadingDialog.dismiss();

                try {
                    String res = response.toString();

                    // The whole reply body is ciphertext; it must decrypt to a JSON object, or the
                    // catch below shows the failure message.
                    JSONObject json = new JSONObject(cryptoHelper.decrypt(response));

                    String a = json.toString();

                    // Only a "Status" string equal to "true" rebuilds the list. Any other status
                    // leaves the previous grid as it was; a parse exception also shows the failure
                    // message.
                    if (json.getString("Status").equals("true")) {

                        categories = new ArrayList<>();
                        // Every element needs the keys cat_id, "3", cat_name and has_sub_category;
                        // a missing key throws, ends the loop and shows the failure message.
                        JSONArray categoryArray = json.getJSONArray("Description");
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject jsonObject = categoryArray.getJSONObject(i);

                            String catId = jsonObject.getString("cat_id").trim();
                            String cat3 = jsonObject.getString("3").trim();
                            String catName = jsonObject.getString("cat_name").trim();
                            String hasSubCategory = jsonObject.getString("has_sub_category").trim();

                            Category category = new Category(catId, catName, hasSubCategory, cat3);

                            categories.add(category);

                        }
                        // A new adapter is built with the current layoutMode, so a reload keeps
                        // whichever layout the user chose.
                        categoryAdapter = new CategoryAdapter(categories, layoutMode, SarkarDiaryMainActivity.this);
                        recyclerView.setAdapter(categoryAdapter);
                    }


                } catch (Exception e) {
                    Toast.makeText(SarkarDiaryMainActivity.this, "No Result. Check your details and try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();

                String message = null;
                // Only a missing connection gets its own message; timeouts, server errors and all
                // other failures share the generic one.
                if (error instanceof NoConnectionError) {
                    message = "No internet Access, Check your internet connection.";
                } else {
                    message = "No Result. Check your details and try again";
                }

                Toast.makeText(SarkarDiaryMainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing the encrypted token as a POST parameter
             * */
            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends these parameters as the form-encoded POST body, so the token
                // is the only field the server receives.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);

                return params;
            }

        };

        // Caching is off, so every load asks the server again.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }
}
