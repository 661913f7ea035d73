/*
 * Robolectric tests of the donor's voucher list as reached from the home screen. The first test
 * opens the list through the home row's click and checks the contents of each row. It then follows
 * the info link and asks for a voucher by e-mail. Last, it reads the server data to confirm that
 * opening the list cleared the "new" flag, which changes the home label. The second test covers a
 * refused mail request and a donor with no vouchers. The `row` helper turns an adapter position
 * into the laid-out row view.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** My vouchers, reached from the home row. */
public class LstBuoniTest extends WsTestBase {

    @Test
    public void homeRowOpensVouchersWhichAreMarkedSeenAndMailed() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        MainActivity home = launch(MainActivity.class);
        // Before the list is opened, the server still flags one voucher as new for donor 100001,
        // so the label carries a count.
        assertEquals("Vai ai tuoi buoni: hai 1 nuovo buono!", text(home, R.id.lst_buoni_txt));
        home.findViewById(R.id.lst_buoni_layout).performClick();
        // `started` gives the intent the click fired. Launching the list with it gives the
        // activity the same extras a real navigation would.
        Intent open = started(home);
        LstBuoniActivity lst = launch(LstBuoniActivity.class, open);

        // newest first: the PARK voucher without URL, then the CINEMA one with its info link
        View park = row(lst, 0), cinema = row(lst, 1);
        // The expected issue date is computed from today in dd/MM/yyyy form, so the test holds on
        // any run date. The newest row is the voucher issued two days ago.
        assertEquals(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                text(park, R.id.buono_dt_rilascio));
        assertEquals("Buono parcheggio", text(park, R.id.buono_tipo));
        assertEquals("Parcheggio Centrale", text(park, R.id.buono_ditta));
        assertEquals("PRK-8H3M1Z", text(park, R.id.buono_codice));
        assertEquals("Parcheggio:", text(park, R.id.buono_ditta_label));
        // A voucher without a URL has its info button hidden rather than shown with nothing to
        // open.
        assertEquals(View.GONE, park.findViewById(R.id.buono_info).getVisibility());
        assertEquals("Cinema:", text(cinema, R.id.buono_ditta_label));
        View info = cinema.findViewById(R.id.buono_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        // The tap on info must start an ACTION_VIEW intent whose data is the voucher's link.
        Intent view = started(lst);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/cinema-lux/buoni", view.getDataString());

        cinema.findViewById(R.id.buono_richiesta_via_email).performClick();
        // Running the main looper delivers the server's reply to the mail request before the toast
        // is read.
        idle();
        assertEquals("Il Buono richiesto ti è stato inviato all'indirizzo E-Mail mario.rossi@example.org",
                ShadowToast.getTextOfLatestToast());

        // the list marked them seen: home now shows the plain label
        assertEquals("N", ws.donor("ASS01", "100001").Buoni.get(1).IsNuovo);
        // A fresh home screen reloads from the server, so the label without a count shows that the
        // change was stored.
        MainActivity again = launch(MainActivity.class);
        assertEquals("Vai ai tuoi buoni", text(again, R.id.lst_buoni_txt));
    }

    @Test
    public void mailErrorShowsServerMessageAndNoVouchersShowsEmptyView() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        // Clearing the donor's mail on the server makes it refuse the mail request, and its
        // message is expected in the alert.
        ws.donor("ASS01", "100001").Mail = "";
        LstBuoniActivity lst = launch(LstBuoniActivity.class);
        row(lst, 0).findViewById(R.id.buono_richiesta_via_email).performClick();
        assertEquals("Nessun indirizzo e-mail registrato", alert());

        // Logging in as donor 100002 switches to a donor with no vouchers, so the list is hidden
        // and the empty view shown.
        loggedIn("100002", "Plasma2024", true, 3);
        LstBuoniActivity none = launch(LstBuoniActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_list_view).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.list_buoni).getVisibility());
    }

    /**
     * `findViewHolderForAdapterPosition` returns null for a position that is not laid out. The
     * assertion turns that into a readable failure instead of a NullPointerException.
     */
    private static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.list_buoni);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertTrue("row " + pos + " is shown", h != null);
        return h.itemView;
    }
}
