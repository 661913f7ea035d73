package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The donor's donations with the count line. */
public class DonazioniTest extends WsTestBase {

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.tipo_goccia)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Rows show dates as dd/MM/yyyy; building the expectation from today keeps the test
     * independent of the run date.
     */
    private static String daysAgo(int n) {
        return LocalDate.now().minusDays(n).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void rowsAndCountLineWithExtraDonations() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        LstDonazActivity donaz = launch(LstDonazActivity.class);
        ListView lst = donaz.findViewById(R.id.lista_donazioni);
        // This donor has four donations; the first two rows are a whole-blood and a plasma
        // donation, each with its own quantity and icon.
        assertEquals(4, lst.getAdapter().getCount());
        View first = lst.getChildAt(0), plasma = lst.getChildAt(1);
        assertEquals("Sangue intero", text(first, R.id.tipo_donaz));
        assertEquals(daysAgo(30), text(first, R.id.data_donazione));
        assertEquals("450ml", text(first, R.id.quantita));
        assertEquals("Centro Trasfusionale Valverde", text(first, R.id.centro_trasf));
        assertEquals(R.drawable.tipogoccia_01, icon(first));
        assertEquals("600ml", text(plasma, R.id.quantita));
        assertEquals(R.drawable.tipogoccia_02, icon(plasma));
        // Row dates run 30 days back, then 260 days back for the third row, which fits
        // newest-first order.
        assertEquals(daysAgo(260), text(lst.getChildAt(2), R.id.data_donazione));
        // The count line sits outside the list, so it is looked up from the content root; the "(+
        // 2 extra)" part appears only when the donor has extra donations.
        assertEquals("Donazioni effettuate: 4 (+ 2 extra)", text(donaz.findViewById(android.R.id.content), R.id.info_bar_numdona));
    }

    @Test
    public void noExtraDonationsAndUnknownTypeIcon() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100002", "Plasma2024", true, null);
        // Setting the second donation's type to a code with no icon of its own makes the row fall
        // back to tipogoccia_unknown.
        ws.donor("ASS01", "100002").Donazioni.get(1).TpDonaID = "07";
        LstDonazActivity donaz = launch(LstDonazActivity.class);
        ListView lst = donaz.findViewById(R.id.lista_donazioni);
        // With no extra donations, the line ends at the count and has no bracket.
        assertEquals("Donazioni effettuate: 2", text(donaz.findViewById(android.R.id.content), R.id.info_bar_numdona));
        assertEquals(R.drawable.tipogoccia_01, icon(lst.getChildAt(0)));
        assertEquals(R.drawable.tipogoccia_unknown, icon(lst.getChildAt(1)));
    }
}
