/*
 * Robolectric tests of the collector's-desk notices and the grievance forum screens, run against
 * the stub server. Some tests seed the server directly through post(), which sends fields the way
 * the app does. They then check that each list loads a first page of 50 rows and appends the next
 * page when scrolled to its end. Others drive the UI to post a complaint, follow it in My
 * Complaints, and let an admin change its status and public visibility. Server replies arrive
 * asynchronously, so results are awaited with waitUntil, waitForText or loadedList.
 */
package org.selteza.entejilla.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GrievanceTest extends AppTest {
    /**
     * The cast assumes an AppCompat activity with a support action bar; a plain Activity would
     * throw ClassCastException.
     */
    private static String title(Activity screen) {
        return ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
    }

    /** Posts the fields to the stub server's endpoint as the app does: encrypted JSON in the form field "token". */
    private void post(String endpoint, String... fields) throws Exception {
        // Takes the varargs as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        // The URL is nativeController.Getvalue(11) followed by the endpoint name and ".php", e.g.
        // "saveFeedBack" becomes that base plus "saveFeedBack.php".
        HttpURLConnection connection = (HttpURLConnection) new URL(nativeController.Getvalue(11) + endpoint + ".php").openConnection();
        connection.setDoOutput(true);
        // Writing the body makes HttpURLConnection send a POST. The try-with-resources closes the
        // stream before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            // The JSON text is encrypted with the shared cipher and URL-encoded into the single
            // form field token, so characters in the cipher text survive form encoding.
            out.write(("token=" + URLEncoder.encode(cipher.encryptToHexBase64(body.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Fails right away if the stub server rejects a seed, rather than later as a puzzling row
        // count.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Notice descriptions and forum messages are posted Base64-encoded, so callers wrap them with
     * this.
     */
    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Scrolls the list to its last row and waits until it holds the given number of rows. */
    private static void scrollToEnd(RecyclerView list, int rows) {
        // Scrolling to the last row is what makes the list request its next page. The wait then
        // checks the total reached, e.g. 50 growing to 57.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
    }

    @Test
    public void readsTheCollectorsDeskNotices() {
        HomeActivity home = openHome(0);
        home.findViewById(R.id.ln_btn_col_desk).performClick();
        CollectorsDeskActivity desk = follow(home, CollectorsDeskActivity.class);
        RecyclerView list = loadedList(desk, 2);
        assertEquals("RIVERSIDE DISTRICT", title(desk));
        assertEquals("[Flood relief applications open, Applications for flood relief are received until the end of the month., 2026-11-05 10:00:00, "
                + "Land records camp on Saturday, A camp for land record corrections is held at the Taluk Office., 2026-10-01 09:00:00]", texts(list).toString());
    }

    @Test
    public void bothCollectorsDesksAddTheirNextPageBelowTheFirst() throws Exception {
        // Uses the same value "8" that the posts below send as district_code.
        store(1, "8", true);
        // Adds 55 notices to the seeded ones, so the first page of 50 is full and more remain. The
        // public board ends at 57 rows and the admin board at 58.
        for (int i = 1; i <= 55; i++) {
            post("addColDeskNotice", "user_id", "1", "district_code", "8", "title", "Notice number " + i, "description", base64("Text of notice " + i));
        }
        RecyclerView board = launch(CollectorsDeskActivity.class, new Intent()).findViewById(R.id.recycler_view1);
        waitUntil(() -> board.getAdapter() != null && board.getAdapter().getItemCount() == 50);
        scrollToEnd(board, 57);

        RecyclerView admin = launch(AdminCollectorsDeskActivity.class, new Intent()).findViewById(R.id.recycler_view1);
        waitUntil(() -> admin.getAdapter() != null && admin.getAdapter().getItemCount() == 50);
        scrollToEnd(admin, 58);
        // Finding the newest notice after scrolling back to the top shows that the second page was
        // added below the first rather than replacing it.
        admin.scrollToPosition(0);
        waitUntil(() -> texts(admin).contains("Notice number 55"));
    }

    @Test
    public void forumsAddTheirNextPageBelowTheFirstAlsoAfterComingBack() throws Exception {
        store(1, "8", true);
        logIn("2", "Ravi Kumar");
        for (int i = 1; i <= 55; i++) {
            post("saveFeedBack", "user_id", "2", "district_code", "8", "open_forum_message", base64("Complaint number " + i));
            // Complaint i is made public under id 3 + i, so the first goes under 4 and the last
            // under 58.
            post("makeOpenForumPublic", "feedback_id", String.valueOf(3 + i));
        }
        RecyclerView forum = launch(OpenForumActivity.class, new Intent()).findViewById(R.id.recycler_view1);
        waitUntil(() -> forum.getAdapter() != null && forum.getAdapter().getItemCount() == 50);
        // The public forum ends at 56 rows, while My Complaints ends at 57.
        scrollToEnd(forum, 56);

        MyComplaintsActivity mine = launch(MyComplaintsActivity.class, new Intent());
        RecyclerView list = mine.findViewById(R.id.recycler_view1);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        scrollToEnd(list, 57);
        // The restart makes the list reload to its first page of 50. The next scroll to the end
        // must again append up to 57, so paging must start over after a restart.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(mine);
        waitUntil(() -> list.getAdapter().getItemCount() == 50);
        scrollToEnd(list, 57);
        list.scrollToPosition(0);
        waitUntil(() -> texts(list).contains("Complaint number 55"));
    }

    @Test
    public void postsAComplaintAndFollowsItInMyComplaints() throws Exception {
        logIn("2", "Ravi Kumar");
        HomeActivity home = openHome(0);
        home.findViewById(R.id.ln_btn_gr_to_dc).performClick();
        OpenForumActivity forum = follow(home, OpenForumActivity.class);
        assertEquals("[Ravi Kumar, 2026-10-10 19:20:00, Street lights on Temple Lane have been off for two weeks.]", texts(loadedList(forum, 1)).toString());

        forum.findViewById(R.id.txt_new_post).performClick();
        Dialog compose = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) compose.findViewById(R.id.tv_name)).getText().toString());
        View post = compose.findViewById(R.id.tv_post);
        // Post stays disabled until the text box holds text.
        assertFalse(post.isEnabled());
        ((EditText) compose.findViewById(R.id.ed_text)).setText("Water leaks from the main pipe near the school.");
        assertTrue(post.isEnabled());
        post.performClick();
        // The confirmation arrives after the server reply, and by then the compose dialog is
        // closed.
        waitForText(forum, "Your complaint has been registered");
        assertFalse(compose.isShowing());

        forum.findViewById(R.id.txt_myposts).performClick();
        MyComplaintsActivity mine = follow(forum, MyComplaintsActivity.class);
        // The new complaint comes first, followed by the two earlier ones.
        RecyclerView list = loadedList(mine, 3);
        List<String> shown = texts(list);
        assertEquals("[Ravi Kumar, Water leaks from the main pipe near the school.]", shown.subList(0, 2).toString());
        assertEquals("[PENDING, Ravi Kumar, Garbage is not collected near the market., 2026-11-15 08:45:00, PENDING, "
                + "Ravi Kumar, Street lights on Temple Lane have been off for two weeks., 2026-10-10 19:20:00, PROCESSING]", shown.subList(3, 12).toString());

        // Row 2 is the older street-light complaint. Opened from My Complaints, it is read-only,
        // so the status and visibility buttons stay hidden.
        tapRow(list, 2);
        ManageOpenForumActivity complaint = follow(mine, ManageOpenForumActivity.class);
        assertEquals("View Complaint Details", title(complaint));
        assertEquals("[PENDING, Street lights on Temple Lane have been off for two weeks., Ravi Kumar, 2026-10-10 19:20:00, "
                + "PROCESSING, Forwarded to the electricity section for repair., Asha Collector, 2026-10-12 11:00:00]", texts(loadedList(complaint, 2)).toString());
        assertEquals(View.GONE, complaint.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.GONE, complaint.findViewById(R.id.btnMake).getVisibility());
    }

    @Test
    public void adminUpdatesAComplaintsStatusAndMakesItPublic() throws Exception {
        store(1, "8", true);
        logIn("1", "Asha Collector");
        AdminOpenForumActivity recent = launch(AdminOpenForumActivity.class, new Intent());
        // The admin's list opens row 0 in the manage mode, which is titled differently and keeps
        // its buttons.
        tapRow(loadedList(recent, 2), 0);
        ManageOpenForumActivity complaint = follow(recent, ManageOpenForumActivity.class);
        assertEquals("Manage Complaint", title(complaint));
        loadedList(complaint, 1);
        TextView make = complaint.findViewById(R.id.btnMake);
        EditText type = complaint.findViewById(R.id.txtStatusType);
        EditText description = complaint.findViewById(R.id.txtStatusDescription);
        View submit = complaint.findViewById(R.id.btnSubmit);
        assertEquals("SHOW FOR PUBLIC", make.getText().toString());

        submit.performClick();
        // An empty status type is rejected before the description is checked.
        waitForText(complaint, "Atleast One Status Type should be selected");
        long time = SystemClock.uptimeMillis();
        // The status type field opens its choice dialog on a touch, not a click, so a synthetic
        // ACTION_DOWN at (1, 1) is dispatched.
        type.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ListView statuses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the status list is VERIFYING.
        statuses.performItemClick(statuses.getAdapter().getView(1, null, statuses), 1, 1);
        assertEquals("VERIFYING", type.getText().toString());
        description.setText("Too short");
        submit.performClick();
        // "Too short" has 9 characters, under the 15-character minimum.
        waitForText(complaint, "Status Description should be minimum 15 Characters");

        description.setText("A team inspects the market on Monday.");
        submit.performClick();
        waitForText(complaint, "Status updated successfully");
        // Texts starting with "20" are the timestamps. They are dropped because the new status's
        // time depends on when the test runs.
        assertEquals("[PENDING, Garbage is not collected near the market., Ravi Kumar, VERIFYING, A team inspects the market on Monday., Asha Collector]",
                texts(loadedList(complaint, 2)).stream().filter(text -> !text.startsWith("20")).collect(Collectors.toList()).toString());
        // Joining both fields checks in one assert that a successful update clears them.
        assertEquals("", type.getText().toString() + description.getText());

        make.performClick();
        waitForText(complaint, "Complaint is now public");
        // The label flips only after the server confirms the change.
        waitUntil(() -> make.getText().toString().equals("HIDE FROM PUBLIC"));
        OpenForumActivity forum = launch(OpenForumActivity.class, new Intent());
        List<String> shown = texts(loadedList(forum, 2));
        // Forum rows read name, time, message, so indexes 2 and 5 are the messages of the first
        // two rows, with the newly public complaint first.
        assertEquals("Garbage is not collected near the market.", shown.get(2));
        assertEquals("Street lights on Temple Lane have been off for two weeks.", shown.get(5));
    }

    @Test
    public void visibilityButtonOfAComplaintTheServerNoLongerHasDoesNothing() throws Exception {
        store(1, "8", true);
        logIn("1", "Asha Collector");
        // Id 99 names a complaint the stub server does not have, opened in admin mode.
        ManageOpenForumActivity complaint = launch(ManageOpenForumActivity.class, new Intent().putExtra("feedid", "99").putExtra("viewCfrom", "admin"));
        // Waits for the loading dialog to close before tapping.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(complaint, R.id.btnMake);
        // The button keeps its default label and the screen stays open, so the failed lookup
        // changes nothing.
        assertEquals("Change Visibility", text(complaint, R.id.btnMake));
        assertFalse(complaint.isFinishing());
    }
}
