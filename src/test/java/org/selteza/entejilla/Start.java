/*
 * Starts the stub server on the port of the URI that NativeController.Getvalue(11) returns, and
 * launches the activity that the package manager names as the package's launcher. It then waits
 * until the RecyclerView recycler_view1 has an adapter holding at least one item, prints the texts
 * AppTest.texts finds under the window's decor view, and draws that view into target/start.png.
 * The server is stopped in a finally block, so it is freed even when a later step throws.
 */
package org.selteza.entejilla;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.selteza.entejilla.Support.NativeController;

import java.io.FileOutputStream;
import java.net.URI;

import stubserver.StubServer;

/**
 * The app's start, as the host does it: starts the stub server, launches the manifest's launcher activity
 * (SplashActivity), runs the main looper until the district list has loaded, then prints the screen's
 * visible texts and writes it to target/start.png. Run: mvn -q test -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(URI.create(new NativeController().Getvalue(11)).getPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist before findViewById.
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            RecyclerView districts = activity.findViewById(R.id.recycler_view1);
            // The adapter is checked before its count so the test does not dereference a null
            // adapter.
            AppTest.waitUntil(() -> districts.getAdapter() != null && districts.getAdapter().getItemCount() > 0);
            View root = activity.getWindow().getDecorView();
            for (String text : AppTest.texts(root)) {
                System.out.println(text);
            }
            // createBitmap throws when the decor view has zero width or height; the NATIVE
            // graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // The quality value has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
