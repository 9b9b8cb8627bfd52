/*
 * Collects a search type, a district or department, and a search period through read-only fields
 * filled by pick-lists and date pickers, then asks the server for a rate-and-review PDF report and
 * opens the returned file link. On creation the activity builds its response listener and fetches
 * the district and department lists that fill the pick-list arrays. Each request goes through a
 * TokenRequestSender with an encrypted JSON body and a callback code, and the one shared listener
 * branches on that code: "1" for the report, "2" for the lists. The progress dialog field is
 * shared: each request replaces it and the listener dismisses it.
 */
package org.selteza.entejilla.Activity;

import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class ReportRateReviewActivity extends AppCompatActivity {

    /**
     * Rebuilt for every request. Each instance is given the listener held in responseCallback at
     * construction time.
     */
    TokenRequestSender postRequest;
    Button submitButton;
    View snackbarAnchor;
    Snackbar snackbar;
    ProgressDialog progressDialog;
    Dialog dialog;
    /**
     * Every one of these inputs has its key listener removed in onCreate, so its text comes only
     * from the dialogs and pickers.
     */
    EditText subDataInput,searchPeriodInput,searchTypeInput,dateFromInput,dateToInput;
    NativeController nativeController= new NativeController();
    AesPkcs5Cipher cipherHelper= new AesPkcs5Cipher();
    /**
     * Stays null until initResponseCallback runs. Senders built before then would get null.
     */
    ResponseListener responseCallback=null;
    SharedPreferences preferences;
    /**
     * These labels are compared as literal strings in showSearchTypeDialog, showSubDataDialog and
     * the submit check, so renaming one here breaks those branches.
     */
    private CharSequence[] searchTypeItems = {"Department Wise", "District Wise"};
    /**
     * "Custom Period" is the only entry that shows the date fields and makes them required on
     * submit.
     */
    private CharSequence[] searchPeriodItems={"Last Year","Last Month","Last Week","Custom Period"};
    /**
     * Filled from the list response and indexed in step with districtCodes. Index 0 holds a prompt
     * entry whose code is empty.
     */
    private CharSequence[] districtItems;
    private CharSequence[] departmentItems;
    String searchPeriod="",searchType="";
    /**
     * The code is what gets sent as sub_data. The submit check tests the code, not the shown name,
     * so picking the prompt entry at index 0 still counts as nothing chosen.
     */
    String selectedSubData="",selectedSubDataCode="";
    ArrayList<String> districtCodes,districtNames,departmentCodes,departmentNames;
    /**
     * Hold the index of the last picked entry in each list.
     */
    Integer districtSelected=0,departmentSelected=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_rate_review);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
        TextView txtNoData=(TextView)findViewById(R.id.txtNoData);
        searchTypeInput=(EditText)findViewById(R.id.txtSearchType);
        searchPeriodInput=(EditText)findViewById(R.id.txtSearchPeriod);
        dateFromInput=(EditText)findViewById(R.id.txtDateFrom);
        dateToInput=(EditText)findViewById(R.id.txtDateTo);
        subDataInput=(EditText)findViewById(R.id.txtSubData);
        submitButton=(Button)findViewById(R.id.btnSubmit);
        searchTypeInput.setKeyListener(null);
        searchPeriodInput.setKeyListener(null);
        subDataInput.setKeyListener(null);
        dateFromInput.setKeyListener(null);
        dateToInput.setKeyListener(null);
        getSupportActionBar().setTitle("Rate and Review Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before loadDistricts, because the sender built there is handed the listener
        // held in the field at that moment.
        initResponseCallback();
        snackbarAnchor=findViewById(R.id.snackbar);
        // Starts the list request while the screen is shown. The sub-data pick-lists have no items
        // until its response arrives.
        loadDistricts();
        // Each touch listener opens its dialog on ACTION_DOWN and returns false, so the EditText
        // still gets the rest of the touch.
        searchTypeInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction()==MotionEvent.ACTION_DOWN)
                    showSearchTypeDialog();
                return false;
            }
        });
        subDataInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction()==MotionEvent.ACTION_DOWN){
                    showSubDataDialog();
                }
                return false;
            }
        });
        searchPeriodInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction()==MotionEvent.ACTION_DOWN)
                    showSearchPeriodDialog();
                return false;
            }
        });
        dateFromInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction()==MotionEvent.ACTION_DOWN)
                    showDateFromPicker();
                return false;
            }
        });
        dateToInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction()==MotionEvent.ACTION_DOWN)
                    showDateToPicker();
                return false;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported: search type,
                // then sub-data code, then period, then both dates when the period is Custom
                // Period. For any other period the request goes out with whatever the hidden date
                // fields still hold.
                if(searchTypeInput.getText().toString().trim().equals("")){
                    snackbar=Snackbar.make(snackbarAnchor,"Search Type should be selected",Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }else if(selectedSubDataCode.trim().equals("")){
                    // The message reuses the field's hint, which showSearchTypeDialog sets to
                    // "Select Department" or "Select District", giving for example "Please Select
                    // District".
                    snackbar=Snackbar.make(snackbarAnchor,"Please "+subDataInput.getHint().toString().trim(),Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }else if(searchPeriodInput.getText().toString().trim().equals("")){
                    snackbar=Snackbar.make(snackbarAnchor,"Please Select Search Period",Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }else if(searchPeriodInput.getText().toString().trim().equals("Custom Period")){
                    if(dateFromInput.getText().toString().trim().equals("")){
                        snackbar=Snackbar.make(snackbarAnchor,"From Date should be selected",Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorAccent);
                        snackbar.show();
                    }else if(dateToInput.getText().toString().trim().equals("")){
                        snackbar=Snackbar.make(snackbarAnchor,"To Date should be selected",Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorAccent);
                        snackbar.show();
                    }else{
                        requestPdfReport();
                    }
                }else{
                    requestPdfReport();
                }
            }
        });
    }
    private void showSearchPeriodDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Search Period");
        // Passing -1 opens the list with nothing pre-checked, even when a period was picked
        // before.
        builder.setSingleChoiceItems(searchPeriodItems, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                searchPeriod=String.valueOf(searchPeriodItems[item]);
                // Only Custom Period shows the From and To fields. Other choices hide them but
                // leave their text in place.
                if(searchPeriod.equals("Custom Period")){
                    dateFromInput.setVisibility(View.VISIBLE);
                    dateToInput.setVisibility(View.VISIBLE);
                }else {
                    dateFromInput.setVisibility(View.GONE);
                    dateToInput.setVisibility(View.GONE);
                }
                searchPeriodInput.setText(searchPeriod);
                dialog.dismiss();
            }
        });
        builder.show();
    }
    private void showSearchTypeDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Search Type");
        builder.setSingleChoiceItems(searchTypeItems, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                searchType=String.valueOf(searchTypeItems[item]);
                searchTypeInput.setText(searchType);
                // A new search type clears the chosen department or district, its name and code,
                // and swaps the hint, which the submit check reuses in its message.
                subDataInput.setText("");
                selectedSubDataCode="";
                // Any label besides the two known ones hides the sub-data field.
                if(searchType.trim().equals("Department Wise")){
                    subDataInput.setVisibility(View.VISIBLE);
                    subDataInput.setHint("Select Department");
                }else if(searchType.trim().equals("District Wise")){
                    subDataInput.setVisibility(View.VISIBLE);
                    subDataInput.setHint("Select District");
                }else{
                    subDataInput.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * The list shown depends on the current searchType. If no type has been chosen yet, the
     * builder is shown with neither a title nor items.
     */
    private void showSubDataDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(searchType.trim().equals("Department Wise")){
            builder.setTitle("Select Department");
            builder.setSingleChoiceItems(departmentItems, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    selectedSubData=String.valueOf(departmentItems[item]);
                    // The code is taken at the same index as the name. This holds because both
                    // lists were filled in the same loop, with the prompt entry at index 0 in
                    // each.
                    selectedSubDataCode=departmentCodes.get(item);
                    departmentSelected=item;
                    String tempCode=String.valueOf(item)+selectedSubDataCode;
                    subDataInput.setText(selectedSubData);
                    dialog.dismiss();
                }
            });
        }else if(searchType.trim().equals("District Wise")) {
            builder.setTitle("Select District");
            builder.setSingleChoiceItems(districtItems, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    selectedSubData = String.valueOf(districtItems[item]);
                    // For example, if the server returns two districts, districtItems has three
                    // entries. Picking item 2 takes the second district's code, and picking item 0
                    // sets an empty code, which the submit check rejects.
                    selectedSubDataCode=districtCodes.get(item);
                    districtSelected = item;
                    String tempCode=String.valueOf(item)+selectedSubDataCode;
                    subDataInput.setText(selectedSubData);
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }
    /**
     * Writes the calendar's date as day/month/year with a US locale, so the digits stay ASCII
     * whatever the device locale.
     */
    private void setDateText(EditText editText, Calendar date) {
        /* Sets the date of the EditText from the datePicker dialog. */
        String myFormat = "dd/MM/yyyy"; // Date Format
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(dateFormat.format(date.getTime()));
    }
    /**
     * Kept across dialogs so the picker reopens at the last chosen From date. It also sets the
     * lower bound of the To picker.
     */
    final Calendar dateFromCalendar = Calendar.getInstance();
    private void showDateFromPicker() {
        /* Shows the date picker dialog when the user presses on the EditText*/
        DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change. The time of day stays at the moment the
                // calendar was created.
                dateFromCalendar.set(Calendar.YEAR, year);
                dateFromCalendar.set(Calendar.MONTH, monthOfYear);
                dateFromCalendar.set(dateFromCalendar.DAY_OF_MONTH, dayOfMonth);
                setDateText(dateFromInput, dateFromCalendar);
            }
        };

        DatePickerDialog _pickerDateFrom = new DatePickerDialog(ReportRateReviewActivity.this, dateFrom,
                dateFromCalendar.get(Calendar.YEAR),
                dateFromCalendar.get(Calendar.MONTH),
                dateFromCalendar.get(Calendar.DAY_OF_MONTH)
        );
        // The From range runs from a fixed date up to now. A Date built from a string like this is
        // parsed in the device's default time zone.
        _pickerDateFrom.getDatePicker().setMinDate(new Date("2015/01/01").getTime());
        _pickerDateFrom.getDatePicker().setMaxDate(new Date().getTime());
        _pickerDateFrom.show();
    }
    /**
     * Kept across dialogs so the picker reopens at the last chosen To date.
     */
    final Calendar dateToCalendar = Calendar.getInstance();
    private void showDateToPicker() {
        /* Shows the date picker dialog when the user presses on the EditText*/
        DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateToCalendar.set(Calendar.YEAR, year);
                dateToCalendar.set(Calendar.MONTH, monthOfYear);
                dateToCalendar.set(dateToCalendar.DAY_OF_MONTH, dayOfMonth);
                setDateText(dateToInput, dateToCalendar);
            }
        };

        DatePickerDialog _pickerDateTo = new DatePickerDialog(ReportRateReviewActivity.this, dateTo,
                dateToCalendar.get(Calendar.YEAR),
                dateToCalendar.get(Calendar.MONTH),
                dateToCalendar.get(Calendar.DAY_OF_MONTH)
        );
        // The To picker cannot go earlier than the From calendar's instant, sent through toString
        // and parsed back with toString's own pattern, which reads the zone name toString writes.
        // If From was never picked, that instant is when the activity was created.
        _pickerDateTo.getDatePicker().setMinDate(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(dateFromCalendar.getTime().toString(), new ParsePosition(0)).getTime());
        // Both pickers share the upper bound of the current moment, so no future date can be
        // picked.
        _pickerDateTo.getDatePicker().setMaxDate(new Date().getTime());
        _pickerDateTo.show();
    }

    /**
     * Builds the report request from the shown field texts and the stored sub-data code. The
     * response arrives in the listener with callback code "1".
     */
    void requestPdfReport(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("stype", searchTypeInput.getText().toString().trim());
        params.put("sub_data", selectedSubDataCode.trim());
        params.put("speriod", searchPeriodInput.getText().toString().trim());
        // Both date texts are sent in the dd/MM/yyyy form written by setDateText, or empty if no
        // date was picked.
        params.put("dfrom", dateFromInput.getText().toString().trim());
        params.put("dto", dateToInput.getText().toString().trim());
        try {
            // The stored user id is looked up under an encrypted key and decrypted. If anything
            // here throws, the exception is swallowed and the request goes out without user_id.
            params.put("user_id", cipherHelper.decrypt(preferences.getString(cipherHelper.encryptToHexBase64(nativeController.UserData(3)),"")).trim());
        } catch (Exception e) {
        }
        postRequest = new TokenRequestSender(responseCallback,this);
        try {
            // The endpoint is Getvalue(11) plus the script name. The whole parameter map is sent
            // as one encrypted JSON string, tagged with callback code "1".
            postRequest.postToken(nativeController.Getvalue(11)+"getPdfReport.php",cipherHelper.encryptToHexBase64(new JSONObject(params).toString()),"1");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Requests the master lists. The reply, tagged "2", holds both the "Districts" and the
     * "Departs" arrays, so this one call fills both pick-lists.
     */
    void loadDistricts(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // Sends the device's ANDROID_ID value as the device identifier.
        params.put("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("state_code", "32");
        postRequest = new TokenRequestSender(responseCallback,this);
        try {
            postRequest.postToken(nativeController.Getvalue(11)+"getDistMaster.php",cipherHelper.encryptToHexBase64(new JSONObject(params).toString()),"2");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    void initResponseCallback(){
        // One listener serves every request and routes on the callback code. Any JSON or other
        // exception inside onSuccess is printed and dropped, leaving the screen as it was.
        responseCallback = new ResponseListener() {
            @Override
            public void onSuccess(String response, String callbackCode) {
                try {
                    // The report reply is parsed as plain JSON, while the list reply below is
                    // decrypted first.
                    if(callbackCode.equals("1")){
                        progressDialog.dismiss();
                        JSONObject jsonResponse=new JSONObject(response);
                        // When Status is not "true", nothing is shown, though the progress dialog
                        // is already dismissed.
                        if(jsonResponse.getString("Status").equals("true")){
                            String fileUrl=jsonResponse.getString("file_url");
                            String Description=jsonResponse.getString("Description");
                            snackbar=Snackbar.make(snackbarAnchor,Description,Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                            // The returned file_url is appended to the Getvalue(11) base and opened
                            // by whatever app handles ACTION_VIEW for that URI.
                            String url = nativeController.Getvalue(11)+fileUrl;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            // The custom enter and exit animations are applied to the launch of
                            // the viewer.
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.animation, R.anim.animation2).toBundle();
                            startActivity(i,bundle);
                        }
                    }else if(callbackCode.equals("2")){
                        progressDialog.dismiss();
                        JSONObject jsonResponse=new JSONObject(cipherHelper.decrypt(response));
                        cipherHelper.decrypt(response);
                        // The pick-lists are rebuilt only when Status is "true". Otherwise they
                        // keep their earlier value, which is null if no list has loaded yet.
                        if(jsonResponse.getString("Status").equals("true")){
                            JSONArray districtData=jsonResponse.getJSONArray("Districts");
                            districtNames=new ArrayList<String>();
                            districtCodes=new ArrayList<String>();
                            // The empty code and the prompt name are added first, so server
                            // entries start at index 1 in both lists.
                            districtCodes.add("");
                            districtNames.add("Select a District");
                            String code="",name="";
                            for (int i = 0 ; i < districtData.length(); i++) {
                                JSONObject districtObject = districtData.getJSONObject(i);
                                String districtJson =districtObject.toString();
                                code=districtObject.getString("district_code").trim();
                                name=districtObject.getString("district_name").trim();
                                districtNames.add(name);
                                districtCodes.add(code);
                            }
                            districtItems=new CharSequence[districtNames.size()];
                            // toArray fills the presized array, so the result keeps the same order
                            // and indices as districtNames and districtCodes.
                            districtItems= districtNames.toArray(districtItems);
                            JSONArray departData=jsonResponse.getJSONArray("Departs");
                            departmentNames=new ArrayList<String>();
                            departmentCodes=new ArrayList<String>();
                            departmentCodes.add("");
                            departmentNames.add("Select a Department");
                            code="";
                            name="";
                            for (int i = 0 ; i < departData.length(); i++) {
                                JSONObject departObject = departData.getJSONObject(i);
                                String departJson =departObject.toString();
                                // Departments use type_id and type_name as their code and name.
                                code=departObject.getString("type_id").trim();
                                name=departObject.getString("type_name").trim();
                                departmentNames.add(name);
                                departmentCodes.add(code);
                            }
                            departmentItems=new CharSequence[departmentNames.size()];
                            departmentItems= departmentNames.toArray(departmentItems);
                        }

                    } else{
                        // Handles any code other than "1" and "2". The reply is decrypted before
                        // parsing, and the progress dialog is dismissed whatever the Status.
                        JSONObject jsonResponse=new JSONObject(cipherHelper.decrypt(response));
                        cipherHelper.decrypt(response);
                        if(jsonResponse.getString("Status").equals("true")){
                            dialog.dismiss();
                            progressDialog.dismiss();
                            snackbar=Snackbar.make(snackbarAnchor,jsonResponse.getString("Description"),Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorAccent);
                            snackbar.show();
                        }else{
                            progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error, String callbackCode) {
                // Every error dismisses the current progress dialog first.
                progressDialog.dismiss();
                if(callbackCode.equals("1")){
                    // For the report request, the no-result message leaves the user on the form to
                    // change the search. Any other error is shown as a toast and closes the
                    // activity.
                    if(!error.equals("No Result. Check your details and try again")){
                        Toast.makeText(ReportRateReviewActivity.this,error,Toast.LENGTH_LONG).show();
                        finish();
                    }
                }else{
                    // Errors for every other code, including the list load, are shown in a
                    // snackbar and the screen stays open.
                    snackbar=Snackbar.make(snackbarAnchor,error,Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                }
            }
        };
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this activity and returns to the previous screen.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
