/*
 * Follows a voucher request from the home row to the slot list and on to my vouchers. Requesting a
 * slot with companies opens a picker, then a confirm dialog. Its positive button assigns a voucher
 * whose code the toast repeats; the list reloads without that slot, and the new voucher heads the
 * donor's list. A slot with no company gives the no-voucher toast, and a slot closed on the server
 * meanwhile gives the server's message and adds nothing. pickItem, list and row are the helpers
 * for the dialogs and the RecyclerViews.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Request a voucher, reached from the home row; the voucher then shows in my vouchers. */
public class LstBuoniSlotTest extends WsTestBase {

    @Test
    public void pickingACompanyAssignsAVoucherThatLeavesTheSlotList() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        MainActivity home = launch(MainActivity.class);
        View newRow = home.findViewById(R.id.nuovo_buono_layout);
        assertEquals(View.VISIBLE, newRow.getVisibility());
        newRow.performClick();
        // Tapping the home row starts the slot list, which is launched from that very intent.
        LstBuoniSlotActivity slots = launch(LstBuoniSlotActivity.class, started(home));

        // There are two slots at first; the first is dated three days ago, shown as dd/MM/yyyy.
        assertEquals(2, list(slots, R.id.list_slot).getAdapter().getItemCount());
        View cinema = row(slots, R.id.list_slot, 0);
        assertEquals("Buono cinema", text(cinema, R.id.buono_desc));
        assertEquals(LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                text(cinema, R.id.buono_dt));
        cinema.findViewById(R.id.richiedi_button).performClick();
        pickItem("Multisala Aurora");
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The donor had two vouchers, so the assigned one sits at index 2 of the server's list.
        String code = ws.donor("ASS01", "100001").Buoni.get(2).BuCodice;
        assertEquals("Congratulazioni! Ti è stato assegnato il Buono con codice " + code + "!",
                ShadowToast.getTextOfLatestToast());
        // reloaded: only the parking slot, which has no company
        assertEquals(1, list(slots, R.id.list_slot).getAdapter().getItemCount());
        View park = row(slots, R.id.list_slot, 0);
        assertEquals("Buono parcheggio", text(park, R.id.buono_desc));
        // The remaining slot has no company, so a tap shows the no-voucher toast instead of a
        // picker.
        park.findViewById(R.id.richiedi_button).performClick();
        idle();
        assertEquals("Attualmente non ci sono Buoni disponibili. Riprova più tardi.", ShadowToast.getTextOfLatestToast());

        // my vouchers list the new voucher first
        LstBuoniActivity mine = launch(LstBuoniActivity.class);
        View first = row(mine, R.id.list_buoni, 0);
        assertEquals(code, text(first, R.id.buono_codice));
        assertEquals("Multisala Aurora", text(first, R.id.buono_ditta));
    }

    @Test
    public void slotTakenMeanwhileShowsServerMessageAndAssignsNothing() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        LstBuoniSlotActivity slots = launch(LstBuoniSlotActivity.class);
        // The slot is closed on the server after the list has loaded, so the app still offers it
        // and only the request fails.
        ws.ass("ASS01").BuoniSlot.get(0).Chiuso = true;
        row(slots, R.id.list_slot, 0).findViewById(R.id.richiedi_button).performClick();
        pickItem("Cinema Lux");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Buono non più disponibile", alert());
        // The donor still holds two vouchers, so nothing was assigned.
        assertEquals(2, ws.donor("ASS01", "100001").Buoni.size());
    }

    /** Taps a company in the picker dialog. */
    private static void pickItem(String name) {
        // Matches a company by its toString text; performItemClick with a real row view triggers
        // the dialog's listener as a tap would.
        ListView lv = ((AlertDialog) latestDialog()).getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(lv.getAdapter().getItem(i).toString())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                idle();
                return;
            }
        }
        // An absent company fails the test instead of letting a wrong picker pass.
        throw new AssertionError(name + " not offered");
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View row(Activity a, int id, int pos) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // assertion before itemView is used.
        RecyclerView.ViewHolder h = list(a, id).findViewHolderForAdapterPosition(pos);
        assertTrue("row " + pos + " is shown", h != null);
        return h.itemView;
    }
}
