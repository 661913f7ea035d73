/*
 * Checks the two logout entries of the home drawer. home sets up a logged-in donor with a stored
 * device token and one saved notification, launches home and confirms the campaign image, its hash
 * and the notification exist, so assertWiped can show each is removed. Esci removes the token from
 * the server and wipes user, general and campaign data and the notifications, but keeps the
 * association and opens login. Leaving the association also forgets it and opens the picker, which
 * must stay put.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import it.dbinfo.iodono.Library.Database.BLL.NotificheBLL;
import it.dbinfo.iodono.Library.Database.DBModels.NotificaVM;
import it.dbinfo.iodono.Library.Database.DbContext;
import it.dbinfo.iodono.Library.Models.GeneralDataVM;
import it.dbinfo.iodono.Library.Utils;

/** Logout and leaving the association from the home drawer. */
public class LogoutTest extends WsTestBase {

    @Test
    public void esciDeletesTokenAndUserDataThenLogin() throws Exception {
        MainActivity m = home("fcm-token-rossi-1");
        drawer(m, R.id.main_drawer_esci);
        // The token is removed from the server's device list, not only from local storage.
        assertFalse(ws.donor("ASS01", "100001").DevIDs.contains("fcm-token-rossi-1"));
        assertWiped(m);
        assertNotNull(Utils.getAssData(m));
        assertEquals(MainLoginActivity.class.getName(), startedClass(m));
        // Home finishes itself after starting login.
        assertTrue(m.isFinishing());
    }

    @Test
    public void esciAssociazioneAlsoForgetsTheAssociation() throws Exception {
        MainActivity m = home("fcm-token-new");
        assertTrue(ws.donor("ASS01", "100001").DevIDs.contains("fcm-token-new"));   // home pinged it
        drawer(m, R.id.main_drawer_esciass);
        assertFalse(ws.donor("ASS01", "100001").DevIDs.contains("fcm-token-new"));
        assertWiped(m);
        assertNull(Utils.getAssData(m));
        Intent choose = started(m);
        assertEquals(ChooseAssActivity.class.getName(), choose.getComponent().getClassName());
        ChooseAssActivity c = Robolectric.buildActivity(ChooseAssActivity.class, choose).setup().get();
        idle();
        assertNull(started(c));                      // stays on the choice
    }

    /** Home of a logged-in donor with a device token, a campaign image and a saved notification. */
    private static MainActivity home(String token) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        loggedIn("100001", "Sangue2024", true, 3);
        GeneralDataVM g = new GeneralDataVM();
        g.FCMToken = token;
        Utils.saveGeneralData(ctx, g);
        NotificaVM n = new NotificaVM();
        // A notification for this donor gives the wipe something to delete.
        n.AssID = "ASS01"; n.NumTes = "100001"; n.AnaID = 501L; n.NotifOgg = "Grazie"; n.NotifTesto = "Grazie!";
        n.NotifTipo = "TNK"; n.NotifLink = ""; n.NotifDtIns = new Date();
        notifiche().addNotifica(n);
        MainActivity m = launch(MainActivity.class);
        // Preconditions: home has downloaded the campaign and stored its hash, and exactly one
        // notification is saved.
        assertTrue(Utils.getCampagnaFile(m).exists());
        assertNotNull(Utils.getCampagnaData(m));
        assertEquals(1, notifiche().getAllNotifiche(null, null).size());
        return m;
    }

    /**
     * Fires a drawer entry as a tap would, then idle lets the started work finish.
     */
    private static void drawer(MainActivity m, int item) {
        ((NavigationView) m.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void assertWiped(MainActivity m) {
        assertNull(Utils.getUserData(m));
        // General data, which holds the device token, is removed as well.
        assertNull(Utils.getGeneralData(m));
        assertNull(Utils.getCampagnaData(m));
        assertFalse(Utils.getCampagnaFile(m).exists());
        // After the wipe, getAllNotifiche with both filters null must return an empty list, not
        // null.
        List<NotificaVM> left = notifiche().getAllNotifiche(null, null);
        assertEquals(0, left.size());
    }

    private static NotificheBLL notifiche() {
        // Opens the notifications store through the application context on each call.
        return new NotificheBLL(new DbContext(RuntimeEnvironment.getApplication()));
    }
}
