/*
 * Tests the donor data screen. The fields are filled from the server's record for the logged-in
 * donor. Editing mail, phone and the magazine choice and then saving closes the screen, and a new
 * launch shows the saved values again. When the server refuses the save because the stored
 * credentials no longer match, an alert shows. The screen then stays open with the edits, and the
 * server record is left unchanged.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.ArrayList;

/** The donor's data from the web service; saving mail/cell/magazine. */
public class MyDataTest extends WsTestBase {

    /**
     * Types both fields, sets the magazine checkbox and presses the button found by its "save"
     * label string.
     */
    private static void edit(MyDataActivity a, String mail, String cell, boolean rivista) {
        type(a, R.id.email, mail);
        type(a, R.id.cell, cell);
        ((CheckBox) a.findViewById(R.id.rivista)).setChecked(rivista);
        press(a, R.string.ui_salva);
    }

    @Test
    public void fieldsComeFromServerAndSavedValuesShowOnReopen() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        MyDataActivity data = launch(MyDataActivity.class);
        assertEquals("100001", text(data, R.id.tessera));
        assertEquals("Sezione di Valverde", text(data, R.id.sezione));
        assertEquals("Attivo", text(data, R.id.statodona));
        assertEquals("mario.rossi@example.org", text(data, R.id.email));
        assertEquals("3331234567", text(data, R.id.cell));
        assertTrue(((CheckBox) data.findViewById(R.id.rivista)).isChecked());

        edit(data, "mario@nuovo.example", "3339990000", false);
        // The screen closes itself only after a successful save.
        assertTrue(data.isFinishing());
        // A new launch reads the donor from the server again, so the shown values prove the save
        // was stored there.
        MyDataActivity again = launch(MyDataActivity.class);
        assertEquals("mario@nuovo.example", text(again, R.id.email));
        assertEquals("3339990000", text(again, R.id.cell));
        assertFalse(((CheckBox) again.findViewById(R.id.rivista)).isChecked());
    }

    @Test
    public void refusedSaveAlertsAndKeepsTheEdits() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        MyDataActivity data = launch(MyDataActivity.class);
        // Changing the password hash on the server makes the app's saved credentials fail, so the
        // save is refused.
        ws.donor("ASS01", "100001").PwdHash = "changed-elsewhere";
        edit(data, "mario@nuovo.example", "", true);
        assertEquals("Autenticazione fallita", alert());
        assertFalse(data.isFinishing());
        // The refused save leaves the typed mail in the field rather than reloading the old one.
        assertEquals("mario@nuovo.example", text(data, R.id.email));
        // The server still holds the original address.
        assertEquals("mario.rossi@example.org", ws.donor("ASS01", "100001").Mail);
    }
}
