/*
 * Tests the booking flow. It starts from a finished questionnaire, goes through the donation type
 * list and the main screen's place, date and time pickers, and reaches the slot list and the
 * confirmation. The main screen reports how many slots match and keeps "Avanti" disabled while too
 * many do. With one match it goes straight to confirmation. Confirming books on the server, lowers
 * the slot's free places, marks the questionnaire run USED and returns home with a cleared task.
 * Other tests cover filters being narrowed and widened, a slot filled before confirmation, and a
 * blocking error that cancels the booking. `bookPlasma` is also reused by `LstPrenTest`.
 */
package it.dbinfo.iodono;

import static it.dbinfo.iodono.QuestPrenTest.button;
import static it.dbinfo.iodono.QuestPrenTest.dialogText;
import static it.dbinfo.iodono.QuestPrenTest.next;
import static it.dbinfo.iodono.QuestPrenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import it.dbinfo.iodono.Library.Models.ListPoltroneVM;
import it.dbinfo.iodono.Library.Models.PrenotazioneVM;
import wsstandin.WsStandIn;

/** Type choice, collection point, date/time filters, slot list, confirmation, booking. */
public class PrenotaTest extends WsTestBase {

    /** After ASS01's questionnaire: the booking screen for the type at that row of the type list. */
    static PrenotaMainActivity typeScreen(int row) throws Exception {
        // The type list is launched with the intent built from the finished questionnaire.
        QuestPrenTest.ass01();
        PrenotaTpDonaActivity tp = launch(PrenotaTpDonaActivity.class, QuestPrenTest.questionnaireDone());
        ListView types = tp.findViewById(R.id.lista_tpdonaz);
        // ASS01 offers two types: row 0 is Sangue intero and row 1 is Plasma, as the tests below
        // use them.
        assertEquals(2, types.getAdapter().getCount());
        shadowOf(types).performItemClick(row);
        return launch(PrenotaMainActivity.class, next(tp));
    }

    /** Taps a picker field and picks that row of the list it shows. */
    static void pick(PrenotaMainActivity pm, int field, int row) {
        // Builds the row view with `getView`, since the dialog's list may not have laid out any
        // children yet. Idling lets the screen recount the matching slots.
        pm.findViewById(field).performClick();
        ListView list = latestDialog().findViewById(R.id.list);
        View v = list.getAdapter().getView(row, null, list);
        list.performItemClick(v, row, 0);
        idle();
    }

    static String msg(int res, int n) {
        // Formats the same string resource with the count, so the expected text matches the
        // screen's wording.
        return RuntimeEnvironment.getApplication().getString(res, n);
    }

    /** Books Plasma at PP01 on the first date, through the slot list, at the row's time; returns home's intent. */
    static Intent bookPlasma(int row) throws Exception {
        // The first place and the first date leave seven times, so "Avanti" leads to the slot
        // list, where `row` picks the time. It returns the intent started from the confirmation
        // screen.
        PrenotaMainActivity pm = typeScreen(1);
        pick(pm, R.id.tiDove, 0);
        pick(pm, R.id.tiQuando, 0);
        pm.findViewById(R.id.avanti).performClick();
        PrenotaListPoltroneActivity pl = launch(PrenotaListPoltroneActivity.class, next(pm));
        shadowOf((ListView) pl.findViewById(R.id.lista_poltrone)).performItemClick(row);
        PrenotaConfermaActivity pc = launch(PrenotaConfermaActivity.class, next(pl));
        button(pc, R.string.b_prenota).performClick();
        idle();
        return next(pc);
    }

    @Test
    public void bookingAfterTheQuestionnaireGoesHome() throws Exception {
        PrenotaMainActivity pm = typeScreen(1);                    // Plasma
        assertTrue(text(pm, R.id.tipo_donaz).endsWith("Plasma"));
        pick(pm, R.id.tiDove, 0);                                   // PP01: 13 free, no list
        assertEquals(ws.ass("ASS01").punto("PP01").Descrizione, text(pm, R.id.tiDove));
        // With 13 matches the screen asks for more filters and keeps "Avanti" disabled.
        assertEquals(msg(R.string.troppe_possibilita, 13), text(pm, R.id.message));
        assertFalse(pm.findViewById(R.id.avanti).isEnabled());
        pick(pm, R.id.tiQuando, 0);                                 // today + 2: 7 times
        assertEquals(msg(R.string.possibilita_ok, 7), text(pm, R.id.message));
        pm.findViewById(R.id.avanti).performClick();

        Intent li = next(pm);
        // The slot list receives the seven matching slots in a ListPoltroneVM extra.
        ListPoltroneVM lp = li.getParcelableExtra(PrenotaListPoltroneActivity.USER_EXTRA);
        assertEquals(7, lp.Poltrone.size());
        PrenotaListPoltroneActivity pl = launch(PrenotaListPoltroneActivity.class, li);
        // Row 2 is slot 103 at 08:40.
        shadowOf((ListView) pl.findViewById(R.id.lista_poltrone)).performItemClick(2);
        Intent ci = next(pl);
        PrenotazioneVM p = ci.getParcelableExtra(PrenotaConfermaActivity.USER_EXTRA);
        assertEquals(Integer.valueOf(103), p.SlotID);
        PrenotaConfermaActivity pc = launch(PrenotaConfermaActivity.class, ci);
        assertEquals("08:40", text(pc, R.id.ora));
        assertEquals("Plasma", text(pc, R.id.tpdona));
        button(pc, R.string.b_prenota).performClick();
        idle();

        Intent home = next(pc);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK keeps back from returning into the booking screens.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        WsStandIn.Association a = ws.ass("ASS01");
        assertTrue(a.Prenotazioni.stream().anyMatch(b -> b.SlotID == 103 && b.Tessera.equals("100001")));
        // The booking took one seat, leaving 1 free place in slot 103.
        assertEquals(1, (int) a.slot(103).PostiLiberi);
        // The questionnaire run named by the QuestPrenUUID extra is marked USED once the booking
        // succeeds.
        assertEquals("USED", ws.questRuns.get(ci.getStringExtra("QuestPrenUUID")).State);
    }

