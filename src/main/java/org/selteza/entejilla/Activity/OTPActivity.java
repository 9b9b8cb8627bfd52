/*
 * Verifies a one-time code for the mobile number passed in the "mobile" extra. Tapping verify
 * hides the keyboard, shows a blocking progress dialog and posts the number and the trimmed code,
 * encrypted as one token, through TokenRequestSender. The reply comes back through the
 * ResponseListener built in setupCallback, which dismisses the dialog. On success it opens
 * ProfileActivity with the same mobile and finishes; otherwise it shows the server's Description
 * or the error message in a Snackbar.
 */
package org.selteza.entejilla.Activity;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Asks for the OTP sent to the mobile number from RegistrationActivity and checks it with the
 * server. A correct OTP opens ProfileActivity for a new user.
 */
public class OTPActivity extends AppCompatActivity {
    /**
     * A new sender is made on every tap; this field holds the latest one.
     */
    TokenRequestSender otpRequest;
    /**
     * A new dialog is made on each tap. It cannot be cancelled, so only the callback's dismiss
     * removes it.
     */
    ProgressDialog progressDialog;
    /**
     * Null until setupCallback runs. onCreate sets it before wiring the button, so every request
     * gets a listener.
     */
    ResponseListener callback = null;
    View snackbarView;
    Snackbar snackbar;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher stringCipher = new AesPkcs5Cipher();
    EditText otpInput;
    /**
     * Read from the intent in onCreate. It is sent to the server and also passed on to
     * ProfileActivity.
     */
    String mobile;
    void setupCallback() {
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String response, String code) {
                try {
                    // Dismissed before decoding, so a decrypt or JSON failure still removes the
                    // dialog.
                    progressDialog.dismiss();
                    // The reply is decrypted with the same AesPkcs5Cipher that encrypted the
                    // request.
                    JSONObject jsonObject = new JSONObject(stringCipher.decrypt(response));
                    // Only the exact string "true" counts as verified. Anything else shows the
                    // server's Description.
                    if (jsonObject.getString("Status").equals("true")) {
                        Intent intent = new Intent(OTPActivity.this, ProfileActivity.class);
                        intent.putExtra("user", "n");
                        intent.putExtra("mobile", mobile);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                        startActivity(intent, bndlanimation);
                        // finish removes this screen, so going back from ProfileActivity does not
                        // return to the OTP prompt.
                        finish();
                    } else {
                        snackbar = Snackbar.make(snackbarView, jsonObject.getString("Description"), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorAccent);
                        snackbar.show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String message, String code) {
                // Transport errors also dismiss the dialog first, then show the message with the
                // same accent background as server refusals.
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
        setContentView(R.layout.activity_otp);
        // Every Snackbar attaches to this view, so activity_otp must contain it.
        snackbarView = findViewById(R.id.snackbar);
        setupCallback();
        mobile = getIntent().getStringExtra("mobile");
        otpInput = (EditText) findViewById(R.id.ed_otp);
        ((Button) findViewById(R.id.btn_verify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the dialog appears, so it does not cover the progress
                // message or the Snackbar.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
                progressDialog = new ProgressDialog(OTPActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                // Trimmed so spaces around the typed code do not fail verification.
                params.put("otp", otpInput.getText().toString().trim());
                otpRequest = new TokenRequestSender(callback, OTPActivity.this);
                try {
                    // The params JSON is encrypted into one token and posted to verifyOtp.php
                    // under the NativeController base value. The "1" is passed to
                    // TokenRequestSender as given.
                    otpRequest.postToken(nativeController.Getvalue(11) + "verifyOtp.php", stringCipher.encryptToHexBase64(new JSONObject(params).toString()), "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
