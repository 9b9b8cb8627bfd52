/*
 * Backs an autocomplete box with server results. getFilter's performFiltering runs off the UI
 * thread and calls searchOffices or searchPersons, each of which posts an encrypted request
 * through post and decrypts the reply. publishResults then runs on the UI thread and writes the
 * matches into the host screen's static list and the adapter's name strings in the same order. The
 * search that runs depends only on whether the adapter's context is a HomeActivity. Offices use
 * AesPkcs5Cipher and persons use AesNoPaddingCipher, so each server gets the format it expects.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import app.event.model.Member;
import app.event.model.Office;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selteza.entejilla.Activity.HomeActivity;
import org.selteza.entejilla.Activity.SarkarDiaryMainActivity;
import org.selteza.entejilla.Support.AesNoPaddingCipher;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;

/**
 * Suggestions for the search box of HomeActivity (offices) and SarkarDiaryMainActivity (persons).
 * Each typed text is sent to the server; the matches fill the screen's static offices or persons
 * list in dropdown order, because the screens index that list by the picked position.
 */
public class SearchSuggestionAdapter extends ArrayAdapter<String> {
    /**
     * These three helpers are used only from the filter's worker thread, through searchOffices and
     * searchPersons.
     */
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher cipher = new AesPkcs5Cipher();
    AesNoPaddingCipher cryptoHelper = new AesNoPaddingCipher();

