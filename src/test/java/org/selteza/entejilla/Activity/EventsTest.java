/*
 * Robolectric tests of the events pager screen, reached through the home screen's view-all button.
 * The tests page through the two event cards, share a screenshot as a content URI, like an event
 * (which works only after login), and call or locate an event. Each test first reaches the screen
 * through events(), which waits until both card fragments exist. It then picks a card by page
 * through card() and checks the texts, toasts and started intents that follow its clicks.
 */
package org.selteza.entejilla.Activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends AppTest {
    /**
     * Follows the started intent into a TopTenActivity and blocks until the fragment manager holds
     * two fragments, one per seeded event, so later card lookups do not race the pager's fragment
     * creation.
     */
    private TopTenActivity events(HomeActivity home) {
        home.findViewById(R.id.btn_view_all_event).performClick();
        TopTenActivity events = follow(home, TopTenActivity.class);
        waitUntil(() -> events.getSupportFragmentManager().getFragments().size() == 2);
        return events;
    }

    /** The card of the given page. */
    private View card(TopTenActivity events, int page) {
        // Matches on the fragment argument "someTitle6", which holds the one-based page number as
        // text, so the fragment manager's order does not matter. Page 0 looks for "1" and page 1
        // for "2". A fragment without arguments would throw here.
        for (Fragment fragment : events.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getString("someTitle6").equals(String.valueOf(page + 1))) {
                return fragment.getView();
            }
        }
        // Reached when no argument matches, e.g. page 2 when only two cards exist.
        throw new AssertionError("no card " + page);
    }

    private static int heart(View card) {
        // Compares by the drawable's source resource id, read through Robolectric's shadow, so
        // callers can test against R.drawable constants instead of bitmaps.
        return shadowOf(((ImageView) card.findViewById(R.id.btn_eve_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browsesTheEventsPageByPageAndOpensAVideo() {
        TopTenActivity events = events(openHome(0));
        ViewPager pager = events.findViewById(R.id.pager1);
        View video = events.findViewById(R.id.video);
        assertEquals(2, pager.getAdapter().getCount());
        // The texts come in layout order: number, title, like count, the three button labels, then
        // the description.
        assertEquals("[9400000301, River Festival, 1, Like, Call, Locate, Boat races and music on the river bank.]", texts(card(events, 0)).toString());
        assertEquals("[9400000302, Book Fair, 0, Like, Call, Locate, A week of books and talks at the town hall.]", texts(card(events, 1)).toString());
        assertEquals("1", ((TextView) events.findViewById(R.id.topten_number)).getText().toString());
        // The first event has no video, so its button is hidden, while the second event's is shown
        // once its page is current.
        assertEquals(View.GONE, video.getVisibility());

        // Setting the page updates the counter and the video button at once, without waiting.
        pager.setCurrentItem(1);
        assertEquals("2", ((TextView) events.findViewById(R.id.topten_number)).getText().toString());
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        Intent watch = shadowOf(events).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://video.example/book-fair", watch.getDataString());
    }

    @Test
    public void sharesAScreenshotThroughTheFileProvider() {
        TopTenActivity events = events(openHome(0));
        // Storage permission is granted before the click, so the click shares right away instead
        // of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        events.findViewById(R.id.share).performClick();

        Intent share = shadowOf(events).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", screenshot.getScheme());
        assertEquals("org.selteza.entejilla", screenshot.getAuthority());
        // The file name is four digits, then five groups of an underscore and two digits, then
        // .jpg.
        assertTrue(screenshot.getLastPathSegment().matches("\\d{4}(_\\d\\d){5}\\.jpg"));
    }

    @Test
    public void likesAnEventOnlyWhenLoggedIn() throws Exception {
        HomeActivity home = openHome(0);
        TopTenActivity events = events(home);
        // While logged out, the tap only shows a toast and leaves the heart and count unchanged.
        card(events, 1).findViewById(R.id.top_heart).performClick();
        assertEquals("Please login to like the event", ShadowToast.getTextOfLatestToast());

        // These two stored values put the app in the logged-in state for the second tap.
        store(2, "y", false);
        store(3, "2", true);
        card(events, 1).findViewById(R.id.top_heart).performClick();
        // The like goes through the stub server, so the heart switches to the filled drawable only
        // after the reply arrives.
        settle();
        waitUntil(() -> heart(card(events, 1)) == R.drawable.topten_heart);
        assertEquals("1", ((TextView) card(events, 1).findViewById(R.id.top_ev_likes)).getText().toString());

        // Reopening the screen from the same home checks that the like and its count come back
        // from the server on a fresh load. It also checks that the first event's heart is filled.
        TopTenActivity again = events(home);
        assertEquals(R.drawable.topten_heart, heart(card(again, 1)));
        assertEquals("1", ((TextView) card(again, 1).findViewById(R.id.top_ev_likes)).getText().toString());
        assertEquals(R.drawable.topten_heart, heart(card(again, 0)));
    }

    @Test
    public void callsAndLocatesAnEvent() {
        TopTenActivity events = events(openHome(0));
        card(events, 0).findViewById(R.id.top_call).performClick();
        // Without CALL_PHONE, the first tap starts the permission request instead of a call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(events).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        card(events, 0).findViewById(R.id.top_call).performClick();
        Intent call = shadowOf(events).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9400000301", call.getDataString());

        card(events, 0).findViewById(R.id.top_locate).performClick();
        // The first event has a map link that opens directly, while the second has none and only
        // shows a toast.
        assertEquals("https://maps.example/river-bank", shadowOf(events).getNextStartedActivity().getDataString());
        card(events, 1).findViewById(R.id.top_locate).performClick();
        assertEquals("Location Info not available.!", ShadowToast.getTextOfLatestToast());
    }
}
