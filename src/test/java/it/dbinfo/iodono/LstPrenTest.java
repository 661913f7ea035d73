/*
 * Tests the bookings list and cancelling by swipe. A booking made through `PrenotaTest`'s flow
 * shows up next to the seeded one. Swiping it asks for confirmation, and "Cancella" removes it on
 * the server and frees its seat. The second test checks three cases: "Annulla" or back returns a
 * swiped regional row to its place, a non-regional booking only gets an explanatory alert, and a
 * booking already gone from the server yields the server's message with the list left unchanged.
 * `shift` measures whether a row is still displaced by drawing the list.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;

import wsstandin.WsStandIn;

/** My bookings, cancelled by swiping a regional one. */
public class LstPrenTest extends WsTestBase {

    /** Drags the row across the list with the finger, as a donor swipes it away. */
    private static void swipe(RecyclerView rv, int pos) {
        // `findViewByPosition` gives null for a row that is not laid out, so the position must be
        // on screen.
        View row = rv.getLayoutManager().findViewByPosition(pos);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int k = 1; k <= 10; k++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 5 + k * rv.getWidth() / 12f, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 5 + rv.getWidth() * 10 / 12f, y, 0));
        // Idling two seconds lets the swipe settle and the confirmation dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** How far the row is shifted sideways once the list is drawn (0: in its place). */
    private static float shift(RecyclerView rv, int pos) {
        // Idling first lets any return animation finish before the offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Drawing the list onto an offscreen bitmap is what applies the row's sideways offset.
        // Robolectric draws no frame by itself.
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
        return rv.getLayoutManager().findViewByPosition(pos).getTranslationX();
    }

    private static String place(RecyclerView rv, int pos) {
        return text(rv.getLayoutManager().findViewByPosition(pos), R.id.dove);
    }

    private static void pressInLatestDialog(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void bookingMadeInJ17IsListedAndSwipeCancelsIt() throws Exception {
        // `bookPlasma` books slot 103, the row at index 2 of the time list.
        PrenotaTest.bookPlasma(2);                                  // regional, PP01, today + 2
        LstPrenActivity lp = launch(LstPrenActivity.class);
        RecyclerView rv = lp.findViewById(R.id.lista_prenotazioni);
        assertEquals(2, rv.getAdapter().getItemCount());           // with the seeded one at PP02
        assertEquals(ws.ass("ASS01").punto("PP01").Descrizione, place(rv, 0));

        swipe(rv, 0);
        assertEquals("Vuoi davvero cancellare questa Prenotazione?", alert());
        pressInLatestDialog(Dialog.BUTTON_POSITIVE);                // "Cancella"
        WsStandIn.Association a = ws.ass("ASS01");
        assertEquals(1, a.Prenotazioni.size());
        // Cancelling gives the seat back: `bookPlasma` left slot 103 with 1 free place, and now it
        // has 2 again.
        assertEquals(2, (int) a.slot(103).PostiLiberi);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Idling lets the list lay out after the removal, so position 0 now holds the PP02
        // booking.
        idle();
        assertEquals(a.punto("PP02").Descrizione, place(rv, 0));
    }

    @Test
    public void annullaNonRegionalAndRefusedCancelKeepTheRow() throws Exception {
        QuestPrenTest.ass01();
        WsStandIn.Booking b = new WsStandIn.Booking();             // a regional booking at PP03
        b.IDCodPrenReg = 5002; b.Tessera = "100001"; b.SlotID = 401;
        ws.ass("ASS01").Prenotazioni.add(b);
        LstPrenActivity lp = launch(LstPrenActivity.class);
        RecyclerView rv = lp.findViewById(R.id.lista_prenotazioni);

        swipe(rv, 0);                                               // PP03, regional
        // While the dialog is open, the swiped row stays displaced, waiting for the answer.
        assertTrue(shift(rv, 0) > 0);
        pressInLatestDialog(Dialog.BUTTON_NEGATIVE);                // "Annulla"
        // After "Annulla" the row is drawn back at offset 0.
        assertEquals(0f, shift(rv, 0), 0f);
        swipe(rv, 0);
        // The dialog's cancel by back must also restore the row, as the next assertion checks.
        latestDialog().onBackPressed();                             // back: the same as "Annulla"
        assertEquals(0f, shift(rv, 0), 0f);
        swipe(rv, 1);                                               // PP02, not regional
        // For a booking that is not regional the swipe shows only an explanatory alert. Its
        // positive button just closes it.
        assertTrue(alert().startsWith("Non è possibile cancellare"));
        pressInLatestDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(0f, shift(rv, 1), 0f);
        // Nothing was cancelled: the server and the list both still hold two bookings.
        assertEquals(2, ws.ass("ASS01").Prenotazioni.size());
        assertEquals(2, rv.getAdapter().getItemCount());

        // already gone on the server: its message, the list stays as it was
        ws.ass("ASS01").Prenotazioni.remove(b);
        swipe(rv, 0);
        pressInLatestDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("Prenotazione non trovata", alert());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(0f, shift(rv, 0), 0f);
    }
}
