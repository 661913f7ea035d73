package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import it.dbinfo.iodono.Library.Models.GeneralDataVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

/** Login, remembered login, reset password. */
public class LoginTest extends WsTestBase {

    @Test
    public void loginStoresHashedUserAndOpensHomeWrongPasswordStoresNothing() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        MainLoginActivity l = launch(MainLoginActivity.class);
        type(l, R.id.etTes, "100001");
        type(l, R.id.etPwd, "Sangue2025");
        press(l, R.string.ui_accedi);
        // The server's message is shown as it is, no user data is stored and no screen is started.
        assertEquals("Password errata", alert());
        assertNull(Utils.getUserData(l));
        assertNull(started(l));

        type(l, R.id.etPwd, "Sangue2024");
        ((CheckBox) l.findViewById(R.id.ckRicordami)).setChecked(true);
        press(l, R.string.ui_accedi);
        UserDataVM u = Utils.getUserData(l);
        assertEquals("100001", u.Tessera);
        assertEquals("Rossi Mario", u.RagSoc);
        // Only the hash from encryptPwd is stored, not the typed password.
        assertEquals(Utils.encryptPwd("Sangue2024"), u.Pwd);
        assertTrue(u.Ricordami);
        // The accepted privacy id is stored along with the user.
        assertEquals(Integer.valueOf(3), u.AcceptedPrivacyPolicyID);
        Intent home = started(l);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // After idle, the home built from the started intent must show the stored donor name.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle();
        assertEquals("Rossi Mario", ((TextView) m.findViewById(R.id.user_bar_ragsoc)).getText().toString());
    }

    @Test
    public void rememberedLoginAsksPasswordOnlyEsciAndLeaveAssociation() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        loggedIn("100002", "Plasma2024", false, null);
        SecondaryLoginActivity s = launch(SecondaryLoginActivity.class);
        type(s, R.id.etPwd, "Sangue2024");                   // another donor's password
        press(s, R.string.ui_accedi);
        // The password is checked for the stored card, so another donor's correct password is
        // rejected.
        assertEquals("Password errata", alert());
        type(s, R.id.etPwd, "Plasma2024");
        press(s, R.string.ui_accedi);
        assertEquals("Bianchi Laura", Utils.getUserData(s).RagSoc);
        // This login did not set Ricordami, so the stored flag stays false.
        assertFalse(Utils.getUserData(s).Ricordami);
        assertEquals(MainActivity.class.getName(), startedClass(s));

        s = launch(SecondaryLoginActivity.class);
        // Esci clears only the user: the association stays, so the start screen opens.
        s.findViewById(R.id.user_bar_esci).performClick();
        idle();
        assertNull(Utils.getUserData(s));
        assertEquals(StartActivity.class.getName(), startedClass(s));
        assertNotNull(Utils.getAssData(s));

        // Logs in again with a token that is both stored locally and known to the server, to show
        // that leaving the association deletes it server-side.
        loggedIn("100002", "Plasma2024", false, null);
        GeneralDataVM g = new GeneralDataVM();               // a device token known to the server
        g.FCMToken = "fcm-token-bianchi";
        Utils.saveGeneralData(s, g);
        ws.donor("ASS01", "100002").DevIDs.add(g.FCMToken);
        s = launch(SecondaryLoginActivity.class);
        // The menu entry removes the token from the server, then both user and association data,
        // and opens the picker.
        shadowOf(s).clickMenuItem(R.id.menu_login_esciass);
        idle();
        assertFalse(ws.donor("ASS01", "100002").DevIDs.contains(g.FCMToken));
        assertNull(Utils.getUserData(s));
        assertNull(Utils.getAssData(s));
        assertEquals(ChooseAssActivity.class.getName(), startedClass(s));
    }

    @Test
    public void resetPasswordSendsANewOneOnlyItLogsIn() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        MainLoginActivity l = launch(MainLoginActivity.class);
        l.findViewById(R.id.forgot_password).performClick();
        ResetPwdActivity r = Robolectric.buildActivity(ResetPwdActivity.class, started(l)).setup().get();
        type(r, R.id.cod_fisc, "BNCLRA85C45L219Z");          // another donor's tax code
        type(r, R.id.tessera, "100001");
        press(r, R.string.ui_reimposta_password);
        assertEquals("Il codice fiscale non corrisponde alla tessera", alert());
        assertFalse(r.isFinishing());
        assertNull(ws.sentPassword("100001"));

        type(r, R.id.cod_fisc, "RSSMRA80A01L219K");
        press(r, R.string.ui_reimposta_password);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password resettata con successo"));
        assertTrue(r.isFinishing());
        String sent = ws.sentPassword("100001");
        assertNotNull(sent);

        type(l, R.id.etTes, "100001");
        type(l, R.id.etPwd, "Sangue2024");
        press(l, R.string.ui_accedi);
        // The old password stops working after a reset.
        assertEquals("Password errata", alert());
        type(l, R.id.etPwd, sent);
        press(l, R.string.ui_accedi);
        assertEquals(MainActivity.class.getName(), startedClass(l));
        // The stored hash is the hash of the password that was sent.
        assertEquals(Utils.encryptPwd(sent), Utils.getUserData(l).Pwd);
    }
}
