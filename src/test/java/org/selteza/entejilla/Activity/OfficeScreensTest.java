/*
 * Drives the office screens against the stub server: the list of offices of one type, one office's
 * detail with its rating and reviews, its call, locate and mail actions, and its paged list of
 * more contacts. Most tests reach an office as a user does. They store a chosen district in
 * preferences, open the list, tap a row and follow the started screen, so each step hands its
 * activity and intent to the next. The private helpers add this screen's pieces to the shared ones
 * from AppTest: the number-picker dialog and the intent that an action starts.
 */
package org.selteza.entejilla.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import app.event.model.Office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfficeScreensTest extends AppTest {
    /** Riverside is the chosen district, as SplashActivity stores it. */
    private void inRiverside() throws Exception {
        // Slot 1 is the one the splash screen fills when a district is picked, as its test
        // decrypts it, and slot 12 takes the name; both values go in encrypted.
        store(1, "8", true);
        store(12, "Riverside", true);
    }

    /** Opens the Village Offices list as the Home tile does. */
    private SubOfficeActivity villageOffices() throws Exception {
        inRiverside();
        // The "name" extra becomes the action bar title, as the first test checks.
        return launch(SubOfficeActivity.class, new Intent().putExtra("id", "1").putExtra("name", "Village Office"));
    }

    /** Opens an office from the Village Offices list, its reviews loaded. */
    private OfficeViewActivity villageOffice(int row) throws Exception {
        SubOfficeActivity offices = villageOffices();
        // Waiting for exactly two rows means the row to tap is bound and laid out; row 0 is the
        // north office and row 1 the south one.
        tapRow(loadedList(offices, 2), row);
        OfficeViewActivity office = follow(offices, OfficeViewActivity.class);
        // Returns only once the dialog the office screen opened has closed, which is the point the
        // doc comment calls "reviews loaded".
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return office;
    }

    /** An office whose contact fields the server left empty. */
    private static OfficeViewActivity bareOffice() {
        // All contact, location and mail fields are empty and only the first three are set, so
        // call, locate and mail each take their not-found branch.
        Office office = new Office("105", "3", "Riverside Dispensary", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "");
        // Launching with an "office" extra skips the list and the server, so no waiting is needed
        // before clicking.
        return launch(OfficeViewActivity.class, new Intent().putExtra("office", office).putExtra("name", "Hospital"));
    }

    private static void pick(Dialog dialog, int item) {
        ListView list = dialog.findViewById(R.id.call_list);
        // Goes through the ListView so its item listener runs with the position as both position
        // and id; the idle then runs the dismissal and whatever the pick posted.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened(Activity screen) {
        // getNextStartedActivity consumes the intent, so each call reports a newer start, or none.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next.getAction().equals(Intent.ACTION_CHOOSER)) {
            // A chooser only wraps the real intent, so its EXTRA_INTENT carries the action and
            // data the test checks.
            next = next.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // Uri.decode turns an encoded space back into a space, which is why a landline reads as
        // "tel:0487 2200111" in the asserts.
        return next.getAction() + " " + Uri.decode(next.getDataString());
    }

    @Test
    public void listsTheOfficesOfATypeAndFiltersThem() throws Exception {
        SubOfficeActivity offices = villageOffices();
        RecyclerView list = loadedList(offices, 2);
        assertEquals("Village Office", offices.getSupportActionBar().getTitle());
        assertEquals("[Riverside North Village Office, Riverside South Village Office]", texts(list).toString());

        EditText filter = offices.findViewById(R.id.ed_office);
        // Checked without waiting: the empty result hides the list and shows the no-data text as
        // soon as the text changes.
        filter.setText("nowhere");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, offices.findViewById(R.id.text_nodata).getVisibility());
        // Matching ignores case, so "SOUTH" still finds the south office; the row update is waited
        // for, unlike the empty case.
        filter.setText("SOUTH");
        waitUntil(() -> texts(list).toString().equals("[Riverside South Village Office]"));
        // Row 0 of the filtered list opens the south office, so taps index the filtered rows, not
        // the full list.
        tapRow(list, 0);
        OfficeViewActivity office = follow(offices, OfficeViewActivity.class);
        assertEquals("Riverside South Village Office", ((TextView) office.findViewById(R.id.tv_officeName)).getText().toString());

        // Close empties the filter, and the check after it waits for both offices to come back.
        click(offices, R.id.img_close);
        assertEquals("", filter.getText().toString());
        loadedList(offices, 2);
    }

    @Test
    public void showsAnOfficeWithItsRatingAndReviews() throws Exception {
        OfficeViewActivity office = villageOffice(0);
        // The count arrives after the dialog closes, so it is waited for rather than read at once.
        waitUntil(() -> ((TextView) office.findViewById(R.id.tv_allReview)).getText().toString().equals("- 2 reviews"));
        assertEquals("4.5", ((TextView) office.findViewById(R.id.tv_allRate)).getText().toString());
        assertEquals(4.5f, ((RatingBar) office.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("Village Office", ((TextView) office.findViewById(R.id.tv_officeCat)).getText().toString());
        assertEquals("Anil Varma (Village Officer)", ((TextView) office.findViewById(R.id.tv_hod)).getText().toString());
        assertEquals("Bindu K", ((TextView) office.findViewById(R.id.tv_pioName)).getText().toString());
        // Two reviews give these texts, and the second carries a reply with its own author and
        // time, shown under it in the same row.
        assertEquals("[Meera Nair, Riverside North Village Office, 2026-06-11 12:40:00, Helpful staff, short queue., "
                        + "Ravi Kumar, Riverside North Village Office, 2026-03-02 10:15:00, Certificate issued on the same day., "
                        + "Village Officer, 2026-03-03 09:00:00, Thank you for the feedback.]",
                texts(loadedList(office, 2)).toString());
    }

    @Test
    public void asksToRegisterThenPostsARatedReview() throws Exception {
        OfficeViewActivity office = villageOffice(0);
        // With no user stored, the review button starts registration instead of opening the
        // dialog.
        click(office, R.id.ln_review);
        follow(office, RegistrationActivity.class);

        // Once a user is stored, the next click opens the review dialog filled with that user's
        // name.
        logIn("3", "Meera Nair");
        click(office, R.id.ln_review);
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("Meera Nair", ((TextView) review.findViewById(R.id.UserName)).getText().toString());
        EditText text = review.findViewById(R.id.ed_text);
        // Four characters is under the five-character minimum, so the field shows an error and
        // Post is disabled.
        text.setText("Slow");
        assertEquals("Review Text Should be atleast 5 Character Length", text.getError().toString());
        assertFalse(review.findViewById(R.id.tv_post).isEnabled());
        text.setText("Quick and polite.");
        // Valid text with no stars still enables Post, but the click is refused with a toast.
        review.findViewById(R.id.tv_post).performClick();
        assertEquals("Please Choose a Rating", ShadowToast.getTextOfLatestToast());

        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(3);
        // The numbers agree with a plain average: 4.5 over two reviews sums to 9, adding 3 gives
        // 12 over three, the 4.0 checked below.
        review.findViewById(R.id.tv_post).performClick();
        waitUntil(() -> ((TextView) office.findViewById(R.id.tv_allReview)).getText().toString().equals("- 3 reviews"));
        assertFalse(review.isShowing());
        assertEquals("Thank you. Your review has been posted.", snackbar(office));
        assertEquals("4.0", ((TextView) office.findViewById(R.id.tv_allRate)).getText().toString());
        // The new review comes first, in the top row of the three.
        assertTrue(texts(loadedList(office, 3).getChildAt(0)).contains("Quick and polite."));
    }

    @Test
    public void callsTheOfficeOnceCallingIsAllowed() throws Exception {
        OfficeViewActivity office = villageOffice(0);
        click(office, R.id.ln_call);
        Dialog numbers = ShadowDialog.getLatestDialog();
        // The office's landline is listed first, then its mobile, then a cancel entry.
        assertEquals("[0487 2200101, 9400000101, CANCEL]", texts(numbers.getWindow().getDecorView()).toString());
        // Item 1 is the mobile; without CALL_PHONE the screen asks for it before calling.
        pick(numbers, 1);
        assertFalse(numbers.isShowing());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(office).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow grants the permission and the result is then delivered by hand with code 1
        // and 0, which is PERMISSION_GRANTED; only then does the pending call start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        office.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        assertEquals(Intent.ACTION_CALL + " tel:9400000101", opened(office));

        // An office with no numbers shows a snackbar instead of the number dialog.
        OfficeViewActivity bare = bareOffice();
        click(bare, R.id.ln_call);
        assertEquals("Contact not found.", snackbar(bare));
    }

    @Test
    public void locatesTheOfficeByMapLinkOrCoordinates() throws Exception {
        OfficeViewActivity north = villageOffice(0);
        click(north, R.id.ln_locate);
        // The north office has coordinates, so a geo URI is built from latitude and longitude, a
        // query label of name and address, and zoom 16.
        assertEquals(Intent.ACTION_VIEW + " geo:10.5270,76.2140?q=10.5270,76.2140(Riverside North Village Office, Main Road, Riverside North)&z=16",
                opened(north));
        // The south office has a map link instead, which is opened as it stands.
        OfficeViewActivity south = villageOffice(1);
        click(south, R.id.ln_locate);
        assertEquals(Intent.ACTION_VIEW + " https://maps.example/vo-south", opened(south));

        OfficeViewActivity bare = bareOffice();
        click(bare, R.id.ln_locate);
        assertEquals("Location data not found.", snackbar(bare));
    }

    @Test
    public void mailsTheOfficeWhenItHasAnAddress() throws Exception {
        OfficeViewActivity north = villageOffice(0);
        click(north, R.id.ln_mail);
        // The north office has an address, so a mailto intent starts; the south one has none and
        // only shows a snackbar.
        assertEquals(Intent.ACTION_SENDTO + " mailto:vo.north@riverside.example", opened(north));
        OfficeViewActivity south = villageOffice(1);
        click(south, R.id.ln_mail);
        assertEquals("Email id not found.", snackbar(south));
        // A null here proves no mail app was started.
        assertNull(shadowOf(south).getNextStartedActivity());
    }

    @Test
    public void opensTheOfficesMoreContacts() throws Exception {
        OfficeViewActivity office = villageOffice(0);
        click(office, R.id.ln_more);
        MoreContactsActivity contacts = follow(office, MoreContactsActivity.class);
        // The office's id travels as "office_id"; 101 is the north office's id in the stub data.
        assertEquals("101", contacts.getIntent().getStringExtra("office_id"));
        assertEquals("More Contacts", contacts.getSupportActionBar().getTitle());
    }

    /**
     * The taller screen lets all three contact rows be laid out, which loadedList needs to count
     * them as children.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void listsMoreContactsAndCallsOrMailsThem() throws Exception {
        inRiverside();
        MoreContactsActivity contacts = launch(MoreContactsActivity.class, new Intent().putExtra("office_id", "101"));
        RecyclerView list = loadedList(contacts, 3);
        // Each row shows name, post, numbers, subject, Call and Mail; an empty field shows
        // nothing, so rows differ in length.
        assertEquals("[Bindu K, Special Village Officer, 9400000111, 0487 2200111, Certificates, Call, Mail, "
                        + "Charles P, Village Assistant, 9400000112, Land tax, Call, Mail, "
                        + "Rajan M, Field Assistant, 0487 2200114, Site inspection, Call, Mail]",
                texts(list).toString());

        click(list.getChildAt(0).findViewById(R.id.img_call));
        Dialog numbers = ShadowDialog.getLatestDialog();
        assertEquals("[0487 2200111, 9400000111, CANCEL]", texts(numbers.getWindow().getDecorView()).toString());
        // Item 0 here is the landline, listed before the mobile.
        pick(numbers, 0);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, and reading it
        // consumes it, so the next check sees only what comes after.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(contacts).getNextStartedActivity().getAction());
        // an interrupted request comes back without results: no call
        contacts.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(shadowOf(contacts).getNextStartedActivity());
        // the user allows calls: the number picked before is called
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contacts.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL + " tel:0487 2200111", opened(contacts));

        list.getChildAt(0).findViewById(R.id.img_mail).performClick();
        assertEquals(Intent.ACTION_SENDTO + " mailto:bindu@riverside.example", opened(contacts));
        // The second contact has no mail address, so its Mail button starts nothing.
        list.getChildAt(1).findViewById(R.id.img_mail).performClick();
        assertNull(shadowOf(contacts).getNextStartedActivity());
    }

    @Test
    public void loadsTheNextPageOfContactsAtTheEndOfTheList() throws Exception {
        inRiverside();
        // Office 103 has more contacts than one page holds: the first load brings seven.
        MoreContactsActivity contacts = launch(MoreContactsActivity.class, new Intent().putExtra("office_id", "103"));
        RecyclerView list = loadedList(contacts);
        assertEquals(7, list.getAdapter().getItemCount());
        // Scrolling to the last row asks for the next page, which adds one contact.
        list.scrollToPosition(6);
        waitUntil(() -> list.getAdapter().getItemCount() == 8);
        list.scrollToPosition(7);
        waitUntil(() -> list.findViewHolderForAdapterPosition(7) != null);
        assertEquals("Mohan D", texts(list.findViewHolderForAdapterPosition(7).itemView).get(0));
        // the page after the last has no contacts: the screen stays
        settle();
        // An empty page leaves the screen open rather than finishing it.
        assertFalse(contacts.isFinishing());
    }
}
