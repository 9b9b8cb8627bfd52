/*
 * Walks the Sarkar Diary screens, reached from the home drawer: the category list with its grid
 * and list toggle, search by person with a drop-down of matches, a category's people grouped by
 * sub-category, and a person's card. Each test picks a district on the splash screen, opens the
 * diary through the drawer's menu item and follows each started activity by its intent. The
 * screens therefore run in the order a user reaches them.
 */
package org.selteza.entejilla.Activity;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row is laid out. */
@Config(qualifiers = "h1500dp")
public class SarkarDiaryTest extends AppTest {
    /** Picks Riverside, then "Sarkar Diary" in the home screen's drawer, and waits for the categories. */
    private SarkarDiaryMainActivity openDiary() {
        // Row 0 is Riverside in the stub's district list.
        HomeActivity home = openHome(0);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The item is found by title, and MenuBuilder.performItemAction fires its listener as a
        // tap would; if no title matches, nothing starts and follow fails.
        for (int i = 0; i < drawer.size(); i++) {
            if (drawer.getItem(i).getTitle().toString().equals("Sarkar Diary")) {
                ((MenuBuilder) drawer).performItemAction(drawer.getItem(i), 0);
            }
        }
        SarkarDiaryMainActivity diary = follow(home, SarkarDiaryMainActivity.class);
        RecyclerView categories = diary.findViewById(R.id.card_recycler_view);
        // The categories come from the server after the screen starts, so the helper returns only
        // once the adapter has rows.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        return diary;
    }

    /** Taps the category at the row and opens its people. */
    private SarkarDiarySubActivity openCategory(int row) {
        SarkarDiaryMainActivity diary = openDiary();
        tapRow(diary.findViewById(R.id.card_recycler_view), row);
        return follow(diary, SarkarDiarySubActivity.class);
    }

    private static MenuItem menuItem(SarkarDiaryMainActivity diary, int id) {
        // The grid and search items live in the toolbar's menu, so the tests pass these items to
        // onOptionsItemSelected instead of tapping.
        return ((Toolbar) diary.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void listsTheCategoriesAsAGridOrAList() {
        SarkarDiaryMainActivity diary = openDiary();
        RecyclerView categories = diary.findViewById(R.id.card_recycler_view);
        assertEquals("[Ministers, Secretariat, District Collectors]", texts(categories).toString());
        // The categories start as a three-column grid.
        assertEquals(3, ((GridLayoutManager) categories.getLayoutManager()).getSpanCount());

        MenuItem toggle = menuItem(diary, R.id.action_grid);
        // The toggle keeps the same GridLayoutManager and sets its span to 1; its title then names
        // the mode it would switch to.
        diary.onOptionsItemSelected(toggle);
        // Idling runs the relayout before the texts are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((GridLayoutManager) categories.getLayoutManager()).getSpanCount());
        assertEquals("Grid", toggle.getTitle());
        assertEquals("[Ministers, Secretariat, District Collectors]", texts(categories).toString());
        diary.onOptionsItemSelected(toggle);
        assertEquals(3, ((GridLayoutManager) categories.getLayoutManager()).getSpanCount());
        assertEquals("List", toggle.getTitle());
    }

    @Test
    public void searchesAPersonAndOpensTheirCard() {
        SarkarDiaryMainActivity diary = openDiary();
        // The search item shows the search bar and retitles itself Close.
        diary.onOptionsItemSelected(menuItem(diary, R.id.action_search));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.l_search).getVisibility());
        assertEquals("Close", menuItem(diary, R.id.action_search).getTitle());
        AutoCompleteTextView input = diary.findViewById(R.id.ac_input);
        // Any text shows the close icon at once, while the matches come from the server later.
        input.setText("ma");
        assertEquals(View.VISIBLE, diary.findViewById(R.id.img_close).getVisibility());
        // Three people contain "ma" somewhere in their names, which fills the adapter
        // asynchronously.
        waitUntil(() -> input.getAdapter().getCount() == 3);
        assertEquals("Thomas George, Wilma Joseph, Xavier Mathew", input.getAdapter().getItem(0) + ", "
                + input.getAdapter().getItem(1) + ", " + input.getAdapter().getItem(2));

        // The drop-down must be shown and laid out before a selection can be set and completed.
        input.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        input.setListSelection(0);
        input.performCompletion();
        SarkarProfileActivity card = follow(diary, SarkarProfileActivity.class);
        // subList skips the card's first text, leaving the name and the post.
        assertEquals("[Thomas George, Minister for Revenue]", texts(card.getWindow().getDecorView()).subList(1, 3).toString());

        diary.findViewById(R.id.img_close).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, diary.findViewById(R.id.img_close).getVisibility());
    }

    @Test
    public void opensACategoryWithItsPeopleBySubCategoryAndShowsAPersonsCard() {
        // Row 1 is Secretariat, which has sub-categories.
        SarkarDiarySubActivity people = openCategory(1);
        RecyclerView groups = people.findViewById(R.id.card_recycler_view);
        // One group is laid out per sub-category, so two groups mean both have loaded.
        waitUntil(() -> groups.getChildCount() == 2);
        assertEquals("[District Services, Secretariat, General Administration, Vinod Pillai, Chief Secretary, 3, Wilma Joseph, Additional Secretary, 4, "
                + "Revenue Department, Xavier Mathew, Principal Secretary, Revenue, 5]", texts(people.getWindow().getDecorView()).toString());
        // Each group holds its own horizontal list of people.
        RecyclerView revenue = groups.getChildAt(1).findViewById(R.id.card_recycler_view1);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) revenue.getLayoutManager()).getOrientation());

        tapRow(revenue, 0);
        SarkarProfileActivity card = follow(people, SarkarProfileActivity.class);
        // the empty fax and website rows are hidden
        assertEquals("[District Services, Xavier Mathew, Principal Secretary, Revenue, Land Revenue, Survey., 0471 2500401, 2401, "
                + "0471 2500411, 9800000005, revenue.secretary@gov.example, South Block, Secretariat]",
                texts(card.getWindow().getDecorView()).toString());
    }

    @Test
    public void showsTheWorkingAreasOfAPersonInACategoryWithoutSubCategories() {
        // Row 0 is Ministers, which has no sub-categories; its people still sit in one group's
        // inner list.
        SarkarDiarySubActivity people = openCategory(0);
        RecyclerView groups = people.findViewById(R.id.card_recycler_view);
        waitUntil(() -> groups.getChildCount() > 0);
        tapRow(groups.getChildAt(0).findViewById(R.id.card_recycler_view1), 0);
        SarkarProfileActivity card = follow(people, SarkarProfileActivity.class);
        // The working areas follow the name and the post on the card.
        assertEquals("[Thomas George, Minister for Revenue, Revenue, Disaster Management.]",
                texts(card.getWindow().getDecorView()).subList(1, 4).toString());
    }
}