    public SearchSuggestionAdapter(Context context, int resource, String text, AutoCompleteTextView autoCompleteTextView) {
        // Only the context and row resource go to ArrayAdapter. The context later decides between
        // office and person search.
        super(context, resource);
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread, so the blocking HTTP call in post is allowed
        // there. publishResults runs on the UI thread, where views and the static lists are
        // changed.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Object> found = new ArrayList<>();
                try {
                    if (getContext() instanceof HomeActivity) {
                        // HomeActivity counts the search as active from 4 characters onward.
                        if (constraint != null && constraint.length() >= 4) {
                            found.addAll(searchOffices(constraint.toString()));
                        }
                    } else if (constraint != null && constraint.length() > 0) {
                        // Any other context searches persons from the first character. A null or
                        // empty constraint sends nothing and yields an empty result.
                        found.addAll(searchPersons(constraint.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // publishResults reads values, not count.
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // values is always the List<Object> built in performFiltering, so the cast holds.
                List<Object> found = (List<Object>) results.values;
                List<String> names = new ArrayList<>();
                // The object and its name are appended in the same loop, so dropdown position i
                // maps to index i of the static list. Reordering either list would break the
                // screens' lookup by picked position.
                if (getContext() instanceof HomeActivity) {
                    List<Office> offices = new ArrayList<>();
                    for (Object office : found) {
                        offices.add((Office) office);
                        names.add(((Office) office).getName());
                    }
                    // Replaces the static list wholesale and hides the screen's progress bar, so
                    // that bar must already exist when results arrive.
                    HomeActivity.offices = offices;
                    HomeActivity.progressBar.setVisibility(View.GONE);
                } else {
                    List<Member> persons = new ArrayList<>();
                    for (Object person : found) {
                        persons.add((Member) person);
                        names.add(((Member) person).getName());
                    }
                    SarkarDiaryMainActivity.persons = persons;
                    SarkarDiaryMainActivity.progressBar.setVisibility(View.GONE);
                }
                // With ArrayAdapter's default notify-on-change, clear and addAll each notify
                // observers, so the dropdown redraws with the new names.
                clear();
                addAll(names);
            }
        };
    }

    /**
     * Sends the stored district code and the search text. It returns the offices in server order,
     * or an empty list when Status is not "true".
     */
    List<Office> searchOffices(String searchText) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The preference key is itself an encrypted NativeController value, so it must match the
        // key written when the code was stored. The stored value is decrypted and trimmed before
        // sending.
        params.put("district_code", cipher.decrypt(getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")).trim());
        params.put("search_text", searchText);
        // The whole params map becomes one JSON string, encrypted into a single token. The reply
        // is decrypted back into JSON.
        String reply = post(nativeController.Getvalue(11) + "searchOffice.php", cipher.encryptToHexBase64(new JSONObject(params).toString()));
        JSONObject jsonRootObject = new JSONObject(cipher.decrypt(reply));
        List<Office> offices = new ArrayList<>();
        // Only the exact string "true" reads results. Any other status returns an empty list
        // without throwing.
        if (jsonRootObject.getString("Status").equals("true")) {
            // Only the first element of Description is read; its office_details_array holds the
            // matches.
            JSONArray officeArray = jsonRootObject.getJSONArray("Description").getJSONObject(0).getJSONArray("office_details_array");
            for (int j = 0; j < officeArray.length(); j++) {
                JSONObject officeObject = officeArray.getJSONObject(j);
                // Every field is read with getString, so one missing key throws JSONException and
                // the whole search yields nothing. Each value is trimmed before it is stored.
                offices.add(new Office(officeObject.getString("office_id").trim(), officeObject.getString("type_id").trim(),
                        officeObject.getString("office_name").trim(), officeObject.getString("address").trim(),
                        officeObject.getString("phone").trim(), officeObject.getString("mobile").trim(),
                        officeObject.getString("email").trim(), officeObject.getString("services").trim(),
                        officeObject.getString("location_urls").trim(), officeObject.getString("latitude").trim(),
                        officeObject.getString("longitude").trim(), officeObject.getString("name_of_head").trim(),
                        officeObject.getString("head_designation").trim(), officeObject.getString("pio_name").trim(),
                        officeObject.getString("pio_designation").trim(), officeObject.getString("pio_contact").trim(),
                        officeObject.getString("apio_name").trim(), officeObject.getString("apio_designation").trim(),
                        officeObject.getString("apio_contact").trim(), officeObject.getString("appellete_authority_name").trim(),
                        officeObject.getString("appellete_authority_designation").trim(),
                        officeObject.getString("appellete_authority_contact").trim(), officeObject.getString("image_url").trim(),
                        officeObject.getString("website_url").trim()));
            }
        }
        return offices;
    }

    /**
     * Sends the search text together with a user name and password taken from NativeController. It
     * hex-encrypts the request with AesNoPaddingCipher. The Description groups, each with its own
     * details array, are flattened into one list in order.
     */
    List<Member> searchPersons(String searchText) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", nativeController.Getvalue(13));
        params.put("password", nativeController.Getvalue(14));
        params.put("search_text", searchText);
        String reply = post(nativeController.Getvalue(12) + "searchPerson.php", cryptoHelper.encryptToHex(new JSONObject(params).toString()));
        JSONObject jsonObj = new JSONObject(cryptoHelper.decrypt(reply));
        List<Member> persons = new ArrayList<>();
        if (jsonObj.getString("Status").equals("true")) {
            JSONArray persArray = jsonObj.getJSONArray("Description");
            for (int i = 0; i < persArray.length(); i++) {
                JSONArray subPersArray = persArray.getJSONObject(i).getJSONArray("details");
                for (int j = 0; j < subPersArray.length(); j++) {
                    JSONObject subObject = subPersArray.getJSONObject(j);
                    // Working areas are joined as SarkarDiarySubActivity does: "A, B, C."
                    String workingAreas = "";
                    // Only an exact "true" reads working_areas; otherwise workingAreas stays
                    // empty.
                    if (subObject.getString("has_working_area").equals("true")) {
                        JSONArray workingAreasArray = subObject.getJSONArray("working_areas");
                        for (int k = 0; k < workingAreasArray.length(); k++) {
                            // The last area gets a period and the others a comma and space, so one
                            // area "X" becomes "X.".
                            workingAreas += workingAreasArray.getJSONObject(k).getString("working_area_name")
                                    + (k == workingAreasArray.length() - 1 ? "." : ", ");
                        }
                    }
                    persons.add(new Member(subObject.getString("p_id").trim(), subObject.getString("name").trim(),
                            subObject.getString("designation").trim(), subObject.getString("address").trim(),
                            subObject.getString("email").trim(), subObject.getString("office_number").trim(),
                            subObject.getString("epabx").trim(), subObject.getString("residence_number").trim(),
                            subObject.getString("mobile").trim(), subObject.getString("fax").trim(),
                            subObject.getString("website").trim(), workingAreas));
                }
            }
        }
        return persons;
    }

    /**
     * Posts the token as a form field and returns the reply body. It runs on the filter's
     * background thread, so it waits for the reply.
     */
    String post(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // URLEncoder escapes any reserved characters in the token, so the server's form
            // decoding gets it back unchanged.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws IOException here for HTTP error statuses. That exception
            // reaches performFiltering's catch.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1. The body is decoded as UTF-8 only
            // once it is complete, so a multi-byte character split across chunks stays intact.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // disconnect runs on both success and failure.
            connection.disconnect();
        }
    }
}
