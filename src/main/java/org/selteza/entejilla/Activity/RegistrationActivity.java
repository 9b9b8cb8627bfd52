/*
 * Collects a mobile number, posts it encrypted to the registration endpoint and, on a success
 * reply, moves on to OTPActivity with that number. onCreate builds the response listener through
 * setupCallback, disables the country code field and wires up the back and submit buttons. The
 * submit handler checks the number, shows a blocking progress dialog and sends the request. The
 * listener dismisses the dialog and then either navigates on or shows the server's Description in
 * a snackbar.
 */
package org.selteza.entejilla.Activity;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenRequestSender;

public class RegistrationActivity extends AppCompatActivity {
    /**
     * Created fresh for each submit and given the shared callback.
     */
    TokenRequestSender mobileRequest;
    /**
     * Created on each valid submit and dismissed by whichever callback path runs.
     */
    ProgressDialog progressDialog;
    ResponseListener callback = null;
    View snackbarView;
    Snackbar snackbar;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher stringCipher = new AesPkcs5Cipher();
    EditText mobileInput;
    void setupCallback() {
        // Decrypts the reply and reads Status as text. Only "true" navigates on; any other value,
        // or a decrypt or parse error, reaches onError with a message.
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String response,String code) {
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(stringCipher.decrypt(response));
                    String decresponse = stringCipher.decrypt(response);
                    if (jsonObject.getString("Status").equals("true")) {
                        // the code goes to the mobile number alone: the user types it from the SMS
                        Toast.makeText(getApplicationContext(), "OTP sent to your mobile number", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(RegistrationActivity.this, OTPActivity.class);
                        // The number is read from the field again here, so it is whatever the
                        // field holds when the reply arrives.
                        intent.putExtra("mobile", mobileInput.getText().toString());
                        // Custom enter and exit animations are passed as activity options, and
                        // finish removes this screen so that back does not return to it.
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                        startActivity(intent, bndlanimation);
                        finish();
                    } else {
                        onError(jsonObject.getString("Description"), code);
                    }
                } catch (Exception e) {
                    onError("No Result. Check your details and try again", code);
                }
            }

            @Override
            public void onError(String message,String code) {
                progressDialog.dismiss();
                snackbar = Snackbar.make(snackbarView, message, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.colorAccent);
                snackbar.show();
            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        snackbarView = findViewById(R.id.snackbar);
        setupCallback();
        mobileInput =(EditText) findViewById(R.id.ed_mobile);
        ((EditText) findViewById(R.id.ed_countryCode)).setEnabled(false);
        ((ImageView) findViewById(R.id.home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                // The check counts characters only: exactly 10 passes, while 9 or 11 characters
                // show the error and nothing is sent.
                if (mobileInput.getText().length() != 10) {
                    snackbar = Snackbar.make(snackbarView, "Please enter valid mobile number", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else {
                        progressDialog = new ProgressDialog(RegistrationActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(false);
                        // The dialog cannot be cancelled, so the screen stays blocked until the
                        // listener dismisses it or the send throws.
                        progressDialog.show();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        params.put("mobile", mobileInput.getText().toString());
                        mobileRequest = new TokenRequestSender(callback, RegistrationActivity.this);
                        try {
                            // The number goes into a JSON object with the device id, is encrypted
                            // as one string and is posted with "1" to the Getvalue(11) prefix plus
                            // registerMobile.php. If this throws, the dialog is dismissed without
                            // any message.
                            mobileRequest.postToken(nativeController.Getvalue(11) + "registerMobile.php", stringCipher.encryptToHexBase64(new JSONObject(params).toString()),"1");

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
               }

            });
    }
}
