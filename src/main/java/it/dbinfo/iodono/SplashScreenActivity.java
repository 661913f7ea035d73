/*
 * Shows a splash logo and then opens ChooseAssActivity, either 3 s after the screen starts or
 * earlier when the logo is touched at least 1 s after start. onStart records the start time and
 * posts a delayed message to a UiHandler. The touch listener and the handler both check the
 * elapsed time and the isDone flag, so only the first of the two triggers navigates. onStop
 * removes the pending message.
 */
package it.dbinfo.iodono;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class SplashScreenActivity extends AppCompatActivity {

    private static final int GO_AHEAD_MSG = 1;
    private UiHandler handler;
    /**
     * Uptime at the last onStart; both the touch check and the handler measure elapsed time from
     * it.
     */
    private long startTime = 0;
    /**
     * Set by whichever trigger navigates first, so the other trigger does nothing.
     */
    private boolean isDone = false;
    private static final int MIN_WAIT = 1000;
    private static final int MAX_WAIT = 3000;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //Set handler
        handler = new UiHandler(this);

        ImageView iv = (ImageView) findViewById(R.id.logo);
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With MIN_WAIT at 1000, a touch 400 ms after start is ignored and one at 1200 ms
                // navigates; returning false leaves the touch event unconsumed.
                if (SystemClock.uptimeMillis() - startTime >= MIN_WAIT && !isDone) {
                    isDone = true;
                    goAhead();
                }
                return false;
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // uptimeMillis is the clock that sendMessageAtTime uses, so startTime + MAX_WAIT fires
        // 3000 ms after this call.
        startTime = SystemClock.uptimeMillis();
        Message msg = handler.obtainMessage(GO_AHEAD_MSG);
        handler.sendMessageAtTime(msg, startTime + MAX_WAIT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the user has left, the pending message must not open the next screen; onStart sends
        // it again on return.
        handler.removeMessages(GO_AHEAD_MSG);
    }

    private void goAhead() {
        final Intent i = new Intent(this, ChooseAssActivity.class);

        startActivity(i);
        finish();
    }


    /**
     * Static with only a weak reference, so a pending delayed message does not keep a finished
     * activity in memory.
     */
    private static class UiHandler extends Handler {
        private WeakReference<SplashScreenActivity> activityRef;

        public UiHandler(SplashScreenActivity activity) {
            activityRef = new WeakReference<SplashScreenActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashScreenActivity activity = activityRef.get();

            // The activity has already been garbage-collected, so there is nothing to navigate
            // from.
            if (activity == null) {
                return;
            }

            if (msg.what == GO_AHEAD_MSG) {
                // For the timed message, elapsed time is normally about 3000 ms and passes the
                // 1000 ms check; isDone stops a second goAhead if a touch already navigated.
                if (SystemClock.uptimeMillis() - activity.startTime >= MIN_WAIT
                        && !activity.isDone) {
                    activity.isDone = true;
                    activity.goAhead();
                }
            }
        }
    }
}
