/*
 * Tests in a class share one static ws, and the @Before reload restores the data file's content,
 * so changes a test makes to bookings, passwords or DevIDs do not leak into the next test. useAss
 * and loggedIn write the app's stored data and must run before a screen is launched. launch, press
 * and latestDialog idle the main looper, so their results can be read right after the call.
 */
package it.dbinfo.iodono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;
import wsstandin.WsStandIn;

/**
 * Base of the job tests: runs the web-service stand-in (stubs/) on the address of the app's setting,
 * and runs the screens' AsyncTasks in line so that a test reads their result after idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WsTestBase {
    /**
     * Must match the port passed to WsStandIn.start below; useAss stores this as the association's
     * web-service address.
     */
    protected static final String WS = "http://127.0.0.1:18089/ws/";
    protected static WsStandIn ws;

    @BeforeClass
    public static void startStandIn() {
        // Started once per class; stopStandIn shuts the server and its thread pool after the last
        // test.
        ws = WsStandIn.start(18089);
    }

    @AfterClass
    public static void stopStandIn() {
        ws.stop();
    }

    @Before
    public void resetStandIn() {
        // reset reloads the data file and clears questRuns and the recorded passwords. The
        // executor override then makes AsyncTask background work run synchronously on the calling
        // thread.
        ws.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores an association of the stand-in as ChooseAssActivity does. */
    protected static AssociazioneVM useAss(String id, String ragSoc, String portale, boolean demo) {
        AssociazioneVM ass = new AssociazioneVM(id, ragSoc, WS, portale, demo);
        Utils.saveAssData(RuntimeEnvironment.getApplication(), ass);
        return ass;
    }

    /** Stores a logged-in donor as MainLoginActivity does. */
    protected static UserDataVM loggedIn(String tessera, String pwd, boolean ricordami, Integer privacyId)
            throws NoSuchAlgorithmException {
        UserDataVM user = new UserDataVM();
        user.Tessera = tessera;
        // ws checks signed calls against the donor's PwdHash, so pwd must be that donor's password
        // in the data file.
        user.Pwd = Utils.encryptPwd(pwd);
        user.Ricordami = ricordami;
        // null means no privacy policy has been accepted.
        user.AcceptedPrivacyPolicyID = privacyId;
        Utils.saveUserData(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    protected static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() creates, starts, resumes and shows the activity; the idle afterwards lets posted
        // work finish.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that a screen started last, or null. */
    protected static Intent started(Activity a) {
        // getNextStartedActivity also removes the Intent it returns, so a second call yields the
        // next one, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String startedClass(Activity a) {
        // Consumes the started Intent, as started() does.
        Intent i = started(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    protected static Dialog latestDialog() {
        // Idles first, so a dialog shown by a task that has just finished is found.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Message of the alert on screen. */
    protected static String alert() {
        // Fails with an exception when no dialog has been shown.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the button showing this text, as the donor does. */
    protected static void press(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Keeps only buttons. The match stays a case-insensitive substring, unlike
        // QuestPrenTest.button, so the first button whose label contains the text is clicked.
        found.removeIf(v -> !(v instanceof Button));
        // An empty list throws IndexOutOfBoundsException, which fails the test when no such button
        // exists.
        found.get(0).performClick();
        idle();
    }
}
