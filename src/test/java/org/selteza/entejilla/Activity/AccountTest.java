/*
 * Robolectric tests for the registration, OTP and profile screens, driven through the real
 * activities against the server object from AppTest. Each test types into views, clicks, waits for
 * the screen to finish, and then follows the intent it started. Stored profile values are read
 * back by decrypting shared preferences with the app's own cipher. The photo tests also install
 * Gallery as the media-store provider, then fetch the uploaded picture from the server to compare
 * its size and colour.
 */
package org.selteza.entejilla.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    /** Registers the mobile number; the server sends the OTP to it. */
    private static RegistrationActivity register(String mobile) {
        RegistrationActivity registration = launch(RegistrationActivity.class, new Intent());
        type(registration, R.id.ed_mobile, mobile);
        click(registration, R.id.btn_submit);
        // Waits for the screen to finish; the tests take this as the point where the OTP has been
        // sent and OTPActivity's intent exists.
        waitUntil(registration::isFinishing);
        return registration;
    }

    private String stored(int n) throws Exception {
        // Preference keys are the encrypted UserData(n) names, and the fixed IV gives the same key
        // each time, so the key is found by encrypting the name. A missing entry yields empty
        // text, which decrypt returns unchanged.
        return cipher.decrypt(prefs().getString(cipher.encryptToHexBase64(nativeController.UserData(n)), ""));
    }

    /** The profile photo that the server serves at the stored user image path. */
    private Bitmap servedPhoto() throws Exception {
        // The URL is the base Getvalue(11) followed by the stored image path from slot 7.
        try (InputStream image = new URL(nativeController.Getvalue(11) + stored(7)).openStream()) {
            return BitmapFactory.decodeStream(image);
        }
    }

    @Test
    public void registersAMobileNumberWithoutShowingTheOtp() {
        RegistrationActivity registration = launch(RegistrationActivity.class, new Intent());
        // The country code field is fixed and cannot be edited.
        assertTrue(!registration.findViewById(R.id.ed_countryCode).isEnabled());
        type(registration, R.id.ed_mobile, "98765");
        click(registration, R.id.btn_submit);
        // Five digits are refused with a snackbar, and the screen stays open for a second try.
        assertEquals("Please enter valid mobile number", snackbar(registration));

        type(registration, R.id.ed_mobile, "9876543210");
        click(registration, R.id.btn_submit);
        waitUntil(registration::isFinishing);
        // The code is read from the server's record. The toast only carries a fixed message, so
        // the OTP itself is never shown on screen.
        assertTrue(server.otpSentTo("9876543210").matches("[0-9]{6}"));
        assertEquals("OTP sent to your mobile number", ShadowToast.getTextOfLatestToast());
        OTPActivity otp = follow(registration, OTPActivity.class);
        // The number reaches the OTP screen as the "mobile" extra.
        assertEquals("9876543210", otp.getIntent().getStringExtra("mobile"));
    }

    @Test
    public void verifiesTheOtpAndOpensANewProfile() {
        RegistrationActivity registration = register("9876543210");
        // the user reads the code in the SMS
        String sent = server.otpSentTo("9876543210");
        OTPActivity otp = follow(registration, OTPActivity.class);
        type(otp, R.id.ed_otp, "12345");
        click(otp, R.id.btn_verify);
        // A wrong five-digit code keeps the screen open with an error text.
        waitForText(otp, "Invalid OTP");

        // The server's own code finishes the screen and leads to a fresh profile.
        type(otp, R.id.ed_otp, sent);
        click(otp, R.id.btn_verify);
        waitUntil(otp::isFinishing);
        ProfileActivity profile = follow(otp, ProfileActivity.class);
        assertEquals("9876543210", text(profile, R.id.ed_mobile));
        assertEquals("Register", text(profile, R.id.header));
        // A new profile shows the verified number and the header Register, and hides the done
        // view.
        assertEquals(View.GONE, profile.findViewById(R.id.done).getVisibility());
    }

    @Test
    public void createsAProfileThenUpdatesIt() throws Exception {
        ProfileActivity profile = newProfile("9876543210");
        submit(profile, "Sara Thomas", "sara@mail");
        assertEquals("Please enter your valid email address.", snackbar(profile));
        submit(profile, "Sara Thomas", "sara@mail.example");
        waitUntil(profile::isFinishing);
        assertEquals("Registration completed successfully", ShadowToast.getTextOfLatestToast());

        // the home screen's edit button opens the stored profile
        ProfileActivity edit = launch(ProfileActivity.class, new Intent().putExtra("user", "y"));
        assertEquals("Profile", text(edit, R.id.header));
        assertEquals("Update", text(edit, R.id.btn_register));
        // Name, email and mobile are joined with spaces to check all three values loaded from
        // storage in one assertion.
        assertEquals("Sara Thomas sara@mail.example 9876543210",
                text(edit, R.id.ed_name) + " " + text(edit, R.id.ed_email) + " " + text(edit, R.id.ed_mobile));
        // The address has capitals, a dot in the local part, a hyphen and digit in the domain, and
        // a three-part suffix, all of which the email check must accept.
        submit(edit, "Sara T Thomas", "Sara.T@Mail-2.example.co.in");
        waitUntil(edit::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        // A fresh launch reads storage again, so this shows the update was saved and not only
        // displayed.
        ProfileActivity again = launch(ProfileActivity.class, new Intent().putExtra("user", "y"));
        assertEquals("Sara T Thomas Sara.T@Mail-2.example.co.in", text(again, R.id.ed_name) + " " + text(again, R.id.ed_email));
    }

    @Test
    public void saysWhyTheServerRefusedAProfile() throws Exception {
        logIn("3", "Meera Nair");
        ProfileActivity edit = launch(ProfileActivity.class, new Intent().putExtra("user", "y"));
        submit(edit, "Meera Nair", "meera@mail.example");
        // Seed user 3 is signed in. The server refuses the update, and its reason is shown while
        // the screen stays open.
        waitForText(edit, "Mobile number is missing");
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void takesAProfilePhotoThatTheServerServesBack() throws Exception {
        ProfileActivity profile = newProfile("9876543210");
        click(profile, R.id.img_user);
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView options = choice.findViewById(R.id.call_list);
        assertEquals("Take Photo", options.getAdapter().getItem(0));
        assertEquals("Choose from Gallery", options.getAdapter().getItem(1));
        // Tapping the photo opens a two-row source dialog. Row 0 picks the camera, which must
        // start an image-capture intent for a result.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        // The camera result carries an 8x6 red bitmap in the "data" extra, which the screen takes
        // as the photo.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        submit(profile, "Sara Thomas", "sara@mail.example");
        waitUntil(profile::isFinishing);

        Bitmap served = servedPhoto();
        assertEquals("8x6", served.getWidth() + "x" + served.getHeight());
        // The server's copy keeps the 8x6 size and the red colour at a middle pixel, so the upload
        // was not scaled.
        assertEquals(Color.RED, served.getPixel(3, 3));
    }

    /** The device's picture gallery: the row of any picture's uri holds the file that the test put there, or no path. */
    public static class Gallery extends ContentProvider {
        /**
         * The file served for every uri. It is set before the provider is installed and rewritten
         * by galleryPicture.
         */
        static File picture;
        /**
         * When true, the row's path is null, so the screen can reach the picture only through
         * openFile.
         */
        static boolean pathless;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // addRow needs one value per column, so this cursor serves only one-column
            // projections. The uri is ignored, so any image id returns this file.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{pathless ? null : picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the current file read-only for any uri, so rewriting it changes what later
            // picks return.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports PNG, which matches what galleryPicture writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksAProfilePhotoFromTheGalleryThatShowsAndIsSent() throws Exception {
        // Kept in the app's cache directory, which the provider and the activity both reach in the
        // same process.
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Gallery.pathless = false;
        galleryPicture(Color.BLUE);
        // Registering under the MediaStore authority makes media content uris resolve to this
        // provider.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        ProfileActivity profile = newProfile("9876543210");
        click(profile, R.id.img_user);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.call_list);
        // Row 1 is Choose from Gallery, which first asks for storage permission.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // storage allowed
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        shadowOf(profile.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant is recorded in the shadow application, and the result is delivered by hand;
        // only then does the screen start the pick intent.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_user)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(2, 2));

        // a newer Android's gallery gives no file path: the picture the user picks shows all the same
        Gallery.pathless = true;
        // The same file is rewritten green, so the second pick shows green only if the screen
        // reads the file again.
        galleryPicture(Color.GREEN);
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8)));
        shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_user)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(2, 2));
        submit(profile, "Sara Thomas", "sara@mail.example");
        waitUntil(profile::isFinishing);

        Bitmap served = servedPhoto();
        // The server's copy must match the preview's size and colour, whatever size the screen
        // gave the picture.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), served.getWidth() + "x" + served.getHeight());
        assertEquals(Color.GREEN, served.getPixel(2, 2));
    }

    /** Puts an 80x40 picture of the colour in the gallery's file. */
    private static void galleryPicture(int color) throws Exception {
        Bitmap picked = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        picked.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            // PNG is lossless, so every pixel keeps the exact colour the tests compare.
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
