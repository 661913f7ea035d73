/*
 * Drives the pre-donation questionnaire from the home drawer through its screens, checking the
 * runs that ws keeps in questRuns. drawerPrenota opens the first step. press launches a step from
 * its Intent, clicks a labelled button and returns the next Intent after a Parcel round trip, so
 * each step starts the way the app would start it. The tests then check which screen comes next
 * and the state of the run: DONE, BLOCKED or CANCELLED.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Drawer "Prenota" on home runs the pre-donation questionnaire screen by screen. */
public class QuestPrenTest extends WsTestBase {

    /**
     * Start of the text expected on ASS01's first, information-only step.
     */
    static final String Q1 = "Prima di prenotare rispondi";

    /** ASS01 with donor 100001 logged in. */
    static void ass01() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
    }

    /** Home, drawer "Prenota": the screen that the first answer of getQuestPren opens (or null). */
    static Intent drawerPrenota() {
        MainActivity home = launch(MainActivity.class);
        // Drops the activities started while home launched, so next() returns only what the drawer
        // item starts.
        shadowOf(home).clearNextStartedActivities();
        ((NavigationView) home.findViewById(R.id.main_drawer)).getMenu()
                .performIdentifierAction(R.id.main_drawer_prenota, 0);
        // Runs what the menu action posted to the main looper, including the handling of the
        // getQuestPren reply.
        idle();
        return next(home);
    }

    /** Opens the screen of the intent, presses the button with that label; returns what it started. */
    static Intent press(Intent screen, int label) throws Exception {
        // The class comes from the Intent's component, so one helper serves every kind of step.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
        Activity a = launch(cls, screen);
        button(a, label).performClick();
        idle();
        return next(a);
    }

    /** ASS01's questionnaire answered through its screens: the type choice it opens at the end. */
    static Intent questionnaireDone() throws Exception {
        // Answers OK, then NO, then YES; the test expects this sequence to pass ASS01's steps
        // without hitting a blocking answer.
        return press(press(press(drawerPrenota(), R.string.b_ok), R.string.b_no), R.string.b_si);
    }

    /** The button with exactly that label. */
    static View button(Activity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so the exact comparison keeps
        // only the button whose whole label is that text.
        for (View v : found) if (v instanceof Button && ((Button) v).getText().toString().equals(a.getString(label))) return v;
        throw new AssertionError("no button " + a.getString(label));
    }

    /** What the screen started, passed through a Parcel as between two activities. */
    static Intent next(Activity a) {
        Intent i = started(a);
        if (i == null) return null;
        // Writing the Intent to a Parcel and reading it back checks that its extras survive
        // marshalling. setDataPosition(0) rewinds the parcel before the read.
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Sets the class loader used when the copy's extras are unparcelled, so app classes placed
        // in them can be read.
        copy.setExtrasClassLoader(QuestPrenTest.class.getClassLoader());
        return copy;
    }

    static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * State of the run whose UUID the step carries; for example, it is "BLOCKED" after the
     * blocking answer.
     */
    static String run(Intent questionScreen) {
        return ws.questRuns.get(questionScreen.getStringExtra("QuestPrenUUID")).State;
    }

    @Test
    public void answersLeadToTheTypeChoiceWithTheQuestionnaireUuid() throws Exception {
        ass01();
        Intent inf = drawerPrenota();
        assertEquals(QuestPrenInfActivity.class.getName(), inf.getComponent().getClassName());
        assertTrue(text(launch(QuestPrenInfActivity.class, inf), R.id.testo).startsWith(Q1));

        Intent q2 = press(inf, R.string.b_ok);              // "P"
        assertEquals(QuestPrenSiNoActivity.class.getName(), q2.getComponent().getClassName());
        // The second step must carry QuestPrenPrg 2; a missing extra would give the default 0.
        assertEquals(2, q2.getIntExtra("QuestPrenPrg", 0));
        Intent q3 = press(q2, R.string.b_no);               // "N": not the blocking answer
        assertEquals(3, q3.getIntExtra("QuestPrenPrg", 0));
        Intent tp = press(q3, R.string.b_si);               // last answer
        assertEquals(PrenotaTpDonaActivity.class.getName(), tp.getComponent().getClassName());
        String uuid = inf.getStringExtra("QuestPrenUUID");
        // The same UUID travels from the first step to the type choice, where doPrenotazione on ws
        // requires a run in state DONE.
        assertEquals(uuid, tp.getStringExtra("QuestPrenUUID"));
        // ws sets DONE once the run's index passes the last question.
        assertEquals("DONE", ws.questRuns.get(uuid).State);
    }

    @Test
    public void blockingAnswerEndsOnTheFinalMessage() throws Exception {
        useAss("DEMO", "Associazione Demo IoDono", "", true);
        loggedIn("900001", "Demo2024", true, 1);
        Intent q = drawerPrenota();
        Intent fin = press(q, R.string.b_no);               // "N" blocks in DEMO
        assertEquals(QuestPrenFinalMsgActivity.class.getName(), fin.getComponent().getClassName());
        // ws marks the run BLOCKED when a yes/no answer equals the question's QuestPrenRispBlk.
        assertEquals("BLOCKED", run(q));
        QuestPrenFinalMsgActivity end = launch(QuestPrenFinalMsgActivity.class, fin);
        assertEquals("Prenota quando ti sentirai bene.", text(end, R.id.testo));
        button(end, R.string.b_ok).performClick();
        // OK on the final message is expected only to close the screen.
        assertTrue(end.isFinishing());
    }

    @Test
    public void cancelSendsAOnBothKindsOfStep() throws Exception {
        ass01();
        Intent inf = drawerPrenota();
        // Cancelling answers "A". ws marks the run CANCELLED and returns no next question, so no
        // screen is started.
        assertNull(press(inf, R.string.b_annulla));
        assertEquals("CANCELLED", run(inf));
        // a yes/no step with a blocking text: cancel shows no final message either
        useAss("DEMO", "Associazione Demo IoDono", "", true);
        loggedIn("900001", "Demo2024", true, 1);
        Intent q = drawerPrenota();
        assertNull(press(q, R.string.b_annulla));
        assertEquals("CANCELLED", run(q));
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        useAss("ASS02", "Gruppo Donatori Monteluce", "", false);
        loggedIn("200001", "Monteluce7", true, 7);
        // The test expects ASS02 to have bookings suspended. getQuestPren then answers
        // IsPrenBlocked, no step opens, and an alert shows PrenBlockedMessage instead.
        assertNull(drawerPrenota());
        Dialog d = latestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prenotazioni_sospese),
                dialogText(d, androidx.appcompat.R.id.alertTitle));
        assertEquals(ws.ass("ASS02").PrenBlockedMessage, alert());

        // a step the server no longer knows: error alert, the step stays open
        ass01();
        Intent inf = drawerPrenota();
        // Resetting ws after the first step was opened clears questRuns, so the UUID in inf is
        // unknown and the next answer gets error 202.
        ws.reset();
        QuestPrenInfActivity a = launch(QuestPrenInfActivity.class, inf);
        button(a, R.string.b_ok).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertNull(started(a));
        assertTrue(alert().startsWith("Questionario non valido"));
    }
}
