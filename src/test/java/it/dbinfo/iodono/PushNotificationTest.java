/*
 * Checks the app's Firebase messaging service under Robolectric by feeding it messages built in
 * message() and then reading the shadow NotificationManager and the notification rows through
 * NotificheBLL. A message should produce a notification and a saved row only when its AssID and
 * NumTes match the stored association and the logged-in card. onNewToken should flag the token for
 * sync. The next launch of MainActivity should then send it to ws, where it replaces the previous
 * token in the donor's DevIDs.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import it.dbinfo.iodono.Library.Database.BLL.NotificheBLL;
import it.dbinfo.iodono.Library.Database.DBModels.NotificaVM;
import it.dbinfo.iodono.Library.Database.DbContext;
import it.dbinfo.iodono.Library.Models.GeneralDataVM;
import it.dbinfo.iodono.Library.Utils;

/** The push host calls the declared service with a new token and with data messages. */
public class PushNotificationTest extends WsTestBase {

    /**
     * JUnit builds a new instance for each test method, so app and nm belong to that test's
     * Robolectric application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void messagesForThisDonorAreShownOnTheirChannelAndSaved() throws Exception {
        // Stores donor 100001 of ASS01 as logged in; message() targets this pair unless a test
        // passes another one.
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        MyFirebaseMessagingService svc = service();
        // Each row holds the message type, the channel id expected for it and the small icon
        // resource expected for it.
        Object[][] types = {{"CONVOCAZIONE", "NOTIF_CH_CONV", R.drawable.ic_stat_notif_icon_important},
                {"NOTIZIA", "NOTIF_CH_NEWS", R.drawable.ic_stat_notif_icon_news},
                {"DONAZIONE", "NOTIF_CH_TNK", R.drawable.ic_stat_notif_icon},
                {"AVVISOPRENOTAZIONE", "NOTIF_CH_PREN", R.drawable.ic_stat_notif_icon}};
        for (Object[] t : types) {
            // The clock advance below keeps each notification id distinct. With equal ids the
            // manager would replace the earlier notification, and fewer than four would be shown.
            svc.onMessageReceived(message("ASS01", "100001", (String) t[0]));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // ids are the time in ms
        }

        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(4, shown.size());
        // Channel ids are collected in the same order as shown, so indexOf below finds the
        // notification posted on a given channel.
        List<String> channels = new ArrayList<>();
        for (Notification n : shown) channels.add(n.getChannelId());
        // Reads back the rows stored in the app database for this association and card.
        List<NotificaVM> saved = new NotificheBLL(new DbContext(app)).getAllNotifiche("ASS01", "100001");
        assertEquals(4, saved.size());
        for (Object[] t : types) {
            // The channel id is also the failure message, so a failing assert names the missing
            // channel.
            assertTrue((String) t[1], channels.contains(t[1]));
            Notification n = shown.get(channels.indexOf(t[1]));
            assertEquals("Oggetto " + t[0], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Testo " + t[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The icon is compared by resource id; for example, CONVOCAZIONE must use the
            // important icon while DONAZIONE uses the plain one.
            assertEquals(t[2], n.getSmallIcon().getResId());
            // a tap opens the home screen
            assertEquals(MainActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // AVVISOPRENOTAZIONE was sent last, one simulated second after DONAZIONE, so it must head
        // the list.
        NotificaVM last = saved.get(0); // newest first
        assertEquals("AVVISOPRENOTAZIONE", last.NotifTipo);
        assertEquals("Oggetto AVVISOPRENOTAZIONE", last.NotifOgg);
        assertEquals("Testo AVVISOPRENOTAZIONE", last.NotifTesto);
        // AnaID travels as the string "501" in the bundle and is expected back as a Long.
        assertEquals(Long.valueOf(501), last.AnaID);
        assertEquals("https://example.org/AVVISOPRENOTAZIONE", last.NotifLink);
    }

    @Test
    public void messagesForAnotherCardOrAssociationOrNobodyAreIgnored() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        MyFirebaseMessagingService svc = service();
        // The card differs from the logged-in one.
        svc.onMessageReceived(message("ASS01", "100002", "NOTIZIA"));
        // The association differs from the stored one.
        svc.onMessageReceived(message("ASS02", "100001", "NOTIZIA"));
        Utils.saveUserData(app, null); // logged out
        // This is the same pair as before, but no user is stored any more, so the message must be
        // ignored as well.
        svc.onMessageReceived(message("ASS01", "100001", "NOTIZIA"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(0, new NotificheBLL(new DbContext(app)).getAllNotifiche(null, null).size());
    }

    @Test
    public void newTokenIsSentByHomeAndReplacesThePreviousOne() throws Exception {
        useAss("ASS01", "Valverde", "", false);
        loggedIn("100001", "Sangue2024", true, 3);
        MyFirebaseMessagingService svc = service();
        // The first token only sets the sync flag; nothing is sent until home starts.
        svc.onNewToken("tok-1");
        assertTrue(Utils.getGeneralData(app).MustSyncFCMToken);
        // Launching home is expected to send the pending token to ws.
        launch(MainActivity.class);
        // This is the live list held by ws, so the asserts after the second launch see its changes
        // without reading it again.
        List<String> devIds = ws.donor("ASS01", "100001").DevIDs;
        assertTrue(devIds.contains("tok-1"));

        svc.onNewToken("tok-2");
        GeneralDataVM g = Utils.getGeneralData(app);
        // The first token is expected to be kept as OldFCMToken, so that the next sync can drop it
        // from DevIDs, as the asserts below check.
        assertEquals("tok-1", g.OldFCMToken);
        launch(MainActivity.class);
        assertTrue(devIds.contains("tok-2"));
        assertFalse(devIds.contains("tok-1"));
        // After a successful send the flag is expected to be cleared.
        assertFalse(Utils.getGeneralData(app).MustSyncFCMToken);
    }

    /**
     * Robolectric builds the app's service and runs onCreate; the tests then call the instance
     * directly instead of going through Firebase.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Each of Oggetto, Testo and Link embeds the type, so the asserts can tell the messages apart;
     * for example, tipo NOTIZIA gives the title "Oggetto NOTIZIA". AnaID is always "501".
     */
    private static RemoteMessage message(String ass, String card, String tipo) {
        Bundle b = new Bundle();
        b.putString("Oggetto", "Oggetto " + tipo);
        b.putString("Testo", "Testo " + tipo);
        b.putString("Tipo", tipo);
        b.putString("AssID", ass);
        b.putString("AnaID", "501");
        b.putString("NumTes", card);
        b.putString("Link", "https://example.org/" + tipo);
        return new RemoteMessage(b);
    }
}
