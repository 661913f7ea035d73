/*
 * Checks QuandoDonareActivity against the dates ws computes. The header should show the donor's
 * latest donation, the list the first bookable date for each donation type, and an alert should
 * join the warnings for the types that cannot be booked today. Dates are set relative to today, so
 * the expectations hold on whatever day the test runs.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Last donation, first bookable date per donation type, warnings. */
public class QuandoDonareTest extends WsTestBase {
    private static final DateTimeFormatter IT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    public void lastDonationBookableDatesAndJoinedWarnings() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        LocalDate last = LocalDate.now().minusDays(1);
        // ws.donor returns the live object, so getTpDona sees this change during the launch. It
        // reports the newest donation by date as LastDona and counts each type's interval from it.
        ws.donor("ASS01", "100001").Donazioni.get(0).DtDona = last.toString();
        QuandoDonareActivity qd = launch(QuandoDonareActivity.class);
        View header = qd.findViewById(android.R.id.content);
        assertEquals("Sangue intero", text(header, R.id.tipo_donaz));
        assertEquals(last.format(IT), text(header, R.id.data_donazione));
        assertEquals("450ml", text(header, R.id.quantita));
        assertEquals("Centro Trasfusionale Valverde", text(header, R.id.centro_trasf));

        ListView lst = qd.findViewById(R.id.lista_tpdonaz);
        assertEquals(2, lst.getAdapter().getCount());
        assertEquals("Plasma", text(lst.getChildAt(1), R.id.tipo_donaz));
        // Row 0 is Sangue intero and row 1 is Plasma: the test expects intervals of 90 and 14
        // days, added to yesterday as in minDataPren.
        assertEquals(last.plusDays(90).format(IT), text(lst.getChildAt(0), R.id.min_data_pren));
        assertEquals(last.plusDays(14).format(IT), text(lst.getChildAt(1), R.id.min_data_pren));

        Dialog dlg = latestDialog();
        assertEquals(qd.getString(R.string.tp_dona_not_available),
                text(dlg.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // getTpDona builds one warning per type whose first date is after today. The screen is
        // expected to join them with a blank line, in the order of the types.
        assertEquals("Puoi prenotare una donazione di Sangue intero a partire dal " + last.plusDays(90).format(IT) + ".\n\n"
                + "Puoi prenotare una donazione di Plasma a partire dal " + last.plusDays(14).format(IT) + ".",
                text(dlg.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void everyTypeBookableTodayShowsNoWarning() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        // The test expects every type of donor 100002 to be bookable today, which is the date
        // minDataPren returns when there is no donation or the interval has already passed.
        loggedIn("100002", "Plasma2024", true, null);
        QuandoDonareActivity qd = launch(QuandoDonareActivity.class);
        ListView lst = qd.findViewById(R.id.lista_tpdonaz);
        assertEquals(LocalDate.now().format(IT), text(lst.getChildAt(0), R.id.min_data_pren));
        assertFalse(latestDialog().isShowing());
    }
}
