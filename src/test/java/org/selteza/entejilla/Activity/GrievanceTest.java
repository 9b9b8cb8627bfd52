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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.selteza.entejilla.AppTest;
import org.selteza.entejilla.R;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GrievanceTest extends AppTest {
    private static String title(Activity screen) {
        return ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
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
        assertFalse(post.isEnabled());
        ((EditText) compose.findViewById(R.id.ed_text)).setText("Water leaks from the main pipe near the school.");
        assertTrue(post.isEnabled());
        post.performClick();
        waitForText(forum, "Your complaint has been registered");
        assertFalse(compose.isShowing());

        forum.findViewById(R.id.txt_myposts).performClick();
        MyComplaintsActivity mine = follow(forum, MyComplaintsActivity.class);
        RecyclerView list = loadedList(mine, 3);
        List<String> shown = texts(list);
        assertEquals("[Ravi Kumar, Water leaks from the main pipe near the school.]", shown.subList(0, 2).toString());
        assertEquals("[PENDING, Ravi Kumar, Garbage is not collected near the market., 2026-11-15 08:45:00, PENDING, "
                + "Ravi Kumar, Street lights on Temple Lane have been off for two weeks., 2026-10-10 19:20:00, PROCESSING]", shown.subList(3, 12).toString());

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
        waitForText(complaint, "Atleast One Status Type should be selected");
        long time = SystemClock.uptimeMillis();
        type.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ListView statuses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        statuses.performItemClick(statuses.getAdapter().getView(1, null, statuses), 1, 1);
        assertEquals("VERIFYING", type.getText().toString());
        description.setText("Too short");
        submit.performClick();
        waitForText(complaint, "Status Description should be minimum 15 Characters");

        description.setText("A team inspects the market on Monday.");
        submit.performClick();
        waitForText(complaint, "Status updated successfully");
        assertEquals("[PENDING, Garbage is not collected near the market., Ravi Kumar, VERIFYING, A team inspects the market on Monday., Asha Collector]",
                texts(loadedList(complaint, 2)).stream().filter(text -> !text.startsWith("20")).collect(Collectors.toList()).toString());
        assertEquals("", type.getText().toString() + description.getText());

        make.performClick();
        waitForText(complaint, "Complaint is now public");
        waitUntil(() -> make.getText().toString().equals("HIDE FROM PUBLIC"));
        OpenForumActivity forum = launch(OpenForumActivity.class, new Intent());
        List<String> shown = texts(loadedList(forum, 2));
        assertEquals("Garbage is not collected near the market.", shown.get(2));
        assertEquals("Street lights on Temple Lane have been off for two weeks.", shown.get(5));
    }
}
