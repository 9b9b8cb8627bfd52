/*
 * Shows a paged list of the latest reviews together with a per-rating summary, and lets the user
 * narrow the list by district, office category and rating. Every server call goes through a
 * TokenRequestSender built with the shared responseCallback and carries a tag ("1", "2" or "3"),
 * and the callback branches on that tag. onCreate sends the first "1" request, and scrolling to
 * the end sends more "1" requests from the current offset. The filter menu sends "3", its success
 * sends "2", and that success opens the filter dialog. Applying the dialog resets the paging state
 * and sends a fresh "1" request.
 */
package org.selteza.entejilla.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ReviewAdapter;
import app.event.model.Itinerary;
import app.event.model.ItineraryItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.EndlessRecyclerScrollListener;
import org.selteza.entejilla.Support.TokenRequestSender;

/**
 * Paging and filter state lives in fields that the request builders and the response callback both
 * read and write, so these handlers depend on one another through the fields rather than through
 * parameters.
 */
public class LatestReviewsActivity extends AppCompatActivity {

    /**
     * Stays null until setupResponseCallback runs. Each TokenRequestSender receives this value
     * when it is constructed, so onCreate sets it up before it builds the first sender.
     */
    org.selteza.entejilla.Support.ResponseListener responseCallback = null;
    SharedPreferences preferences;
    protected LinearLayoutManager layoutManager;
    String deviceId;
    TextView filterLabel, officeCountText, reviewCountText;
    ProgressBar rating5Bar, rating4Bar, rating3Bar, rating2Bar, rating1Bar;
    TextView rating5Text, rating4Text, rating3Text, rating2Text, rating1Text;
    LinearLayout homeButton, collectorsDeskButton, forumButton;
    LinearLayout ratingLayout1, ratingLayout2, ratingLayout3, ratingLayout4, ratingLayout5;
    RecyclerView recyclerView;
    /**
     * Rebuilt by setupRecyclerView. The "1" branch of onSuccess calls notifyDataSetChanged on
     * whichever adapter this field holds at the time the reply arrives.
     */
    RecyclerView.Adapter reviewAdapter;
    /**
     * Kept in a field so setupRecyclerView can remove the previous tap listener before it adds a
     * new one. Without that, each filter apply would stack one more click handler.
     */
    RecyclerView.OnItemTouchListener tapListener;
    /**
     * Recreated each time showFilterDialog runs. The cancel and apply handlers dismiss whatever
     * dialog this field refers to.
     */
    Dialog filterDialog;
    org.selteza.entejilla.Support.TokenRequestSender requestTask;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher codec = new AesPkcs5Cipher();
    /**
     * Shared by every request. Each request stores a new dialog here, and onSuccess and onError
     * dismiss the one stored most recently.
     */
    ProgressDialog progressDialog;
    /**
     * totalReviews comes from the last "RateCount" in a reply. loadedReviews counts the reviews
     * appended since the last reset and is sent as the next offset. Paging stops once the two are
     * equal.
     */
    Integer totalReviews = 0, loadedReviews = 0;
    /**
     * The list the adapter wraps. Replies to "1" append to it, and applying a filter replaces it
     * with a new empty list.
     */
    ArrayList<Itinerary> reviews = new ArrayList<>();
    /**
     * Used as scratch storage while one review's replies are parsed, then handed to that review's
     * Itinerary.
     */
    ArrayList<ItineraryItem> replies = new ArrayList<>();
    /**
     * Parallel lists filled by the "2" reply, with a placeholder at index 0. Spinner position i
     * selects districtNames.get(i) as the label and districtCodes.get(i) as the code sent to the
     * server.
     */
    ArrayList<String> districtNames, districtCodes;
    /**
     * Holds "All Rating" followed by "1" to "5". Position i greater than 0 is sent as the rating
     * value itself.
     */
    ArrayList<String> ratingValues;
    /**
     * Parallel lists filled by the "3" reply, with a placeholder at index 0, and indexed the same
     * way as the district lists.
     */
    ArrayList<String> categoryNames, categoryCodes;
    /**
     * Values sent as sel_dist, sel_categ and sel_rate. "all" stands for no filter, and spinner
     * position 0 or the dialog's cancel button puts it back.
     */
    String selectedDistrict = "all", selectedCategory = "all", selectedRating = "all";
    /**
     * Text pieces joined into filterLabel with " > ". With the defaults it reads "All District >
     * All Category > All Rating".
     */
    String districtLabel = "All District", categoryLabel = "All Category", ratingLabel = "All Rating";

