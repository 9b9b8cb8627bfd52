/*
 * Robolectric tests of the district home screen. It shows the office types as a grid or list, the
 * banners and an update prompt, runs office search from four letters, and builds a navigation
 * drawer from the district's menus and links. The header offers sign-up, profile and logout
 * depending on login state, and the shortcut bar opens its screens. Each test opens a district
 * through home(), or reopenHome() when a saved district must be used. It then taps views or drawer
 * items and checks the next started intent in order through assertStarted or
 * getNextStartedActivity.
 */
package org.selteza.entejilla.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    /** Opens the home screen of the district at row {@code row} of the launcher's list, its office types loaded. */
    private HomeActivity home(int row) {
        HomeActivity home = openHome(row);
        loadedList(home);
        return home;
    }

    /**
     * Lists only top-level titles; submenu entries are read separately.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Taps the drawer entry with the title, in the drawer or one of its submenus, as a tap on its row does. */
    private static boolean tapDrawerItem(Menu menu, String title) {
        // Depth-first search: a submenu is searched before later siblings, and the first match
        // wins. It returns false when nothing matches, so the overload asserts with the title as
        // its message.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return true;
            }
            if (item.hasSubMenu() && tapDrawerItem(item.getSubMenu(), title)) {
                return true;
            }
        }
        return false;
    }

    private static void tapDrawerItem(HomeActivity home, String title) {
        assertTrue(title, tapDrawerItem(((NavigationView) home.findViewById(R.id.nav_view)).getMenu(), title));
    }

    private static void assertStarted(HomeActivity home, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check started
        // screens in order. If nothing was started, this throws NullPointerException.
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheDistrictsOfficeTypesAndBannersAndSwitchesGridAndList() {
        HomeActivity home = home(0);
        RecyclerView types = home.findViewById(R.id.recycler_view1);
        assertEquals("Riverside", ((TextView) home.findViewById(R.id.txtDistrictName)).getText().toString());
        assertEquals("[Village Office, Taluk Office, Hospital]", texts(types).toString());
        // Grid mode shows three columns.
        assertEquals(3, ((GridLayoutManager) types.getLayoutManager()).getSpanCount());

        ViewPager banners = home.findViewById(R.id.pager1);
        waitUntil(() -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        // Banner texts load after the adapter is set, so they are awaited separately.
        waitUntil(() -> texts(banners).contains("River Festival"));
        // the seed's app version is no newer than the installed one: no update prompt
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(dialog.getWindow().getDecorView()).contains("ALERT"));
        }

        // The grid button toggles between one column and three, and the rows stay the same.
        home.findViewById(R.id.btn_view_grid).performClick();
        assertEquals(1, ((GridLayoutManager) types.getLayoutManager()).getSpanCount());
        waitUntil(() -> texts(types).toString().equals("[Village Office, Taluk Office, Hospital]"));
        home.findViewById(R.id.btn_view_grid).performClick();
        assertEquals(3, ((GridLayoutManager) types.getLayoutManager()).getSpanCount());

        tapRow(types, 1);
        SubOfficeActivity offices = follow(home, SubOfficeActivity.class);
        // Tapping office type row 1 passes its id "2" and its name to the sub-office screen.
        assertEquals("2", offices.getIntent().getStringExtra("id"));
        assertEquals("Taluk Office", offices.getIntent().getStringExtra("name"));
    }

    @Test
    public void promptsAnOlderInstallToUpdateFromTheStore() {
        // Setting the installed versionCode to 0 makes the seed's version newer, which triggers
        // the prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        HomeActivity home = home(0);
        Dialog prompt = null;
        // Keeps the last shown dialog containing ALERT. If there is none, prompt stays null and
        // the assert throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (texts(dialog.getWindow().getDecorView()).contains("ALERT")) {
                prompt = dialog;
            }
        }
        assertEquals("[ALERT, A newer version of the app is available., CANCEL, UPDATE]", texts(prompt.getWindow().getDecorView()).toString());

        // UPDATE opens the store page and finishes the home screen.
        prompt.findViewById(R.id.tv_yes).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.selteza.entejilla", store.getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchesOfficesFromFourLettersAndOpensThePickedOne() {
        HomeActivity home = home(0);
        home.findViewById(R.id.ln_search_btn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.l_search).getVisibility());
        AutoCompleteTextView input = home.findViewById(R.id.ac_input);

        // Three letters start no search: the progress bar stays hidden and the offices list stays
        // empty.
        input.setText("vil");
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.progressBar2).getVisibility());
        // Reads HomeActivity's static field offices, which the search fills.
        assertTrue(HomeActivity.offices.isEmpty());

        input.setText("village");
        // Seven letters start the search, which finds two offices.
        waitUntil(() -> HomeActivity.offices.size() == 2);
        // Robolectric keeps the window's visibility GONE, so the dropdown does not open by itself
        input.showDropDown();
        ListView dropdown = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitUntil(() -> dropdown.getChildCount() == 2);
        assertEquals("[Riverside North Village Office, Riverside South Village Office]", texts(dropdown).toString());
        dropdown.performItemClick(dropdown.getChildAt(1), 1, 1);
        OfficeViewActivity office = follow(home, OfficeViewActivity.class);
        assertEquals("Riverside South Village Office", office.getIntent().getStringExtra("name"));
    }

    @Test
    public void buildsTheDrawerFromTheDistrictsMenusAndLinks() {
        // District row 1 has its own menus and links, unlike row 0.
        HomeActivity home = home(1);
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals("[Top 10 Events, From Collector's Desk, Grievance To Collector, Latest Reviews, Support a Cause, Useful Links, Tools]",
                titles(menu).toString());
        // Item 5 is Useful Links, whose submenu holds the district's links.
        assertEquals("[Hillview Portal, Bus Timings]", titles(menu.getItem(5).getSubMenu()).toString());

        tapDrawerItem(home, "Top 10 Events");
        assertStarted(home, TopTenActivity.class);
        tapDrawerItem(home, "Support a Cause");
        // This entry only shows a toast.
        assertEquals("Haiiii", ShadowToast.getTextOfLatestToast());

        tapDrawerItem(home, "Hillview Portal");
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link opens the stub server's address as given by the seed.
        assertEquals("http://127.0.0.1:18765/links/hillview", link.getDataString());
        // A link without a URL shows a message in the window, not a toast, so the texts are read
        // after settling.
        tapDrawerItem(home, "Bus Timings");
        settle();
        assertTrue(texts(home.getWindow().getDecorView()).contains("Link is not available"));

        // Share is not among the top-level titles, so it is found inside a submenu.
        tapDrawerItem(home, "Share");
        Intent share = shadowOf(home).getNextStartedActivity();
        // The chooser wraps a send intent whose text ends with the store link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=org.selteza.entejilla"));
    }

    @Test
    public void showsAdministratorAndTheProfileOfTheLoggedInAdmin() throws Exception {
        logIn("1", "Asha Collector", "asha@riverside.example", "9000000001", "images/user-1.png");
        home(0);
        // the next launch goes straight to the saved district, where the admin's role is known
        HomeActivity home = reopenHome();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // With an admin logged in, the drawer's first entry becomes Administrator.
        assertEquals("Administrator", menu.getItem(0).getTitle().toString());
        tapDrawerItem(home, "Administrator");
        assertStarted(home, AdminActivity.class);

        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header shows the logged-in user's name and email, and its edit button opens the
        // profile with "y".
        assertEquals("Asha Collector", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("asha@riverside.example", ((TextView) header.findViewById(R.id.tv_email)).getText().toString());
        header.findViewById(R.id.btn_edit).performClick();
        ProfileActivity profile = follow(home, ProfileActivity.class);
        assertEquals("y", profile.getIntent().getStringExtra("user"));
    }

    @Test
    public void signsUpFromTheHeaderWhenNotLoggedInAndShowsTheNewNameOnReturn() {
        // Builds HomeActivity from the intent the launcher started for row 0. The controller it
        // returns lets the test drive the lifecycle by hand.
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, shadowOf(pickDistrict(0)).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();
        loadedList(home);
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // Logged out, logout is hidden and edit leads to registration.
        assertEquals(View.GONE, header.findViewById(R.id.logout).getVisibility());
        header.findViewById(R.id.btn_edit).performClick();
        assertStarted(home, RegistrationActivity.class);

        // the sign-up screens cover the home screen, which stops, then comes back when they finish
        controller.pause().stop();
        // newProfile and submit finish the sign-up for the number with the given name and email.
        ProfileActivity profile = newProfile("9876543210");
        submit(profile, "Sara Thomas", "sara@mail.example");
        waitUntil(profile::isFinishing);
        // Returning through restart and resume makes the header show the new name and the logout
        // button.
        controller.restart().resume();
        assertEquals("Sara Thomas", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void logsOutAfterConfirmingAndForgetsEverything() throws Exception {
        logIn("2", "Ravi Kumar", "ravi@mail.example", "9000000002", "no image");
        HomeActivity home = home(0);
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.logout).getVisibility());
        header.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title reads "ALert" exactly as the dialog shows it.
        assertEquals("[ALert, Do you want to logout?, NO, YES]", texts(dialog.getWindow().getDecorView()).toString());
        // NO only closes the dialog, and the home screen stays.
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        header.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // YES clears every preference, finishes the home screen and goes back to the launcher.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(home.isFinishing());
        assertStarted(home, SplashActivity.class);
    }

    @Test
    public void changesTheDistrictButKeepsTheLogin() throws Exception {
        logIn("2", "Ravi Kumar", "ravi@mail.example", "9000000002", "no image");
        HomeActivity home = home(0);
        home.findViewById(R.id.ln_dist_change).performClick();
        // Changing the district finishes home and opens the launcher's district list. The launcher
        // stays open there instead of moving on.
        assertTrue(home.isFinishing());
        SplashActivity splash = follow(home, SplashActivity.class);
        RecyclerView districts = splash.findViewById(R.id.recycler_view1);
        waitUntil(() -> districts.getAdapter() != null && districts.getAdapter().getItemCount() == 2);
        assertFalse(splash.isFinishing());
        // Preference keys are stored encrypted, so the lookup encrypts
        // nativeController.UserData(2) the same way. The value "y" proves the login survived.
        assertEquals("y", prefs().getString(cipher.encryptToHexBase64(nativeController.UserData(2)), ""));
    }

    @Test
    public void opensTheShortcutBarsScreens() {
        HomeActivity home = home(0);
        home.findViewById(R.id.ln_btn_col_desk).performClick();
        // Each shortcut starts its own screen, checked in the order of the taps.
        assertStarted(home, CollectorsDeskActivity.class);
        home.findViewById(R.id.ln_btn_gr_to_dc).performClick();
        assertStarted(home, OpenForumActivity.class);
        home.findViewById(R.id.ln_btn_sd).performClick();
        assertStarted(home, LatestReviewsActivity.class);
        home.findViewById(R.id.btn_view_all_event).performClick();
        assertStarted(home, TopTenActivity.class);
    }
}
