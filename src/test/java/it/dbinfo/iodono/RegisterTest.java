/*
 * Walks the registration form. While a field is missing or wrong, each press must show that
 * field's alert. ws then refuses a date with no donation and accepts the right one. ws records the
 * generated password, which the test uses to log in. A second registration of the same card is
 * refused, because the card already has a password hash.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import it.dbinfo.iodono.Library.Utils;

/** Registration. */
public class RegisterTest extends WsTestBase {

    @Test
    public void registerChecksEachFieldThenTheSentPasswordLogsIn() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        MainLoginActivity l = launch(MainLoginActivity.class);
        press(l, R.string.ui_registrati);
        // The register screen is built from the Intent that login started, so it receives the
        // extras that login passes.
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, started(l)).setup().get();

        press(r, R.string.ui_registrati);
        assertEquals(r.getString(R.string.missing_cod_fisc), alert());
        type(r, R.id.cod_fisc, "VRDGPP75B02L219P");
        press(r, R.string.ui_registrati);
        assertEquals(r.getString(R.string.missing_tessera), alert());
        type(r, R.id.tessera, "100003");
        press(r, R.string.ui_registrati);
        assertEquals(r.getString(R.string.missing_data_donazione), alert());
        // 31/02/2024 has the right shape but is not a real date, so the date check, not the
        // empty-field check, must fire.
        type(r, R.id.data_dona, "31/02/2024");
        press(r, R.string.ui_registrati);
        assertEquals(r.getString(R.string.data_errata), alert());
        type(r, R.id.data_dona, "20/06/2024");
        press(r, R.string.ui_registrati);
        assertEquals(r.getString(R.string.missing_email), alert());
        type(r, R.id.email, "g.verdi@example.org");
        type(r, R.id.data_dona, "21/06/2024");               // no donation that day: the server refuses, form stays
        press(r, R.string.ui_registrati);
        assertEquals("Nessuna donazione in elenco per la data indicata", alert());
        ok();
        assertNull(started(r));
        // No password is recorded, because doRegister returns on the date check before
        // sendNewPassword runs.
        assertNull(ws.sentPassword("100003"));

        type(r, R.id.data_dona, "20/06/2024");
        press(r, R.string.ui_registrati);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registrazione effettuata con successo"));
        assertTrue(r.isFinishing());
        assertEquals("g.verdi@example.org", ws.donor("ASS01", "100003").Mail);
        Intent login = started(r);
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());

        // the password the stand-in sent logs in
        String sent = ws.sentPassword("100003");
        // ws keeps the plain password only in memory: 8 random letters followed by 2 digits.
        assertNotNull(sent);
        // Login is built from the Intent that registration started.
        l = Robolectric.buildActivity(MainLoginActivity.class, login).setup().get();
        type(l, R.id.etTes, "100003");
        type(l, R.id.etPwd, sent);
        press(l, R.string.ui_accedi);
        assertEquals("Verdi Giuseppe", Utils.getUserData(l).RagSoc);
        assertEquals(MainActivity.class.getName(), startedClass(l));

        // a second registration of the card alerts, then opens login
        r = launch(RegisterActivity.class);
        type(r, R.id.cod_fisc, "VRDGPP75B02L219P");
        type(r, R.id.tessera, "100003");
        type(r, R.id.data_dona, "20/06/2024");
        type(r, R.id.email, "g.verdi@example.org");
        press(r, R.string.ui_registrati);
        // doRegister returns error 400 when PwdHash is already set; only the message text is
        // checked here.
        assertTrue(alert().startsWith("Tessera già registrata"));
        assertNull(started(r));
        // Confirming the alert is what opens login, not the refusal itself.
        ok();
        assertEquals(MainLoginActivity.class.getName(), startedClass(r));
        // The refusal generated no new password, so the earlier one still logs in.
        assertEquals(sent, ws.sentPassword("100003"));
    }

    /**
     * Clicks the positive button of the latest AlertDialog, then idles so the work of its listener
     * runs.
     */
    private static void ok() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
