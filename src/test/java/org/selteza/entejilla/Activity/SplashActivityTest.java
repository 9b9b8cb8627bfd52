/*
 * Covers the launcher screen. It loads the districts from the server, filters them as the user
 * types, and opens home for the picked one. It also saves that pick, so later launches skip the
 * list, and shows a message when the server cannot be reached.
 */
package org.selteza.entejilla.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import app.event.model.EventDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {
    @Test
    public void listsTheDistrictsAndOpensThePickedOne() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        RecyclerView list = loadedList(splash);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("[Riverside, Hillview]", texts(list).toString());

        // Row 1 is Hillview, the second district.
        tapRow(list, 1);
        HomeActivity home = follow(splash, HomeActivity.class);
        // The district reaches home as a serializable EventDetail extra.
        assertEquals("Hillview", ((EventDetail) home.getIntent().getSerializableExtra("district")).getName());
        // The pick is saved encrypted under the encrypted UserData(1) key, the same slot
        // OfficeScreensTest fills by hand.
        assertEquals("9", cipher.decrypt(prefs().getString(cipher.encryptToHexBase64(nativeController.UserData(1)), "")));
        // The splash finishes once it hands over to home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensTheSavedDistrictStraightAway() throws Exception {
        // Picking saves the district, so the next launch opens home with no tap.
        pickDistrict(0);
        assertEquals("Riverside", ((EventDetail) reopenHome().getIntent().getSerializableExtra("district")).getName());
    }

    @Test
    public void saysSoWhenTheServerCannotBeReached() {
        // With the server stopped before launch, the district request fails and its message shows
        // instead.
        server.stop();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitForText(splash, "No internet Access, Check your internet connection.");
    }

    @Test
    public void filtersTheDistrictsAsTheUserTypes() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        RecyclerView list = loadedList(splash);
        EditText search = splash.findViewById(R.id.ed_dist_search);

        search.setText("hill");
        waitUntil(() -> texts(list).toString().equals("[Hillview]"));
        search.setText("nowhere");
        // A text that matches nothing hides the list.
        assertEquals(View.GONE, list.getVisibility());
        search.setText("");
        // Clearing the text brings both districts back.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // once a filter is cleared, taps index the full list again
        search.setText("hill");
        search.setText("");
        tapRow(list, 0);
        assertEquals("Riverside", ((EventDetail) follow(splash, HomeActivity.class).getIntent().getSerializableExtra("district")).getName());
    }

    @Test
    public void opensADistrictPickedFromTheFilteredListAgainOnTheNextLaunch() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        RecyclerView list = loadedList(splash);
        ((EditText) splash.findViewById(R.id.ed_dist_search)).setText("hill");
        waitUntil(() -> texts(list).toString().equals("[Hillview]"));
        // Row 0 of the filtered list is Hillview, so the saved district must be that one, not row
        // 0 of the full list.
        tapRow(list, 0);
        assertEquals("Hillview", ((EventDetail) follow(splash, HomeActivity.class).getIntent().getSerializableExtra("district")).getName());
        assertEquals("Hillview", ((EventDetail) reopenHome().getIntent().getSerializableExtra("district")).getName());
    }
}