    /**
     * This builds the adapter over the reviews list as it stands at this call and attaches the
     * paging and tap listeners in place of those attached before.
     */
    void setupRecyclerView() {

        // The list sits inside a scrolling parent, so nested scrolling is turned off, and fixed
        // size lets it skip relayout when only the items change.
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setHasFixedSize(true);
        // A grid with one column, which lays out as a single vertical list. The paging listener
        // below reads its position from this same manager.
        this.layoutManager = new GridLayoutManager(LatestReviewsActivity.this.getApplicationContext(), 1);
        this.recyclerView.setLayoutManager(LatestReviewsActivity.this.layoutManager);
        // The adapter wraps the current reviews list object. Callers that replace the list must
        // call this method afterwards, as the apply handler does, or the adapter keeps showing the
        // old list.
        this.reviewAdapter = new ReviewAdapter(LatestReviewsActivity.this.reviews, LatestReviewsActivity.this);
        this.recyclerView.setAdapter(LatestReviewsActivity.this.reviewAdapter);

        // Clearing first ensures that only one paging listener is active. Otherwise each call
        // would add another listener, and each one would send its own request for the same offset.
        this.recyclerView.clearOnScrollListeners();
        this.recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(this.layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Integer.equals compares the values. Example: with RateCount 120 and pages of 50,
                // the offsets sent are 50 and then 100, and after the third reply both fields are
                // 120, so no further request is sent.
                if(!LatestReviewsActivity.this.totalReviews.equals(LatestReviewsActivity.this.loadedReviews)){
                    String logcat = Integer.toString(LatestReviewsActivity.this.loadedReviews);
                    LatestReviewsActivity.this.progressDialog = new ProgressDialog(LatestReviewsActivity.this);
                    LatestReviewsActivity.this.progressDialog.setMessage("Loading...");
                    LatestReviewsActivity.this.progressDialog.setCancelable(false);
                    LatestReviewsActivity.this.progressDialog.show();
                    // Same keys as the first request. The offset is the number of reviews already
                    // appended, so the server continues from where the list ends.
                    Map<String, String> postArray = new HashMap<String, String>();
                    postArray.put("offset", Integer.toString(LatestReviewsActivity.this.loadedReviews));
                    postArray.put("limit", "50");
                    postArray.put("sel_dist", LatestReviewsActivity.this.selectedDistrict);
                    postArray.put("sel_categ", LatestReviewsActivity.this.selectedCategory);
                    postArray.put("sel_rate", LatestReviewsActivity.this.selectedRating);
                    // A new sender for every page, built with the shared callback so the tag "1"
                    // reply appends to the list.
                    LatestReviewsActivity.this.requestTask = new org.selteza.entejilla.Support.TokenRequestSender(LatestReviewsActivity.this.responseCallback, LatestReviewsActivity.this);
                    try {
                        Map<String,String> post = new HashMap<>(postArray);
                        // The JSON body is passed through codec.encryptToHexBase64 before sending.
                        // The server address begins with nativeController.Getvalue(11). A failure
                        // here is only printed, so the progress dialog stays open.
                        LatestReviewsActivity.this.requestTask.postToken(LatestReviewsActivity.this.nativeController.Getvalue(11) + "getLatestReviewFilter_old.php", LatestReviewsActivity.this.codec.encryptToHexBase64(new JSONObject(post).toString()), "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Removing the stored listener before adding the new one keeps exactly one tap handler on
        // the list. On the first call the field is still null.
        this.recyclerView.removeOnItemTouchListener(this.tapListener);
        // The assignment inside the argument stores the new listener, so the next call to this
        // method can remove it.
        this.recyclerView.addOnItemTouchListener(this.tapListener = new HomeActivity.RecyclerItemClickListener(LatestReviewsActivity.this.getApplicationContext(), this.recyclerView, new HomeActivity.ItemClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onItemClick(View view, final int position) throws Exception {
                // The preference key is codec.encryptToHexBase64 of nativeController.UserData(13),
                // and the stored value is compared as is without decrypting. A missing entry
                // yields "", which matches neither accepted role, so no dialog opens.
                String role = LatestReviewsActivity.this.preferences.getString(LatestReviewsActivity.this.codec.encryptToHexBase64(LatestReviewsActivity.this.nativeController.UserData(13)), "");
                // The call dialog opens only when the review's consent field, after trimming, is
                // exactly "t" and the stored role is "5" or "3". Every other tap does nothing.
                if(LatestReviewsActivity.this.reviews.get(position).getConsent().trim().equals("t")) {
                    if(role.equals("5") || role.equals("3")) {

                        // A list with one entry, the reviewer's trimmed contact, so the dialog's
                        // list always shows that single number.
                        final ArrayList<String> contacts = new ArrayList<>();
                        contacts.add(LatestReviewsActivity.this.reviews.get(position).getContact().trim());

                        final Dialog dialog = new Dialog(LatestReviewsActivity.this);
                        dialog.setContentView(R.layout.custom_dialogue1);
                        dialog.setCancelable(false);

                        ListView listView = (ListView) dialog.findViewById(R.id.call_list);
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(LatestReviewsActivity.this.getApplicationContext(), android.R.layout.simple_list_item_1, android.R.id.text1, contacts);
                        listView.setAdapter(arrayAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // If CALL_PHONE is not yet granted, the permission is requested
                                // with request code 1 and no call is placed. The dialog still
                                // closes, so the user has to tap the review again after granting.
                                if (ContextCompat.checkSelfPermission(LatestReviewsActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    LatestReviewsActivity.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                                } else {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + contacts.get(0)));
                                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(LatestReviewsActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                                    LatestReviewsActivity.this.startActivity(callIntent, bndlanimation);
                                }

                                // Runs on both branches, so the dialog closes whether or not a
                                // call was started.
                                dialog.dismiss();
                            }
                        });

                        TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

    }

    /**
     * Builds the filter dialog from the district, category and rating lists. The "2" and "3"
     * replies must already have filled the district and category lists, because the adapters read
     * them directly.
     */
    void showFilterDialog(){
        LatestReviewsActivity.this.filterDialog = new Dialog(LatestReviewsActivity.this);
        LatestReviewsActivity.this.filterDialog.setContentView(R.layout.pd_custom_dialogue1);
        LatestReviewsActivity.this.filterDialog.setCancelable(false);

        // The three spinners are tied to districtNames, categoryNames and ratingValues in that
        // order. Their selection listeners write the selected* and *Label fields right away,
        // before the user presses apply.
        Spinner spinner1 = (Spinner)LatestReviewsActivity.this.filterDialog.findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(LatestReviewsActivity.this, android.R.layout.simple_spinner_item, LatestReviewsActivity.this.districtNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);

        Spinner spinner2 = (Spinner)LatestReviewsActivity.this.filterDialog.findViewById(R.id.spinner2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(LatestReviewsActivity.this, android.R.layout.simple_spinner_item, LatestReviewsActivity.this.categoryNames);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

        Spinner spinner3 = (Spinner)LatestReviewsActivity.this.filterDialog.findViewById(R.id.spinner3);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(LatestReviewsActivity.this, android.R.layout.simple_spinner_item, LatestReviewsActivity.this.ratingValues);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);

        Button applyButton = (Button)LatestReviewsActivity.this.filterDialog.findViewById(R.id.btn_apply);
        Button cancelButton = (Button)LatestReviewsActivity.this.filterDialog.findViewById(R.id.btn_cancel);

        // Android reports position 0 when the adapter is first attached, so opening the dialog
        // resets the district filter to "all" unless the user picks something else.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    LatestReviewsActivity.this.selectedDistrict = "all";
                    LatestReviewsActivity.this.districtLabel = "All District";
                } else {
                    // Example: with names ["All District","A","B"] and codes ["","X","Y"],
                    // position 2 sets selectedDistrict to "Y" and districtLabel to "B".
                    LatestReviewsActivity.this.selectedDistrict = LatestReviewsActivity.this.districtCodes.get(i);
                    LatestReviewsActivity.this.districtLabel = LatestReviewsActivity.this.districtNames.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    LatestReviewsActivity.this.selectedCategory = "all";
                    LatestReviewsActivity.this.categoryLabel = "All Category";
                } else {
                    LatestReviewsActivity.this.selectedCategory = LatestReviewsActivity.this.categoryCodes.get(i);
                    LatestReviewsActivity.this.categoryLabel = LatestReviewsActivity.this.categoryNames.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    LatestReviewsActivity.this.selectedRating = "all";
                    LatestReviewsActivity.this.ratingLabel = "All Rating";
                } else {
                    // Example: position 3 sends "3" as sel_rate and sets the label to "3 Rating".
                    // That label then hides the rating rows in the reply handler.
                    LatestReviewsActivity.this.selectedRating = LatestReviewsActivity.this.ratingValues.get(i);
                    LatestReviewsActivity.this.ratingLabel = LatestReviewsActivity.this.ratingValues.get(i) + " Rating";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Resets all three filters and labels to their defaults but sends no request. The list and
        // filterLabel keep showing the previous results until the next "1" reply.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatestReviewsActivity.this.selectedCategory = "all";
                LatestReviewsActivity.this.selectedDistrict = "all";
                LatestReviewsActivity.this.selectedRating = "all";
                LatestReviewsActivity.this.districtLabel = "All District";
                LatestReviewsActivity.this.categoryLabel = "All Category";
                LatestReviewsActivity.this.ratingLabel = "All Rating";
                LatestReviewsActivity.this.filterDialog.dismiss();
            }
        });

        // Checks that a district and a category are selected, then resets paging, rebuilds the
        // list and requests the first page with the chosen filters. The dialog is dismissed
        // whichever branch runs.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty district or category code only shows a toast, and the existing list
                // stays as it is.
                if (LatestReviewsActivity.this.selectedDistrict.equals("")) {
                    Toast.makeText(LatestReviewsActivity.this.getApplicationContext(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (LatestReviewsActivity.this.selectedCategory.equals("")) {
                    Toast.makeText(LatestReviewsActivity.this.getApplicationContext(), "Please Select Office Caregory", Toast.LENGTH_SHORT).show();
                } else {
                    // Both counters go back to zero, so the request starts at offset 0 and paging
                    // resumes from the new RateCount.
                    LatestReviewsActivity.this.loadedReviews = 0;
                    LatestReviewsActivity.this.totalReviews = 0;
                    // A new list object instead of clearing the old one. setupRecyclerView, called
                    // next, builds the adapter over this new list.
                    LatestReviewsActivity.this.reviews = new ArrayList<>();
                    LatestReviewsActivity.this.progressDialog = new ProgressDialog(LatestReviewsActivity.this);
                    LatestReviewsActivity.this.progressDialog.setMessage("Loading");
                    LatestReviewsActivity.this.progressDialog.setCancelable(false);
                    LatestReviewsActivity.this.progressDialog.show();
                    Map<String, String> postArray = new HashMap<String, String>();
                    postArray.put("sel_dist", LatestReviewsActivity.this.selectedDistrict);
                    postArray.put("sel_categ", LatestReviewsActivity.this.selectedCategory);
                    postArray.put("sel_rate", LatestReviewsActivity.this.selectedRating);
                    postArray.put("offset", Integer.toString(LatestReviewsActivity.this.loadedReviews));
                    postArray.put("limit", "50");
                    // Must follow the list replacement above, so the new adapter and paging
                    // listener exist before the reply arrives and calls notifyDataSetChanged.
                    LatestReviewsActivity.this.setupRecyclerView();
                    LatestReviewsActivity.this.requestTask = new org.selteza.entejilla.Support.TokenRequestSender(LatestReviewsActivity.this.responseCallback, LatestReviewsActivity.this);
                    try {
                        Map<String,String> post = new HashMap<>(postArray);
                        LatestReviewsActivity.this.requestTask.postToken(LatestReviewsActivity.this.nativeController.Getvalue(11) + "getLatestReviewFilter_old.php", LatestReviewsActivity.this.codec.encryptToHexBase64(new JSONObject(post).toString()), "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Outside the if/else, so the dialog also closes after a validation toast.
                LatestReviewsActivity.this.filterDialog.dismiss();
            }
        });

        LatestReviewsActivity.this.filterDialog.show();
    }

    /**
     * Builds the single listener shared by every request on this screen. onSuccess decodes the
     * reply for each tag and either updates the screen or sends the next request in the filter
     * chain, and onError decides whether a failure closes the activity.
     */
    void setupResponseCallback(){
        responseCallback = new org.selteza.entejilla.Support.ResponseListener() {
            @Override
            public void onSuccess(String result, String instance) {

                // Dismissed first for every tag. The tag "3" branch then opens a new dialog for
                // the district request it sends.
                LatestReviewsActivity.this.progressDialog.dismiss();

                // instance tells which request answered: 1 reviews, 2 districts, 3 office categories
                try {
                    // Each branch parses the JSON returned by codec.decrypt, and only a "Status"
                    // of "true" changes anything.
                    if(instance.equals("1")) {
                        JSONObject responseObject = new JSONObject(LatestReviewsActivity.this.codec.decrypt(result));
                        LatestReviewsActivity.this.codec.decrypt(result);
                        // Every bar and count is reset to zero first, so a rating missing from
                        // ResultRates shows 0 instead of the value from the previous reply.
                        if (responseObject.getString("Status").equals("true")) {
                            LatestReviewsActivity.this.rating1Bar.setProgress(0);
                            LatestReviewsActivity.this.rating1Text.setText("0");
                            LatestReviewsActivity.this.rating2Bar.setProgress(0);
                            LatestReviewsActivity.this.rating2Text.setText("0");
                            LatestReviewsActivity.this.rating3Bar.setProgress(0);
                            LatestReviewsActivity.this.rating3Text.setText("0");
                            LatestReviewsActivity.this.rating4Bar.setProgress(0);
                            LatestReviewsActivity.this.rating4Text.setText("0");
                            LatestReviewsActivity.this.rating5Bar.setProgress(0);
                            LatestReviewsActivity.this.rating5Text.setText("0");
                            // When a single rating is selected, all five rows are hidden first.
                            // The loop below shows again only the rows present in ResultRates, so
                            // typically just the chosen rating remains.
                            if(!LatestReviewsActivity.this.ratingLabel.equals("All Rating")) {
                                LatestReviewsActivity.this.ratingLayout1.setVisibility(View.GONE);
                                LatestReviewsActivity.this.ratingLayout2.setVisibility(View.GONE);
                                LatestReviewsActivity.this.ratingLayout3.setVisibility(View.GONE);
                                LatestReviewsActivity.this.ratingLayout4.setVisibility(View.GONE);
                                LatestReviewsActivity.this.ratingLayout5.setVisibility(View.GONE);
                            } else {
                                LatestReviewsActivity.this.ratingLayout1.setVisibility(View.VISIBLE);
                                LatestReviewsActivity.this.ratingLayout2.setVisibility(View.VISIBLE);
                                LatestReviewsActivity.this.ratingLayout3.setVisibility(View.VISIBLE);
                                LatestReviewsActivity.this.ratingLayout4.setVisibility(View.VISIBLE);
                                LatestReviewsActivity.this.ratingLayout5.setVisibility(View.VISIBLE);
                            }
                            // Same label format as onCreate. It is updated only when a successful
                            // reply arrives, so it reflects the filters in effect for this reply.
                            if(LatestReviewsActivity.this.categoryLabel.equals("")) {
                                LatestReviewsActivity.this.filterLabel.setText(LatestReviewsActivity.this.districtLabel+" > "+LatestReviewsActivity.this.ratingLabel);
                            } else {
                                LatestReviewsActivity.this.filterLabel.setText(LatestReviewsActivity.this.districtLabel + " > " + LatestReviewsActivity.this.categoryLabel + " > " +LatestReviewsActivity.this.ratingLabel);
                            }
                            // Sets the paging limit. With "RateCount" 0, onLoadMore sends nothing
                            // once loadedReviews is also 0.
                            LatestReviewsActivity.this.totalReviews = responseObject.getInt("RateCount");
                            LatestReviewsActivity.this.officeCountText.setText(responseObject.getString("RatedOfficeCount"));
                            LatestReviewsActivity.this.reviewCountText.setText(responseObject.getString("RateCount"));

                            // Each entry gives a rating number, a count and a percentage. The
                            // percentage goes to the matching bar and the count to its text, and a
                            // rateno outside 1 to 5 is ignored.
                            JSONArray percentageArray = responseObject.getJSONArray("ResultRates");
                            for (int i = 0; i < percentageArray.length(); i++) {
                                int n = i;
                                String logcat = Integer.toString(n);
                                JSONObject percentageObject = percentageArray.getJSONObject(i);
                                String ratingNo = percentageObject.getString("rateno").trim();
                                String count = percentageObject.getString("count").trim();
                                Integer per = percentageObject.getInt("perc");
                                if (ratingNo.equals("1")) {
                                    LatestReviewsActivity.this.rating1Bar.setProgress(per);
                                    LatestReviewsActivity.this.rating1Text.setText(count);
                                    LatestReviewsActivity.this.ratingLayout1.setVisibility(View.VISIBLE);
                                } else if (ratingNo.equals("2")) {
                                    LatestReviewsActivity.this.rating2Bar.setProgress(per);
                                    LatestReviewsActivity.this.rating2Text.setText(count);
                                    LatestReviewsActivity.this.ratingLayout2.setVisibility(View.VISIBLE);
                                } else if (ratingNo.equals("3")) {
                                    LatestReviewsActivity.this.rating3Bar.setProgress(per);
                                    LatestReviewsActivity.this.rating3Text.setText(count);
                                    LatestReviewsActivity.this.ratingLayout3.setVisibility(View.VISIBLE);
                                } else if (ratingNo.equals("4")) {
                                    LatestReviewsActivity.this.rating4Bar.setProgress(per);
                                    LatestReviewsActivity.this.rating4Text.setText(count);
                                    LatestReviewsActivity.this.ratingLayout4.setVisibility(View.VISIBLE);
                                } else if (ratingNo.equals("5")) {
                                    LatestReviewsActivity.this.rating5Bar.setProgress(per);
                                    LatestReviewsActivity.this.rating5Text.setText(count);
                                    LatestReviewsActivity.this.ratingLayout5.setVisibility(View.VISIBLE);
                                }
                            }

                            // With no reviews the method returns after the summary has been
                            // filled, without touching the list or the adapter. After an apply the
                            // new adapter already wraps an empty list.
                            if (responseObject.getInt("RateCount") == 0) {
                                return;
                            }

                            // Each object in "Description" becomes one Itinerary that is appended
                            // to the list, so pages add up in arrival order.
                            JSONArray reviewsArray = responseObject.getJSONArray("Description");
                            for (int i = 0; i < reviewsArray.length(); i++) {
                                JSONObject reviewObject = reviewsArray.getJSONObject(i);
                                String id = reviewObject.getString("id").trim();
                                String ratingNo = reviewObject.getString("rateno").trim();
                                String reviewerName = reviewObject.getString("username").trim();
                                String encodedMessage = reviewObject.getString("ratetext").trim();
                                // The review text arrives Base64-encoded and is decoded as UTF-8
                                // bytes before it is displayed.
                                byte[] data = Base64.decode(encodedMessage, Base64.DEFAULT);
                                String message = new String(data, StandardCharsets.UTF_8);
                                String date = reviewObject.getString("entrydt").trim();
                                String user_image = reviewObject.getString("user_image").trim();
                                String contact = reviewObject.getString("user_mobile").trim();
                                String office = reviewObject.getString("offDetails").trim();
                                String concent = reviewObject.getString("agree_concent").trim();
                                // A new list for every review, so each Itinerary receives only its
                                // own replies.
                                LatestReviewsActivity.this.replies = new ArrayList<>();
                                JSONArray repliesArray = reviewObject.getJSONArray("replies");
                                for (int j = 0; j < repliesArray.length(); j++) {
                                    String s = repliesArray.toString();
                                    JSONObject repliesObject = repliesArray.getJSONObject(j);
                                    String reply = repliesObject.getString("remark_text").trim();
                                    String replyDate = repliesObject.getString("entry_datetime").trim();
                                    String title = repliesObject.getString("designation").trim();

                                    // Reply ids are their positions within the review, "0", "1"
                                    // and so on.
                                    LatestReviewsActivity.this.replies.add(new ItineraryItem(j + "", title, replyDate, reply));
                                }
                                // Arguments are positional. The order id, rating, message, name,
                                // date, image, office, contact, consent, replies must match the
                                // Itinerary constructor, or fields will end up in the wrong place.
                                Itinerary singleReview = new Itinerary(id, ratingNo, message, reviewerName, date, user_image, office, contact, concent, LatestReviewsActivity.this.replies);
                                LatestReviewsActivity.this.reviews.add(singleReview);
                                // Counts only the reviews parsed in this reply, so the counter
                                // matches the number appended and becomes the next offset.
                                LatestReviewsActivity.this.loadedReviews++;
                            }
                            // A single full refresh after the page has been appended.
                            LatestReviewsActivity.this.reviewAdapter.notifyDataSetChanged();
                        }

                    } else if (instance.equals("2")){
                        JSONObject responseObject = new JSONObject(LatestReviewsActivity.this.codec.decrypt(result));
                        LatestReviewsActivity.this.codec.decrypt(result);
                        if (responseObject.getString("Status").equals("true")) {
                            // The district request is sent only by the tag "3" success below, so a
                            // district reply always comes after the category lists have been
                            // built, and showFilterDialog can read both.
                            JSONArray dataArray = responseObject.getJSONArray("Description");
                            LatestReviewsActivity.this.districtNames = new ArrayList<>();
                            LatestReviewsActivity.this.districtCodes = new ArrayList<>();
                            // Placeholder at index 0 so spinner positions line up with the server
                            // entries, which start at 1. The listener maps position 0 to "all" and
                            // never sends this placeholder code.
                            LatestReviewsActivity.this.districtCodes.add("");
                            LatestReviewsActivity.this.districtNames.add("All District");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                String s1 = dataObject.toString();
                                String code = dataObject.getString("district_code").trim();
                                String name = dataObject.getString("district_name").trim();
                                LatestReviewsActivity.this.districtNames.add(name);
                                LatestReviewsActivity.this.districtCodes.add(code);
                            }
                            LatestReviewsActivity.this.showFilterDialog();
                        }

                    } else if (instance.equals("3")) {
                        JSONObject responseObject = new JSONObject(LatestReviewsActivity.this.codec.decrypt(result));
                        LatestReviewsActivity.this.codec.decrypt(result);
                        if(responseObject.getString("Status").equals("true")) {
                            // Only the first element of "Description" is read, and its
                            // "office_types_array" holds the categories. An empty "Description"
                            // throws, which is caught below, and the filter dialog does not open.
                            JSONArray officeArray = responseObject.getJSONArray("Description");
                            LatestReviewsActivity.this.categoryNames = new ArrayList<>();
                            LatestReviewsActivity.this.categoryCodes = new ArrayList<>();
                            // Same index 0 placeholder convention as the district lists.
                            LatestReviewsActivity.this.categoryCodes.add("");
                            LatestReviewsActivity.this.categoryNames.add("All Category");

                            String s = responseObject.toString();
                            JSONObject offices = officeArray.getJSONObject(0);
                            JSONArray officeTypesArray = offices.getJSONArray("office_types_array");
                            String s1 = offices.toString();
                            for(int f = 0; f < officeTypesArray.length(); f++) {
                                JSONObject officeData = officeTypesArray.getJSONObject(f);
                                String s2 = officeData.toString();
                                String officeCode = officeData.getString("type_id").trim();
                                String officeName = officeData.getString("display_name").trim();
                                LatestReviewsActivity.this.categoryCodes.add(officeCode);
                                LatestReviewsActivity.this.categoryNames.add(officeName);
                            }
                            // The category reply triggers the district request with tag "2", so a
                            // single filter tap runs two requests in a row before the dialog
                            // appears.
                            LatestReviewsActivity.this.progressDialog = new ProgressDialog(LatestReviewsActivity.this);
                            LatestReviewsActivity.this.progressDialog.setMessage("Loading...");
                            LatestReviewsActivity.this.progressDialog.setCancelable(false);
                            LatestReviewsActivity.this.progressDialog.show();
                            Map<String, String> postArray = new HashMap<String, String>();
                            postArray.put("deviceid", Settings.Secure.getString(LatestReviewsActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                            postArray.put("state_code", "32");
                            postArray.put("mobile", "no");
                            LatestReviewsActivity.this.requestTask = new org.selteza.entejilla.Support.TokenRequestSender(LatestReviewsActivity.this.responseCallback, LatestReviewsActivity.this);
                            try {
                                Map<String, String> post = new HashMap<>(postArray);
                                // The body carries the device's ANDROID_ID and the fixed
                                // "state_code" and "mobile" values shown.
                                LatestReviewsActivity.this.requestTask.postToken(LatestReviewsActivity.this.nativeController.Getvalue(11) + "getDistrictLists.php", LatestReviewsActivity.this.codec.encryptToHexBase64(new JSONObject(post).toString()), "2");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String instance) {

                // Only the "No Result. Check your details and try again" text is treated as
                // non-fatal. For the district request it installs a paging listener in place of the
                // one attached; for the other tags only the dialog is dismissed. Any other error
                // shows a toast and closes the screen.
                LatestReviewsActivity.this.progressDialog.dismiss();
                // Matched against the exact server text. Any change in wording moves that error
                // onto the toast-and-finish branch.
                if(error.equals("No Result. Check your details and try again")){
                    if(instance.equals("2")){

                        // Clears the listeners and installs one with the same paging rule as
                        // setupRecyclerView, so at most one paging listener remains on the list.
                        LatestReviewsActivity.this.recyclerView.clearOnScrollListeners();
                        LatestReviewsActivity.this.recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(LatestReviewsActivity.this.layoutManager) {
                            @Override
                            public void onLoadMore(int page) {
                                // Same stop condition as setupRecyclerView. The list scrolls to
                                // its end, and a request is sent only while fewer than RateCount
                                // reviews are loaded.
                                if (!LatestReviewsActivity.this.totalReviews.equals(LatestReviewsActivity.this.loadedReviews)) {
                                    String logcat = Integer.toString(LatestReviewsActivity.this.loadedReviews);
                                    LatestReviewsActivity.this.progressDialog = new ProgressDialog(LatestReviewsActivity.this);
                                    LatestReviewsActivity.this.progressDialog.setMessage("Loading...");
                                    LatestReviewsActivity.this.progressDialog.setCancelable(false);
                                    LatestReviewsActivity.this.progressDialog.show();
                                        Map<String, String> postArray = new HashMap<String, String>();
                                        postArray.put("offset", Integer.toString(LatestReviewsActivity.this.loadedReviews));
                                        postArray.put("limit", "50");
                                        postArray.put("sel_dist", LatestReviewsActivity.this.selectedDistrict);
                                        postArray.put("sel_categ", LatestReviewsActivity.this.selectedCategory);
                                        postArray.put("sel_rate", LatestReviewsActivity.this.selectedRating);
                                        LatestReviewsActivity.this.requestTask = new org.selteza.entejilla.Support.TokenRequestSender(LatestReviewsActivity.this.responseCallback, LatestReviewsActivity.this);
                                    try {
                                        Map<String, String> post = new HashMap<>(postArray);
                                        LatestReviewsActivity.this.requestTask.postToken(LatestReviewsActivity.this.nativeController.Getvalue(11) + "getLatestReviewFilter_old.php", LatestReviewsActivity.this.codec.encryptToHexBase64(new JSONObject(post).toString()), "1");
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        });
                    }
                } else {
                    // Any other error text closes the screen after the toast, including errors
                    // from the paging requests.
                    Toast.makeText(LatestReviewsActivity.this, error, Toast.LENGTH_LONG).show();
                    LatestReviewsActivity.this.finish();
                }
            }
        };
    }

    /**
     * Sets up the toolbar and callback, loads stored district values, wires the bottom navigation,
     * and sends the first page request before attaching the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_reviews);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("Latest Reviews");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before any TokenRequestSender is built, because each sender receives
        // responseCallback when it is constructed.
        setupResponseCallback();

        View coordinatorLayoutView = findViewById(R.id.snackbar);
        // Stored values are looked up under keys produced by codec.encryptToHexBase64 of
        // nativeController.UserData entries, so these lookups depend on the same codec that wrote
        // them.
        this.preferences = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        this.deviceId = Settings.Secure.getString(LatestReviewsActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.filterLabel = (TextView)findViewById(R.id.filterText);
        this.officeCountText = (TextView)findViewById(R.id.txt_office);
        this.reviewCountText = (TextView)findViewById(R.id.txt_reviews);
        this.rating1Text = (TextView)findViewById(R.id.rating_1);
        this.rating2Text = (TextView)findViewById(R.id.rating_2);
        this.rating3Text = (TextView)findViewById(R.id.rating_3);
        this.rating4Text = (TextView)findViewById(R.id.rating_4);
        this.rating5Text = (TextView)findViewById(R.id.rating_5);
        // The bar ids run in the opposite direction to the ratings: progressBar is rating 5 and
        // progressBar5 is rating 1.
        this.rating5Bar = (ProgressBar)findViewById(R.id.progressBar);
        this.rating4Bar = (ProgressBar)findViewById(R.id.progressBar2);
        this.rating3Bar = (ProgressBar)findViewById(R.id.progressBar3);
        this.rating2Bar = (ProgressBar)findViewById(R.id.progressBar4);
        this.rating1Bar = (ProgressBar)findViewById(R.id.progressBar5);
        this.ratingLayout1 = (LinearLayout)findViewById(R.id.ln_one);
        this.ratingLayout2 = (LinearLayout)findViewById(R.id.ln_two);
        this.ratingLayout3 = (LinearLayout)findViewById(R.id.ln_three);
        this.ratingLayout4 = (LinearLayout)findViewById(R.id.ln_four);
        this.ratingLayout5 = (LinearLayout)findViewById(R.id.ln_five);
        this.homeButton = (LinearLayout)findViewById(R.id.ln_home);
        this.collectorsDeskButton = (LinearLayout)findViewById(R.id.ln_btn_col_desk);
        this.forumButton = (LinearLayout)findViewById(R.id.ln_btn_gr_to_dc);

        LinearLayout sd = (LinearLayout)findViewById(R.id.ln_btn_sd);
        // Home closes this screen. The other two buttons open their screen with the custom
        // animation and then close this one, so back navigation does not return here.
        this.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatestReviewsActivity.this.finish();
            }
        });

        this.collectorsDeskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LatestReviewsActivity.this, CollectorsDeskActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(LatestReviewsActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                LatestReviewsActivity.this.startActivity(intent, bndlanimation);
                LatestReviewsActivity.this.finish();

            }
        });

        this.forumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LatestReviewsActivity.this, OpenForumActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(LatestReviewsActivity.this.getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                LatestReviewsActivity.this.startActivity(intent, bndlanimation);
                LatestReviewsActivity.this.finish();

            }
        });

        // Replaces the default district label and code with the decrypted stored values. If the
        // first line throws, both keep their defaults. If only the second throws, the label is
        // replaced but the code stays "all".
        try {
            LatestReviewsActivity.this.districtLabel = this.codec.decrypt(LatestReviewsActivity.this.preferences.getString(LatestReviewsActivity.this.codec.encryptToHexBase64(LatestReviewsActivity.this.nativeController.UserData(12)), "")).trim();
            LatestReviewsActivity.this.selectedDistrict = this.codec.decrypt(LatestReviewsActivity.this.preferences.getString(LatestReviewsActivity.this.codec.encryptToHexBase64(LatestReviewsActivity.this.nativeController.UserData(1)), "")).trim();
        } catch (Exception e) {

        }

        // Example: a stored label "X" with the default category and rating gives "X > All Category
        // > All Rating".
        if(this.categoryLabel.equals("")){
            filterLabel.setText(this.districtLabel+" > "+this.ratingLabel);
        } else {
            filterLabel.setText(this.districtLabel + " > " + this.categoryLabel + " > "+this.ratingLabel);
        }

        // Set up before the first reply so the "1" handler has a list to append to.
        this.reviews = new ArrayList<Itinerary>();
        // The rating choices are fixed, with the "no filter" entry at position 0 to match the
        // spinner listener.
        this.ratingValues = new ArrayList<>();
        this.ratingValues.add("All Rating");
        this.ratingValues.add("1");
        this.ratingValues.add("2");
        this.ratingValues.add("3");
        this.ratingValues.add("4");
        this.ratingValues.add("5");

        // The first page request, at offset 0 with a limit of 50, uses the stored district and
        // "all" for category and rating.
        this.progressDialog = new ProgressDialog(LatestReviewsActivity.this);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        Map<String, String> postArray = new HashMap<String, String>();
        postArray.put("sel_dist", LatestReviewsActivity.this.selectedDistrict);
        postArray.put("sel_categ", LatestReviewsActivity.this.selectedCategory);
        postArray.put("sel_rate", LatestReviewsActivity.this.selectedRating);
        postArray.put("offset", Integer.toString(LatestReviewsActivity.this.loadedReviews));
        postArray.put("limit", "50");
        // The reply uses reviewAdapter and the paging listener, which setupRecyclerView creates a
        // few lines below. A failure while sending is ignored and leaves the dialog open.
        LatestReviewsActivity.this.requestTask = new org.selteza.entejilla.Support.TokenRequestSender(LatestReviewsActivity.this.responseCallback, LatestReviewsActivity.this);
        try {
            Map<String,String> post = new HashMap<>(postArray);
            LatestReviewsActivity.this.requestTask.postToken(LatestReviewsActivity.this.nativeController.Getvalue(11) + "getLatestReviewFilter_old.php", LatestReviewsActivity.this.codec.encryptToHexBase64(new JSONObject(post).toString()), "1");
        } catch (Exception e) {
        }

        // The view is looked up here, after the request above, and setupRecyclerView reads this
        // field.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        setupRecyclerView();     
        
    }

    /**
     * Adds the filter action to the toolbar. Its handling is in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    /**
     * Handles the toolbar's up arrow and filter action, then passes the item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the activity instead of navigating to a parent.
            case android.R.id.home:
                this.finish();
                break;
            // Starts the chain of category request, district request and filter dialog. The dialog
            // opens only after both replies succeed.
            case R.id.action_filter:
            this.progressDialog = new ProgressDialog(LatestReviewsActivity.this);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            Map<String, String> postArray = new HashMap<String, String>();
            try {
                // The district code is the decrypted stored value, read under the same key scheme
                // as in onCreate. If decryption or sending throws, the catch below closes the
                // progress dialog.
                postArray.put("district_code", this.codec.decrypt(this.preferences.getString(this.codec.encryptToHexBase64(this.nativeController.UserData(1)), "")).trim());
                postArray.put("mobile", "");
                postArray.put("deviceid", this.deviceId.trim());
                this.requestTask = new org.selteza.entejilla.Support.TokenRequestSender(LatestReviewsActivity.this.responseCallback, LatestReviewsActivity.this);
                Map<String,String> post = new HashMap<>(postArray);
                this.requestTask.postToken(this.nativeController.Getvalue(11) + "getCategory.php", this.codec.encryptToHexBase64(new JSONObject(post).toString()), "3");
            } catch(Exception e) {
                e.printStackTrace();
                this.progressDialog.dismiss();
            }
            break;

            default:
            break;
        }
        // Both handled items also reach the superclass.
        return super.onOptionsItemSelected(item);
    }
}
