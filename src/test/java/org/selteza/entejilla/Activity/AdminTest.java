/*
 * Robolectric tests for the administrator screens reached from the home drawer: complaint
 * management, the collector's notice desk and the rating report PDF. adminMenu signs in a seed
 * user, picks a district and opens Home a second time so the role is stored, then opens the admin
 * list, whose rows depend on that user. The touch helpers open a field's dialog and pick an item
 * or a date. waitForRows waits until the list holds the expected count and has been laid out. The
 * report test sets the default time zone and restores it afterwards.
 */
package org.selteza.entejilla.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminTest extends AppTest {
    /**
     * Signs in as a seed user (as ProfileActivity stores it), picks Riverside in SplashActivity and opens the app again:
     * that launch stores the user's role and admin district, and Home's drawer then leads to the administrator menu.
     */
    private RecyclerView adminMenu(String userId, String name, String mobile) throws Exception {
        logIn(userId, name, "staff@riverside.example", mobile, "no image");
        SplashActivity first = pickDistrict(0);
        assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        HomeActivity home = reopenHome();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Administrator", drawer.getItem(0).getTitle().toString());
        ((MenuBuilder) drawer).performItemAction(drawer.getItem(0), 0);
        // The list's context is AdminActivity, which the tests later follow to the next screen.
        return list(follow(home, AdminActivity.class));
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view1);
    }

    private static void waitForRows(RecyclerView list, int rows) {
        // Waits for the adapter, the count and a finished layout, since tapping a row needs
        // laid-out child views, and the adapter is null until data arrives.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0 && !list.isLayoutRequested());
    }

    /** Touches the field, which opens its choice dialog, and picks the item. */
    private static void choose(View field, int item) {
        // Only ACTION_DOWN is sent, at a point inside the view; the field opens its dialog on that
        // touch.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Runs the work posted by the choice, such as clearing or filling dependent fields, before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the date field and confirms its picker, set to the given year, month and day or left on the day it offers. */
    private static void pickDate(View field, int... date) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (date.length == 3) {
            // Months count from 0, so (2015, 0, 1) is 1 January 2015.
            picker.updateDate(date[0], date[1], date[2]);
        }
        // The positive button hands the date to the dialog's listener, which fills the field.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static ManageCollectorsDeskActivity submitNotice(ManageCollectorsDeskActivity manage, String title, String description) {
        ((EditText) manage.findViewById(R.id.txtStatusType)).setText(title);
        ((EditText) manage.findViewById(R.id.txtStatusDescription)).setText(description);
        click(manage.findViewById(R.id.btnSubmit));
        // Returns the screen so the call can be passed straight to waitForText.
        return manage;
    }

    @Test
    public void collectorOpensARecentComplaintFromTheAdminMenu() throws Exception {
        RecyclerView menu = adminMenu("1", "Asha Collector", "9000000001");
        waitForRows(menu, 2);
        // User 1 sees exactly these two rows, in this order.
        assertEquals("[Manage Complaints, Collector's Desk Notice]", texts(menu).toString());

        tapRow(menu, 0);
        AdminOpenForumActivity complaints = follow((Activity) menu.getContext(), AdminOpenForumActivity.class);
        waitForRows(list(complaints), 2);
        String rows = texts(list(complaints)).toString();
        // The garbage complaint must appear before the street lights complaint in the joined row
        // text.
        assertTrue(rows, rows.indexOf("Garbage is not collected near the market.") < rows.indexOf("Street lights on Temple Lane"));

        tapRow(list(complaints), 1);
        ManageOpenForumActivity manage = follow(complaints, ManageOpenForumActivity.class);
        // The intent marks that the complaint was opened from the admin list.
        assertEquals("admin", manage.getIntent().getStringExtra("viewCfrom"));
        assertEquals("Manage Complaint", manage.getSupportActionBar().getTitle());
        // The forwarded reply loads after the screen opens, so the test waits for it.
        waitForText(manage, "Forwarded to the electricity section for repair.");
        assertTrue(texts(list(manage)).contains("Street lights on Temple Lane have been off for two weeks."));
    }

    @Test
    public void writesANoticeThatTheAdminDeskLists() throws Exception {
        RecyclerView menu = adminMenu("1", "Asha Collector", "9000000001");
        tapRow(menu, 1);
        AdminCollectorsDeskActivity desk = follow((Activity) menu.getContext(), AdminCollectorsDeskActivity.class);
        assertEquals("Riverside Collector's Desk", desk.getSupportActionBar().getTitle());
        waitForRows(list(desk), 3);
        // The title names the admin's district. The three notices are listed with the draft first.
        assertEquals("Draft notice about road works", texts(list(desk)).get(0));

        // The action_settings menu item opens an empty notice form.
        shadowOf(desk).clickMenuItem(R.id.action_settings);
        ManageCollectorsDeskActivity add = follow(desk, ManageCollectorsDeskActivity.class);
        assertEquals("Write New Notice", add.getSupportActionBar().getTitle());
        // "Voter camp" has exactly 10 characters and passes the title rule, so only the
        // 9-character description "Too short" is refused.
        waitForText(submitNotice(add, "Voter camp", "Too short"), "Notice Description should be minimum 15 Characters");
        // "Camp" has 4 characters and fails the title rule, although the description is long
        // enough.
        waitForText(submitNotice(add, "Camp", "Bring your identity card to the camp."), "Notice Title should be minimum 10 Character in Length");
        submitNotice(add, "Voter list revision camp", "Bring your identity card to the camp.");
        waitUntil(add::isFinishing);
        waitForText(add, "Notice added successfully");

        // Restarting the desk makes it reload, and it must now list four notices with the new one
        // at the top.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(desk);
        waitForRows(list(desk), 4);
        // The first two texts are the top row's title and description.
        assertEquals("[Voter list revision camp, Bring your identity card to the camp.]", texts(list(desk)).subList(0, 2).toString());
    }

    @Test
    public void editsANoticeAndShowsAHiddenOneToThePublic() throws Exception {
        RecyclerView menu = adminMenu("1", "Asha Collector", "9000000001");
        tapRow(menu, 1);
        AdminCollectorsDeskActivity desk = follow((Activity) menu.getContext(), AdminCollectorsDeskActivity.class);
        waitForRows(list(desk), 3);

        tapRow(list(desk), 1);
        ManageCollectorsDeskActivity edit = follow(desk, ManageCollectorsDeskActivity.class);
        assertEquals("Edit Notice", edit.getSupportActionBar().getTitle());
        assertEquals("Flood relief applications open", ((EditText) edit.findViewById(R.id.txtStatusType)).getText().toString());
        // Row 1 is a shown notice. Its form opens filled in and offers to hide it.
        assertEquals("HIDE NOTICE", ((Button) edit.findViewById(R.id.btnMake)).getText().toString());
        submitNotice(edit, "Flood relief applications extended", "Applications for flood relief are received until the 20th.");
        waitUntil(edit::isFinishing);
        waitForText(edit, "Notice updated successfully");
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(desk);
        waitUntil(() -> texts(list(desk)).contains("Flood relief applications extended"));

        tapRow(list(desk), 0);
        ManageCollectorsDeskActivity hidden = follow(desk, ManageCollectorsDeskActivity.class);
        Button show = hidden.findViewById(R.id.btnMake);
        // Row 0, the draft, is hidden from the public, so its button offers to show it.
        assertEquals("SHOW NOTICE", show.getText().toString());
        click(show);
        waitForText(hidden, "Notice is now shown to the public");
        waitForRows(list(hidden), 1);
        assertEquals("Draft notice about road works", texts(list(hidden)).get(0));
        assertEquals("HIDE FROM PUBLIC", show.getText().toString());
        // Showing the notice keeps the form open, refreshes its one-row list and relabels the
        // button.
        assertFalse(hidden.isFinishing());

        RecyclerView board = list(launch(CollectorsDeskActivity.class, new Intent()));
        waitForRows(board, 3);
        String shown = texts(board).toString();
        // The public desk now lists three notices, including the draft just shown and the edited
        // title.
        assertTrue(shown, shown.contains("Draft notice about road works") && shown.contains("Flood relief applications extended"));
    }

    @Test
    public void reportUserGetsARatingReportPdf() throws Exception {
        // a device in India, whose zone is IST
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so finally restores it even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            requestARatingReportPdf();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void requestARatingReportPdf() throws Exception {
        RecyclerView menu = adminMenu("4", "Nila Raman", "9000000004");
        waitForRows(menu, 1);
        // User 4 sees only the report row.
        assertEquals("[Rate and Review Report]", texts(menu).toString());
        tapRow(menu, 0);
        ReportRateReviewActivity report = follow((Activity) menu.getContext(), ReportRateReviewActivity.class);
        // The screen shows a dialog while its choices load, and the test continues once that
        // dialog has closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // a department picked first is dropped when the search turns district wise
        choose(report.findViewById(R.id.txtSearchType), 0);
        choose(report.findViewById(R.id.txtSubData), 1);
        choose(report.findViewById(R.id.txtSearchType), 1);
        // Option 3 of the period list needs From and To dates, as the later message shows.
        choose(report.findViewById(R.id.txtSearchPeriod), 3);
        click(report.findViewById(R.id.btnSubmit));
        // A district-wise search without a district is refused.
        waitForText(report, "Please Select District");
        choose(report.findViewById(R.id.txtSubData), 1);
        assertEquals("Riverside", ((EditText) report.findViewById(R.id.txtSubData)).getText().toString());
        click(report.findViewById(R.id.btnSubmit));
        waitForText(report, "From Date should be selected");
        pickDate(report.findViewById(R.id.txtDateFrom), 2015, 0, 1);
        // With no date given, the To field keeps the day the picker offers.
        pickDate(report.findViewById(R.id.txtDateTo));
        click(report.findViewById(R.id.btnSubmit));

        // The report opens through a view intent once the server has built it.
        waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        String url = open.getDataString();
        // The link lies under the base Getvalue(11), in reports/, and ends in .pdf.
        assertTrue(url, url.startsWith(nativeController.Getvalue(11) + "reports/") && url.endsWith(".pdf"));
        try (InputStream pdf = new URL(url).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, pdf.read(head));
            // Every PDF file starts with the bytes %PDF, so the link serves a real PDF.
            assertEquals("%PDF", new String(head, StandardCharsets.US_ASCII));
        }
        waitForText(report, "Report generated");
    }
}
