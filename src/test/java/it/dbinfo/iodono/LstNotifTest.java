/*
 * Tests the notifications list, which the activity reads from the same local database that
 * `NotificheBLL` writes to here. The first test saves three notifications for the logged-in card
 * and one for another card, which must stay out of the list. It then checks the newest-first
 * order, the date format and the icon for each type. After that it swipes a row away, checking
 * both the adapter and the database, opens the system notification settings from the menu, and
 * confirms "delete all". The second test covers the empty list and a declined "delete all", which
 * keeps the rows.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.GregorianCalendar;

import it.dbinfo.iodono.Library.Database.BLL.NotificheBLL;
import it.dbinfo.iodono.Library.Database.DBModels.NotificaVM;
import it.dbinfo.iodono.Library.Database.DbContext;

/** My notifications, as saved by the push service. */
public class LstNotifTest extends WsTestBase {

    /**
     * The application context the activity also runs in. It lets the BLL below open the same
     * database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shares the activity's database, so rows saved here are listed and rows the activity deletes
     * are gone when counted here.
     */
    private final NotificheBLL bll = new NotificheBLL(new DbContext(app));

    @Test
    public void listSwipeDeleteAllAndSettings() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        // GregorianCalendar months are zero-based: (2024, 2, 1) is 1 March 2024, and (2024, 4, 20)
        // below is 20 May 2024.
        save("ASS01", "100001", "NOTIZIA", "Festa sociale", 2024, 2, 1, 10, 15);
        save("ASS01", "100001", "CONVOCAZIONE", "Ti aspettiamo", 2024, 4, 20, 8, 30);
        save("ASS01", "100001", "DONAZIONE", "Grazie", 2024, 3, 5, 18, 0);
        // Saved for card 100002, so it is not counted among the three rows of card 100001.
        save("ASS01", "100002", "NOTIZIA", "Di un altro", 2024, 5, 1, 9, 0);
        LstNotifActivity lst = launch(LstNotifActivity.class);

        RecyclerView rv = lst.findViewById(R.id.lista_notifiche);
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        // Newest first: the 20 May convocation, then the 5 April donation (month 3), then the 1
        // March news item.
        assertEquals("20/05/2024 08:30", text(first, R.id.data_notifica));
        assertEquals("Ti aspettiamo", text(first, R.id.oggetto_notifica));
        assertEquals("Testo Ti aspettiamo", text(first, R.id.testo_notifica));
        // Each type maps to its own drawable: CONVOCAZIONE to the important icon, DONAZIONE to the
        // plain one and NOTIZIA to the news one.
        assertEquals(R.drawable.ic_stat_notif_icon_important, icon(first));
        assertEquals("Grazie", text(row(rv, 1), R.id.oggetto_notifica));
        assertEquals(R.drawable.ic_stat_notif_icon, icon(row(rv, 1)));
        assertEquals(R.drawable.ic_stat_notif_icon_news, icon(row(rv, 2)));

        // swipe the middle one away
        swipe(rv, row(rv, 1));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Festa sociale", text(row(rv, 1), R.id.oggetto_notifica));
        // The swipe deletes from the database too, leaving two rows for this donor.
        assertEquals(2, bll.getAllNotifiche("ASS01", "100001").size());

        Toolbar bar = lst.findViewById(R.id.app_bar);
        // `performIdentifierAction` runs the menu item as if it were tapped.
        bar.getMenu().performIdentifierAction(R.id.menu_lst_notif_settings, 0);
        Intent settings = started(lst);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The package extra makes the system settings open on this app's own notification page.
        assertEquals("it.dbinfo.iodono", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        bar.getMenu().performIdentifierAction(R.id.menu_lst_notif_delall, 0);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the store holds no rows when queried with null association and card.
        // The list is hidden in favour of the empty view.
        assertEquals(0, bll.getAllNotifiche(null, null).size());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, lst.findViewById(R.id.empty_list_view).getVisibility());
    }

    @Test
    public void noneShowsEmptyViewAndDeclinedDeleteAllKeepsThem() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        LstNotifActivity none = launch(LstNotifActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_list_view).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.lista_notifiche).getVisibility());

        save("ASS01", "100001", "NOTIZIA", "Festa sociale", 2024, 2, 1, 10, 15);
        LstNotifActivity lst = launch(LstNotifActivity.class);
        ((Toolbar) lst.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.menu_lst_notif_delall, 0);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, bll.getAllNotifiche(null, null).size());
        assertEquals(View.VISIBLE, lst.findViewById(R.id.lista_notifiche).getVisibility());
    }

    /**
     * Builds and stores one notification. Its body is "Testo " plus the subject, so the body text
     * can be predicted from the subject. The date comes from a calendar with a zero-based month.
     */
    private void save(String ass, String card, String tipo, String ogg, int y, int m, int d, int h, int min) {
        NotificaVM n = new NotificaVM();
        n.AssID = ass;
        n.AnaID = 501L;
        n.NumTes = card;
        n.NotifTipo = tipo;
        n.NotifOgg = ogg;
        n.NotifTesto = "Testo " + ogg;
        n.NotifLink = "";
        n.NotifDtIns = new GregorianCalendar(y, m, d, h, min).getTime();
        bll.addNotifica(n);
    }

    /** Drags the row sideways by most of the list's width, as a finger does. */
    private static void swipe(RecyclerView rv, View row) {
        // The gesture runs along the row's vertical centre and starts 10 px from the list's left
        // edge.
        float y = row.getTop() + row.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each 8% of the list width further along. That ends at 10 + 0.8 ×
        // width, e.g. 330 for a 400 px list.
        for (int i = 1; i <= 10; i++) {
            x = 10 + rv.getWidth() * 0.08f * i;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at 220 ms, 20 ms after the last move, ends the drag at the final x.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of main-looper time let the swipe animation finish and the removal reach the
        // adapter.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static View row(RecyclerView rv, int pos) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertTrue("row " + pos + " is shown", h != null);
        return h.itemView;
    }

    /**
     * `getCreatedFromResId` gives the drawable resource the icon was inflated from, so it can be
     * compared with `R.drawable` ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.tipo_notifica)).getDrawable()).getCreatedFromResId();
    }
}
