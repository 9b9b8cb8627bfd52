/*
 * Base for the Robolectric screen tests: it starts a fresh stub server before each test, on the
 * port of the app's configured address, and stops it after. The server answers on Volley's threads
 * while the UI runs on Robolectric's paused main looper. So the waiting helpers pump the looper in
 * short steps, with real sleeps between them, until a condition holds. Other helpers launch
 * activities and follow them through their started intents, tap rows with touch events, collect
 * the visible texts, and write preferences in the encrypted form the app reads.
 */
package org.selteza.entejilla;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.selteza.entejilla.Activity.HomeActivity;
import org.selteza.entejilla.Activity.ProfileActivity;
import org.selteza.entejilla.Activity.SplashActivity;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric against the stub server, which each test starts afresh from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Both build preference keys and values the same way the app does, so stored data is read back
     * by the screens.
     */
    protected final NativeController nativeController = new NativeController();
    protected final AesPkcs5Cipher cipher = new AesPkcs5Cipher();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Snackbar's queue is a static of the whole run: one left showing by the last test would hold back the next
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        // The field is private, so it is opened by reflection before being cleared.
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // a device always has an id, which the screens send with their requests
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // The stub listens on the port of the URI that Getvalue(11) returns, so the app's requests
        // reach it without change.
        server = StubServer.start(URI.create(nativeController.Getvalue(11)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds: the server's replies come
     * back on Volley's threads.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after ten seconds of wall time by failing the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass moves the looper's clock 10 ms, running due and delayed posts, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A real sleep lets the network threads hand their replies to the main looper
                // between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests that are in flight come back. */
    public static void settle() {
        // Has no condition: it always pumps for about 400 ms of wall time, for tests that check
        // nothing changes after a reply.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a row of the list as a finger does, down and up on its middle: the screens take touches, not clicks. */
    public static void tapRow(RecyclerView list, int position) {
        // The row may not be bound yet; a position that never gets a view holder fails with a
        // timeout.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The middle of the row in the list's coordinates: a row at top 200 with height 100 is
        // touched at y 250.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down at the same point 50 ms later, well under the long-press timeout, so it
        // reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the handler that the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and runs what the click posted. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the screen's view with the id and runs what the click posted. */
    protected static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** The screen's list (recycler_view1), once it has items. */
    protected static RecyclerView loadedList(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view1);
        // Only the adapter's count is checked, not laid-out children; tapRow waits for the row
        // itself.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The screen's list (recycler_view1), once it has and shows exactly the given number of rows. */
    protected static RecyclerView loadedList(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.recycler_view1);
        // The adapter count and the child count must both equal rows. Rows below the screen are
        // never children, which is why some tests set a tall screen.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return controller.setup().get();
    }

    /** Opens the screen that the given one started last, with the intent it was started with. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Consumes the most recent started intent, so a second follow on the same screen sees an
        // earlier one, or none.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // Comparing class names fails clearly when a different screen was started.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A new activity is built from that intent; the screen that started it is left as it was.
        return launch(screen, next);
    }

    /** Launches the app (SplashActivity), waits for the district list and taps the district at the row. */
    protected static SplashActivity pickDistrict(int districtRow) {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        tapRow(loadedList(splash), districtRow);
        return splash;
    }

    /** Opens the home screen as a user does: picks the district at the row of the launcher's list. */
    protected static HomeActivity openHome(int districtRow) {
        return follow(pickDistrict(districtRow), HomeActivity.class);
    }

    /** Launches the app again, which opens the saved district's home straight away. */
    protected static HomeActivity reopenHome() {
        SplashActivity again = launch(SplashActivity.class, new Intent());
        // A saved district makes the splash start home and finish with no tap, so isFinishing
        // marks the moment to follow.
        waitUntil(again::isFinishing);
        return follow(again, HomeActivity.class);
    }

    protected SharedPreferences prefs() {
        // The file name must match the one the app reads its preferences from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** Stores a preference the way the app does: under the encrypted UserData(n) key, encrypted or plain. */
    protected void store(int n, String value, boolean encrypted) throws Exception {
        // The key is always the encrypted UserData(n); the value is encrypted only when asked.
        prefs().edit().putString(cipher.encryptToHexBase64(nativeController.UserData(n)),
                encrypted ? cipher.encryptToHexBase64(value) : value).commit();
    }

    /** Stores the logged-in user as ProfileActivity does after sign-up. */
    protected void logIn(String userId, String name, String email, String mobile, String image) throws Exception {
        // Slot 2 is written in plain text, while the rest go in encrypted.
        store(2, "y", false);
        store(3, userId, true);
        store(4, name, true);
        store(5, email, true);
        store(6, mobile, true);
        store(7, image, true);
    }

    /** Stores a logged-in user with only the id, the name and no photo. */
    protected void logIn(String userId, String name) throws Exception {
        store(2, "y", false);
        store(3, userId, true);
        store(4, name, true);
        // The photo slot gets "no image" rather than being left out.
        store(7, "no image", true);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The profile screen for a new user, as a verified OTP opens it. */
    protected static ProfileActivity newProfile(String mobile) {
        // The "user" extra "n" opens the screen for a new sign-up for the given mobile.
        return launch(ProfileActivity.class, new Intent().putExtra("user", "n").putExtra("mobile", mobile));
    }

    protected static void submit(ProfileActivity profile, String name, String email) {
        type(profile, R.id.ed_name, name);
        type(profile, R.id.ed_email, email);
        click(profile, R.id.btn_register);
    }

    /** The text of the screen's TextView with the id. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar that the screen shows. */
    protected static String snackbar(Activity screen) {
        return text(screen, com.google.android.material.R.id.snackbar_text);
    }

    /** Waits until the screen's window shows the text (a Snackbar's message, say). */
    protected static void waitForText(Activity screen, String text) {
        // The whole window is read, so text in a Snackbar is found as well as text in the layout.
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** The texts that the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and their whole subtrees are skipped, INVISIBLE as well as GONE, so only
        // what a user sees is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so an empty field leaves no gap; buttons and edit fields
        // count because they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, parent before children, so texts come in the order the views are laid
            // out in the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
