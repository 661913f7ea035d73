/*
 * Changes the password through ChangePwdActivity, opened from MainActivity's drawer, using
 * WsTestBase's helpers against WS. The same screen is tried in order with an empty new password, a
 * mismatched repeat and a weak password, each checked by its alert text, and then with a valid
 * change. Success must show a toast, clear the saved user data and start the login screen, where
 * the old password is now refused and only the new one leads to MainActivity.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import it.dbinfo.iodono.Library.Utils;

/** Change password. */
public class ChangePwdTest extends WsTestBase {

    @Test
    public void changePasswordChecksThenLogsOutAndOnlyTheNewOneWorks() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        // The logged-in state is set up directly, so the test starts on the main screen without a
        // login round trip.
        loggedIn("100001", "Sangue2024", true, 3);
        MainActivity m = launch(MainActivity.class);
        ((NavigationView) m.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.main_drawer_cambia_pwd, 0);
        // started(m) is the intent MainActivity launched from the drawer item. Building from it
        // opens the activity the menu chose.
        ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class, started(m)).setup().get();

        assertEquals(c.getString(R.string.empty_newpassword), change(c, "Sangue2024", "", ""));
        assertEquals(c.getString(R.string.newpassword_diversa_ripetipassword), change(c, "Sangue2024", "Nuova2025", "Nuova2026"));
        // Compared with literal text instead of a string resource, unlike the two messages above.
        assertEquals("Password non sicura: almeno 8 caratteri e almeno una cifra", change(c, "Sangue2024", "corta1", "corta1"));
        change(c, "Sangue2024", "Nuova2025", "Nuova2025");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Modifica password effettuata con successo"));
        // No saved user data means the successful change also logged the user out.
        assertNull(Utils.getUserData(c));
        Intent login = started(c);
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());

        MainLoginActivity l = Robolectric.buildActivity(MainLoginActivity.class, login).setup().get();
        type(l, R.id.etTes, "100001");
        type(l, R.id.etPwd, "Sangue2024");
        press(l, R.string.ui_accedi);
        // The old password now fails on the server side, shown as an alert on the login screen.
        assertEquals("Password errata", alert());
        type(l, R.id.etPwd, "Nuova2025");
        press(l, R.string.ui_accedi);
        assertEquals(MainActivity.class.getName(), startedClass(l));
    }

    /** Fills the three fields, presses the button and returns the alert's message. */
    private static String change(ChangePwdActivity c, String old, String nuova, String ripeti) {
        type(c, R.id.old_pwd, old);
        type(c, R.id.new_pwd, nuova);
        type(c, R.id.repeat_pwd, ripeti);
        press(c, R.string.cambia_password);
        return alert();
    }
}
