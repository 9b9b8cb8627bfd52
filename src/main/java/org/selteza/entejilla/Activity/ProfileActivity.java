/*
 * Shows a profile form that either registers a new user or updates a stored profile, and lets the
 * user pick a photo from the camera or the gallery. onCreate chooses the mode from the "user"
 * intent extra, fills the form from encrypted shared preferences in update mode, and routes clicks
 * to onClick. A picked picture arrives in onActivityResult, where it is shown and kept as Base64
 * in imageBase64. Pressing the register button checks the fields and posts them encrypted,
 * together with that image. The reply comes back through the listener built in setupCallback,
 * which on success writes the returned details to preferences and closes the screen.
 */
package org.selteza.entejilla.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;
import org.selteza.entejilla.Support.ResponseListener;
import org.selteza.entejilla.Support.TokenImageRequestSender;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    CircleImageView profileImage;
    /**
     * Request code for the gallery pick. The permission request in openGallery also uses 1, which
     * onRequestPermissionsResult matches, while the camera uses 1888.
     */
    private static int galleryRequestCode=1;
    /**
     * Row order matters: onItemClick treats position 0 as the camera and any other position as the
     * gallery.
     */
    private String[] photoOptions = {
            "Take Photo",
            "Choose from Gallery"
    };
    /**
     * Base64 of the last picture chosen. It stays empty if none was picked, and that empty string
     * is then what the submit sends as the image.
     */
    String imageBase64 = "";
    /**
     * Built once by setupCallback in onCreate and handed to every TokenImageRequestSender, so
     * setupCallback must run before any submit.
     */
    ResponseListener callback = null;
    View snackbarView;
    Snackbar snackbar;
    SharedPreferences prefs;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher stringCipher = new AesPkcs5Cipher();
    TextView doneView;
    /**
     * Created anew on each valid submit. Both callback paths dismiss it, so the callback relies on
     * a submit having shown it first.
     */
    ProgressDialog progressDialog;
    TokenImageRequestSender apiTask;
    private void showImageSourceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialogue2);
        // Not cancelable by back or by an outside touch, so it closes only through a row click or
        // tv_cancel.
        dialog.setCancelable(false);
        ListView listView = dialog.findViewById(R.id.call_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, photoOptions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    openCamera();
                } else {
                    openGallery();
                }
                dialog.dismiss();
            }
        });


        TextView close = dialog.findViewById(R.id.tv_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1888);
    }

    private void openGallery() {
        // Gallery access waits on the storage permission. When it is missing, the picker is not
        // opened here but from onRequestPermissionsResult once the permission is granted.
        if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, galleryRequestCode);
        }
    }

    /**
     * Turns a bitmap into a Base64 string for upload. PNG is lossless, so the quality of 100 has
     * no effect, and Base64.DEFAULT breaks the text into lines.
     */
    String encodeImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
    void setupCallback(){
        // Handles the encrypted server reply. Success stores the returned profile and closes the
        // screen; any other Status or a parse failure shows a snackbar through onError.
        callback = new ResponseListener() {
            @Override
            public void onSuccess(String response,String code) {
                try {
                    progressDialog.dismiss();

                    final JSONObject jsonObject = new JSONObject(stringCipher.decrypt(response));
                    String decResponse=stringCipher.decrypt(response);
                    // Status is compared as the text "true"; getString also turns a JSON boolean
                    // true into that text, and every other value counts as failure.
                    if(jsonObject.getString("Status").equals("true")){
                        // Only the first entry of Details is read. An empty array throws and falls
                        // into the catch, which gives the generic error.
                        JSONObject userObj = jsonObject.getJSONArray("Details").getJSONObject(0);
                        final String  name = userObj.getString("name").trim();
                        String  email = userObj.getString("email").trim();
                        String  userImage = userObj.getString("user_image").trim();
                        String mobile = userObj.getString("mobile").trim();
                        String userId = userObj.getString("user_id").trim();
                        // Preference keys and values are stored encrypted
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(stringCipher.encryptToHexBase64(nativeController.UserData(3)), stringCipher.encryptToHexBase64(userId));
                        editor.putString(stringCipher.encryptToHexBase64(nativeController.UserData(4)), stringCipher.encryptToHexBase64(name));
                        editor.putString(stringCipher.encryptToHexBase64(nativeController.UserData(5)), stringCipher.encryptToHexBase64( email));
                        editor.putString(stringCipher.encryptToHexBase64(nativeController.UserData(6)), stringCipher.encryptToHexBase64(mobile));
                        // A server value of the literal text "null" is stored as the marker "no
                        // image", which onCreate checks before loading a picture.
                        if (!userImage.equals("null")) {
                            editor.putString(stringCipher.encryptToHexBase64(nativeController.UserData(7)), stringCipher.encryptToHexBase64( userImage));
                        } else {
                            editor.putString(stringCipher.encryptToHexBase64(nativeController.UserData(7)), stringCipher.encryptToHexBase64("no image"));
                        }
                        // This flag's value is written plain, not encrypted, unlike the other
                        // entries.
                        editor.putString(stringCipher.encryptToHexBase64(nativeController.UserData(2)), "y");
                        // commit writes synchronously, so the data is saved before finish closes
                        // the screen.
                        editor.commit();
                        Toast.makeText(getApplicationContext(), jsonObject.getString("Description"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        onError(jsonObject.getString("Description"), code);
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                    onError("No Result. Check your details and try again", code);
                } catch (Exception e) {
                    e.printStackTrace();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bm = null;
        // Gallery path: the file path is looked up in the DATA column of the picked uri and
        // decoded straight from that file.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            String imgDecodableString = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            BitmapFactory.Options options = null;
            options = new BitmapFactory.Options();
            options.inTempStorage = new byte[50 * 1024];
            options.inJustDecodeBounds = false;
            // The decoder shrinks each side by this factor and may round it down to a power of
            // two. As 8, a 4000-pixel-wide photo decodes about 500 pixels wide, which keeps the
            // Base64 upload small.
            options.inSampleSize = 10;
            bm = BitmapFactory.decodeFile(imgDecodableString, options);
            if (bm == null) {
                // newer Android versions may give no path, or one the app can't read: the picture is read through its uri
                try (InputStream stream = getContentResolver().openInputStream(imageUri)) {
                    bm = BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If both decodes fail, nothing changes: the old preview and imageBase64 stay as they
            // were.
            if (bm != null) {
                imageBase64 = encodeImage(bm);
                profileImage.setImageBitmap(bm);
            }

        } else if (requestCode == 1888 && resultCode == RESULT_OK) {
            // Camera path: a capture intent with no output uri returns only a small thumbnail
            // bitmap in the "data" extra, and that thumbnail is what gets uploaded.
            bm = (Bitmap) data.getExtras().get("data");
            imageBase64 = encodeImage(bm);
            profileImage.setImageBitmap(bm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user:
                showImageSourceDialog();
                break;
            case R.id.home:
                finish();
                break;

            case R.id.btn_register:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the checks, so it is closed whatever the outcome.
                imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.ed_email)).getWindowToken(), 0);

                if (((EditText) findViewById(R.id.ed_name)).getText().toString().trim().length() < 3) {
                    snackbar = Snackbar.make(snackbarView, "Please enter your profile name.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else if (((EditText) findViewById(R.id.ed_email)).getText().toString().trim().length() < 5 || !((EditText) findViewById(R.id.ed_email)).getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                    snackbar = Snackbar.make(snackbarView, "Please enter your valid email address.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorAccent);
                    snackbar.show();
                } else {
                    progressDialog = new ProgressDialog(ProfileActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The field text is sent untrimmed even though the checks trimmed it. The
                    // mobile comes from the read-only field.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    params.put("mobile", ((EditText) findViewById(R.id.ed_mobile)).getText().toString());
                    params.put("name",((EditText) findViewById(R.id.ed_name)).getText().toString());
                    params.put("email", ((EditText) findViewById(R.id.ed_email)).getText().toString());
                    apiTask = new TokenImageRequestSender(callback, ProfileActivity.this);
                    try {
                        // The JSON of the fields is encrypted as one string and posted, with
                        // imageBase64 and "2", to the Getvalue(11) prefix plus registerUser.php;
                        // the reply reaches callback. If the call throws, only the dialog is
                        // dismissed and no message is shown.
                        apiTask.postTokenAndImage(nativeController.Getvalue(11) + "registerUser.php", stringCipher.encryptToHexBase64(new JSONObject(params).toString()), imageBase64,"2");
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        profileImage = (CircleImageView) findViewById(R.id.img_user);
        snackbarView = findViewById(R.id.snackbar);
        doneView = findViewById(R.id.done);
        prefs = getSharedPreferences("MyPrefsFile",  MODE_PRIVATE);
        setupCallback();
        profileImage.setOnClickListener(this);
        ((ImageView) findViewById(R.id.home)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_register)).setOnClickListener(this);
        EditText mobileEditText =findViewById(R.id.ed_mobile);
         // The "user" extra selects the mode. "n" means a new user, so the mobile number passed in
         // is filled in and the done link is hidden; any other value loads the saved profile for
         // updating.
         if (getIntent().getExtras().getString("user").equals("n")) {
            mobileEditText.setText(getIntent().getExtras().getString("mobile"));
            doneView.setVisibility(View.GONE);
        } else {
            try {
                ((TextView) findViewById(R.id.header)).setText("Profile");
                ((Button) findViewById(R.id.btn_register)).setText("Update");
                // Each key is looked up by encrypting the plain key name the same way onSuccess
                // wrote it. A missing entry yields "", which is still passed to decrypt.
                final String name = stringCipher.decrypt(prefs.getString(stringCipher.encryptToHexBase64(nativeController.UserData(4)), ""));
                final String email = stringCipher.decrypt(prefs.getString(stringCipher.encryptToHexBase64(nativeController.UserData(5)), ""));
                final String mobile = stringCipher.decrypt(prefs.getString(stringCipher.encryptToHexBase64(nativeController.UserData(6)), ""));
                final String image = stringCipher.decrypt(prefs.getString(stringCipher.encryptToHexBase64(nativeController.UserData(7)), ""));
                String data = name + "=" + email + "=" + mobile + "=" +nativeController.Getvalue(11)+ image;
                ((EditText) findViewById(R.id.ed_name)).setText(name.trim());
                ((EditText) findViewById(R.id.ed_mobile)).setText(mobile.trim());
                ((EditText) findViewById(R.id.ed_email)).setText(email.trim());
                // The stored image is a path appended to the Getvalue(11) prefix. The "no image"
                // marker skips the load and keeps the layout's default picture.
                if(!image.trim().equals("no image")) {
                    Picasso.with(ProfileActivity.this).load(nativeController.Getvalue(11) + image).into((CircleImageView) findViewById(R.id.img_user));
                }

            } catch (Exception e) {
                // Any failure while reading or decrypting leaves the form partly or fully empty
                // instead of closing the screen.
                e.printStackTrace();

            }
        }
         // Removing the key listener makes the mobile field read-only in both modes, so the number
         // sent is the one given by the caller or the one stored.
         mobileEditText.setKeyListener(null);
         doneView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only a grant for request code 1 reopens the gallery picker; a denial does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, galleryRequestCode);
                }
                break;

            default:
                break;
        }
    }
}