    @Test
    public void filtersNarrowAndWidenAndOneSlotGoesToConfirmation() throws Exception {
        PrenotaMainActivity pm = typeScreen(1);
        pick(pm, R.id.tiDove, 0);
        pick(pm, R.id.tiOra, 0);                                    // 08:00: today + 2 and + 4
        assertEquals(msg(R.string.possibilita_ok, 2), text(pm, R.id.message));
        pick(pm, R.id.tiQuando, 1);                                 // today + 4
        // Place, time and date together leave one slot, so "Avanti" opens the confirmation instead
        // of the slot list.
        assertEquals(msg(R.string.possibilita_ok, 1), text(pm, R.id.message));
        pm.findViewById(R.id.avanti).performClick();
        Intent ci = next(pm);
        assertEquals(PrenotaConfermaActivity.class.getName(), ci.getComponent().getClassName());
        PrenotazioneVM p = ci.getParcelableExtra(PrenotaConfermaActivity.USER_EXTRA);
        assertEquals(Integer.valueOf(108), p.SlotID);
        // DtDona uses ISO yyyy-MM-dd form, the same as `LocalDate.toString`.
        assertEquals(LocalDate.now().plusDays(4).toString(), p.DtDona);

        pm.findViewById(R.id.ibQuandoCancel).performClick();
        idle();
        // Clearing the date widens the search back to the two 08:00 slots. Clearing the time as
        // well brings back all 13.
        assertEquals(msg(R.string.possibilita_ok, 2), text(pm, R.id.message));
        pm.findViewById(R.id.ibOraCancel).performClick();
        idle();
        assertEquals(msg(R.string.troppe_possibilita, 13), text(pm, R.id.message));

        // the slot fills up before the donor confirms
        ws.ass("ASS01").slot(108).PostiLiberi = 0;
        PrenotaConfermaActivity pc = launch(PrenotaConfermaActivity.class, ci);
        button(pc, R.string.b_prenota).performClick();
        Dialog d = latestDialog();
        assertEquals(pc.getString(R.string.errore_prenotazione), dialogText(d, androidx.appcompat.R.id.alertTitle));
        assertTrue(alert().contains("non è più disponibile"));
        // On the error nothing is started, and the donor stays on the confirmation screen.
        assertNull(started(pc));
    }

    @Test
    public void blockingErrorCancelsTheBooking() throws Exception {
        PrenotaMainActivity pm = typeScreen(0);                    // Sangue intero: donor may book from today + 60
        pick(pm, R.id.tiDove, 0);                                   // PP01: only later dates, with a warning
        assertEquals(View.VISIBLE, pm.findViewById(R.id.warnings_box).getVisibility());
        // The place has three later dates, shown together with the warning box.
        assertEquals(msg(R.string.possibilita_ok, 3), text(pm, R.id.message));
        // The place filter is cleared before another place is picked.
        pm.findViewById(R.id.ibDoveCancel).performClick();
        pick(pm, R.id.tiDove, 2);                                   // PP03: no date after that day
        assertEquals(ws.ass("ASS01").punto("PP03").Descrizione, text(pm, R.id.tiDove));
        // No date is allowed at PP03, so choosing it opens the blocking error dialog.
        Dialog d = latestDialog();
        assertEquals(pm.getString(R.string.errore_prenotazione), dialogText(d, androidx.appcompat.R.id.alertTitle));
        assertTrue(alert().startsWith("Non puoi ancora prenotare"));
        ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the error cancels the booking with a toast and returns home with a cleared
        // task.
        assertEquals("Prenotazione Annullata!", ShadowToast.getTextOfLatestToast());
        Intent home = next(pm);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
