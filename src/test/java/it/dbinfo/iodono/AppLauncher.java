/*
 * Drives the app through its first screens and saves a picture of the association picker. The main
 * looper only runs when the test idles it: 3 s lets the splash start its next activity, and a
 * polling loop then sleeps so real background threads can finish before idling again. Both the
 * activity window and the picker dialog are drawn onto one bitmap, with the dialog centred on top.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import wsstandin.WsStandIn;

/**
 * The README's start command: runs the web-service stand-in, launches the app in its host (Robolectric) as a
 * tap on its icon does, lets the splash pass, opens the association picker and saves the screen as a PNG.
 * It only does the host's part: the app's own AsyncTasks run on their real threads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Stopped in the finally block, so a failed assertion still frees the port.
        WsStandIn ws = WsStandIn.start(18089);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = start(launcher);
            // Three seconds matches the splash's timed move to the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The next screen is whatever the splash started. start builds it from that intent's
            // component.
            Activity choose = start(shadowOf(splash).getNextStartedActivity());
            // Runs at most 100 rounds of 50 ms, about 5 s, while the latest dialog is showing.
            // Sleeping lets the AsyncTasks' own threads work, and idle() runs the results they
            // post to the main looper. If a dialog is still up after 5 s, the test goes on anyway.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            choose.findViewById(R.id.tvAss).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker is taken to be the newest dialog, shown by the click.
            Dialog picker = ShadowDialog.getLatestDialog();
            assertNotNull(picker);

            View root = choose.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            View dialogRoot = picker.getWindow().getDecorView();
            // The dialog is centred by half the size difference. For example, a 480×800 window and
            // a 400×300 dialog give an offset of (40, 250).
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            // The relative path is resolved against the working directory of the test run.
            File out = new File("target/screenshots/choose-ass.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // compress returns false when encoding fails, which fails the test.
                assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
            }
            System.out.println("Screen saved: " + out.getAbsolutePath());
        } finally {
            ws.stop();
        }
    }

    /**
     * Needs an intent with an explicit component, because the class is loaded from its name.
     * setup() runs create, start and resume, and the idle after it runs whatever those steps
     * posted.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
}
