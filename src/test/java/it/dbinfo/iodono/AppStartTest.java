/*
 * Robolectric tests for app start-up. One reads the notification channels straight after launch,
 * so they must already exist when the application starts. The others time the splash on the paused
 * main looper: a start time is taken before the build, and idleUntil moves the clock to absolute
 * points from it. This checks the 3 s automatic move, the 1 s limit before a touch is accepted,
 * that no second start happens, and that a splash left early starts nothing until the user comes
 * back.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The application creates its channels; the splash moves on to the association choice. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appCreatesTheFourNotificationChannels() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> ids = new ArrayList<>();
        for (NotificationChannel ch : nm.getNotificationChannels()) ids.add(ch.getId());
        // Sorting makes the comparison independent of the order in which the channels were
        // created.
        ids.sort(null);
        assertEquals(List.of("NOTIF_CH_CONV", "NOTIF_CH_NEWS", "NOTIF_CH_PREN", "NOTIF_CH_TNK"), ids);
        // Only the CONV channel's importance is checked. The other three are only checked to
        // exist.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("NOTIF_CH_CONV").getImportance());
    }

    @Test
    public void splashGoesOnByItselfAfterThreeSeconds() {
        long start = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One millisecond short of 3 s, to show the move does not fire early. The next step
        // reaches exactly 3000 ms.
        idleUntil(start + 2999);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(start + 3000);
        assertEquals(ChooseAssActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself, so pressing back does not return to it.
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void splashTouchSkipsOnlyAfterOneSecond() {
        long start = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View logo = splash.findViewById(R.id.logo);
        // A touch at 999 ms must be ignored, and the same touch at 1000 ms is accepted.
        idleUntil(start + 999);
        touch(logo);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(start + 1000);
        touch(logo);
        assertEquals(ChooseAssActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the timed message at 3 s does not start it a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashLeftEarlyOpensNothingUntilTheUserIsBack() {
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        c.pause().stop();                                           // home pressed at once
        // Runs the clock 2 s past the 3 s mark while the splash is stopped, and nothing is
        // started.
        idleUntil(start + 5000);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.restart().resume();
        // Back in the foreground, another 3 s of idling is enough for the move to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ChooseAssActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper until the clock reads t (the splash counts from its onStart). */
    private static void idleUntil(long t) {
        // The remaining time is computed from the current clock, so successive calls reach
        // absolute times instead of adding up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t - SystemClock.uptimeMillis()));
    }

    private static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and these tests expect the splash to react to that alone.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
