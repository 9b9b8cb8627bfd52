/*
 * Robolectric tests of the latest-reviews screen on a tall display, reached from the launcher and
 * the home screen. The tests cover the default listing with its rating breakdown, the filter
 * dialog and its cancel button, and the phone call an admin can place to a reviewer who shared a
 * number. openReviews() handles both a first run, which picks the district, and a later run, which
 * forwards straight to it. rows() flattens the list's texts for comparison.
 */
package org.selteza.entejilla.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every review row is laid out. */
@Config(qualifiers = "h1500dp")
public class LatestReviewsTest extends AppTest {
    /** Picks Riverside on the first run (a later run opens it straight away), then taps Latest Reviews on the home screen. */
    private LatestReviewsActivity openReviews() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        RecyclerView districts = splash.findViewById(R.id.recycler_view1);
        // Either the launcher forwards to a saved district and finishes, or it shows the district
        // list, which is then tapped.
        waitUntil(() -> splash.isFinishing() || districts.getAdapter() != null && districts.getAdapter().getItemCount() > 0);
        if (!splash.isFinishing()) {
            tapRow(districts, 0);
        }
        HomeActivity home = follow(splash, HomeActivity.class);
        home.findViewById(R.id.ln_btn_sd).performClick();
        LatestReviewsActivity reviews = follow(home, LatestReviewsActivity.class);
        RecyclerView list = reviews.findViewById(R.id.recycler_view1);
        // Waits until the reviews have loaded before returning.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return reviews;
    }

    private static String rows(LatestReviewsActivity reviews) {
        return texts(reviews.findViewById(R.id.recycler_view1)).toString();
    }

    @Test
    public void showsTheDistrictsLatestReviewsWithTheirRatingBreakdown() {
        LatestReviewsActivity reviews = openReviews();
        assertEquals("Riverside > All Category > All Rating", text(reviews, R.id.filterText));
        assertEquals("2", text(reviews, R.id.txt_office));
        assertEquals("3", text(reviews, R.id.txt_reviews));
        assertEquals("[1, 1, 0, 1, 0]", "[" + text(reviews, R.id.rating_5) + ", " + text(reviews, R.id.rating_4) + ", "
                + text(reviews, R.id.rating_3) + ", " + text(reviews, R.id.rating_2) + ", " + text(reviews, R.id.rating_1) + "]");
        // The bar shows 33, matching the one five-star review out of three.
        assertEquals(33, ((ProgressBar) reviews.findViewById(R.id.progressBar)).getProgress());
        // An office's reply follows the review it answers, in the same flattened list.
        assertEquals("[Ravi Kumar, Riverside Taluk Office, 2026-09-20 15:05:00, Had to visit three times for one file., "
                + "Meera Nair, Riverside North Village Office, 2026-06-11 12:40:00, Helpful staff, short queue., "
                + "Ravi Kumar, Riverside North Village Office, 2026-03-02 10:15:00, Certificate issued on the same day., "
                + "Village Officer, 2026-03-03 09:00:00, Thank you for the feedback.]", rows(reviews));
    }

    @Test
    public void filtersByDistrictOfficeCategoryAndRating() {
        LatestReviewsActivity reviews = openReviews();
        shadowOf(reviews).clickMenuItem(R.id.action_filter);
        // The dialog's spinners appear after its data loads, so the test waits for spinner1.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spinner1) != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner district = filter.findViewById(R.id.spinner1);
        Spinner category = filter.findViewById(R.id.spinner2);
        Spinner rating = filter.findViewById(R.id.spinner3);
        assertEquals("[All District, Riverside, Hillview]", items(district));
        assertEquals("[All Category, Village Office, Taluk Office, Hospital]", items(category));
        district.setSelection(1);
        category.setSelection(1);
        // Rating position 4 yields "4 Rating" in the filter text.
        rating.setSelection(4);
        // Idling the main looper lets the spinners' selection callbacks run before apply reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> text(reviews, R.id.filterText).equals("Riverside > Village Office > 4 Rating"));
        assertEquals("[Ravi Kumar, Riverside North Village Office, 2026-03-02 10:15:00, Certificate issued on the same day., "
                + "Village Officer, 2026-03-03 09:00:00, Thank you for the feedback.]", rows(reviews));
        assertEquals("1", text(reviews, R.id.txt_reviews));
        // Only the four-star breakdown row stays visible after filtering.
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.ln_four).getVisibility());
        assertEquals(View.GONE, reviews.findViewById(R.id.ln_five).getVisibility());

        // Cancel closes the dialog and keeps the list as it is
        shadowOf(reviews).clickMenuItem(R.id.action_filter);
        // Waits for a new dialog distinct from the first filter dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != filter && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        settle();
        // Cancel leaves the single filtered row in place.
        assertEquals(1, ((RecyclerView) reviews.findViewById(R.id.recycler_view1)).getAdapter().getItemCount());
    }

    /**
     * Joins the spinner items in the same form as List.toString.
     */
    private static String items(Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        }
        return "[" + items + "]";
    }

    @Test
    public void letsTheCollectorCallAConsentingReviewer() throws Exception {
        logIn("1", "Asha Collector", "asha@riverside.example", "9000000001", "images/user-1.png");
        // The first pass saves the district, and the second opens it directly, where the admin
        // role is known and consenting reviewers' numbers are shown.
        openReviews();
        LatestReviewsActivity reviews = openReviews();
        String rows = rows(reviews);
        // Only the reviewer who shared a number gets it appended to the name.
        assertTrue(rows, rows.startsWith("[Ravi Kumar(Mob: 9000000002), ") && rows.contains(", Meera Nair, "));
        assertTrue(rows, rows.contains(", Ravi Kumar(Mob: 9000000002), Riverside North"));

        RecyclerView list = reviews.findViewById(R.id.recycler_view1);
        // Tapping row 1, whose reviewer shared no number, must open no new dialog, so the latest
        // dialog stays the same.
        Dialog loading = ShadowDialog.getLatestDialog();
        tapRow(list, 1);
        assertSame(loading, ShadowDialog.getLatestDialog());
        tapRow(list, 0);
        Dialog call = ShadowDialog.getLatestDialog();
        ListView numbers = call.findViewById(R.id.call_list);
        assertEquals("9000000002", numbers.getItemAtPosition(0));
        shadowOf(reviews.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, picking the number calls it directly and closes the dialog.
        numbers.performItemClick(null, 0, 0);
        Intent dial = shadowOf(reviews).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:9000000002", dial.getDataString());
        assertFalse(call.isShowing());
    }

    @Test
    public void aTapAfterAFilterOpensOneCallDialog() throws Exception {
        logIn("1", "Asha Collector", "asha@riverside.example", "9000000001", "images/user-1.png");
        openReviews();
        LatestReviewsActivity reviews = openReviews();
        shadowOf(reviews).clickMenuItem(R.id.action_filter);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner1) != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.spinner1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.btn_apply).performClick();
        tapRow(loadedList(reviews, 3), 0);
        // After the list reloads under the filter, one tap must show exactly one call dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.call_list) != null).count());
    }
}
