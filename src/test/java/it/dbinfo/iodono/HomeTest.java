package it.dbinfo.iodono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import it.dbinfo.iodono.Library.Utils;
import wsstandin.WsStandIn;

/** The home screen after a login, its background data, token sync and drawer. */
public class HomeTest extends WsTestBase {
    /**
     * Application context, through which stored data and files are read independently of any one
     * activity instance.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Logs in through MainLoginActivity and opens the home it starts. */
    private static MainActivity login(String tessera, String pwd) {
        MainLoginActivity l = launch(MainLoginActivity.class);
        type(l, R.id.etTes, tessera);
        type(l, R.id.etPwd, pwd);
        press(l, R.string.ui_accedi);
        // Home is launched from the intent the login screen started, so it runs with whatever that
        // intent carries.
        return launch(MainActivity.class, started(l));
    }

    private static int res(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsDonorDropsCampaignVouchersAndSyncsNewToken() throws Exception {
        useAss("ASS01", "Valverde", ws.portaleUrl(), false);
        // A new token arrives before login; the asserts below show that home sends it to the
        // server and clears MustSyncFCMToken.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-new");
        MainActivity home = login("100001", "Sangue2024");

        assertEquals("Rossi Mario", text(home, R.id.user_bar_ragsoc));
        assertEquals("APOS", text(home, R.id.user_bar_gruppo));
        assertEquals(R.drawable.goccia75, res(home, R.id.apos_goccia));
        assertEquals(R.drawable.goccia100, res(home, R.id.abpos_goccia));
        assertEquals(R.drawable.goccia0, res(home, R.id.bneg_goccia));
        assertEquals(R.drawable.gocciapl75, res(home, R.id.pl_goccia));

        byte[] img = Files.readAllBytes(Paths.get("stubs/data/campagna-ass01.png"));
        assertArrayEquals(img, Files.readAllBytes(Utils.getCampagnaFile(app).toPath()));
        assertEquals(WsStandIn.sha256b64(img), Utils.getCampagnaData(app).CampagnaHash);

        assertTrue(ws.donor("ASS01", "100001").DevIDs.contains("tok-new"));
        assertFalse(Utils.getGeneralData(app).MustSyncFCMToken);

        // Both voucher rows show: one requests a new voucher, the other opens the list, and its
        // text flags that new vouchers exist.
        assertEquals(View.VISIBLE, home.findViewById(R.id.nuovo_buono_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lst_buoni_layout).getVisibility());
        assertEquals(home.getString(R.string.vai_ai_tuoi_buoni_new_buono), text(home, R.id.lst_buoni_txt));
        // On this path home starts no other screen and leaves no dialog open.
        assertNull(started(home));
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void laterStartsPingTokenKeepOrDropCampaignByHashAndCountNewVouchers() throws Exception {
        useAss("ASS01", "Valverde", ws.portaleUrl(), false);
        // Same token set-up as above, then a first home start syncs the token.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-new");
        loggedIn("100001", "Sangue2024", true, 3);
        launch(MainActivity.class);
        // same hash: nothing is downloaded again; the synced token is only pinged
        Files.write(Utils.getCampagnaFile(app).toPath(), new byte[]{1, 2, 3});
        // Clearing the server's device list shows that the next start sends the token again, even
        // though MustSyncFCMToken is already false.
        ws.donor("ASS01", "100001").DevIDs.clear();
        // Marking every voucher as not new switches the row text to its plain form.
        ws.donor("ASS01", "100001").Buoni.forEach(b -> b.IsNuovo = "N");
        MainActivity home = launch(MainActivity.class);
        // The overwritten bytes survive because the stored hash still matches, so nothing is
        // downloaded again.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Utils.getCampagnaFile(app).toPath()));
        assertEquals(List.of("tok-new"), ws.donor("ASS01", "100001").DevIDs);
        assertFalse(Utils.getGeneralData(app).MustSyncFCMToken);
        assertEquals(home.getString(R.string.vai_ai_tuoi_buoni), text(home, R.id.lst_buoni_txt));
        // the association drops its campaign: file and hash are removed
        ws.ass("ASS01").Campagna = "";
        // All vouchers are marked new again, so their count appears in the row text: two vouchers
        // give "2 nuovi buoni".
        ws.donor("ASS01", "100001").Buoni.forEach(b -> b.IsNuovo = "S");
        home = launch(MainActivity.class);
        assertFalse(Utils.getCampagnaFile(app).exists());
        assertNull(Utils.getCampagnaData(app));
        assertEquals("Vai ai tuoi buoni: hai 2 nuovi buoni!", text(home, R.id.lst_buoni_txt));
    }

    @Test
    public void outdatedVersionWarnsAndNeverAcceptedPrivacyOpensPrivacy() throws Exception {
        useAss("ASS01", "Valverde", ws.portaleUrl(), false);
        // A minimum version one above this build makes the version check fail, so the
        // outdated-version alert is shown.
        ws.ass("ASS01").MinVersion = BuildConfig.VERSION_CODE + 1;
        MainActivity home = login("100002", "Plasma2024");
        assertEquals(home.getString(R.string.errore_versione_desc), alert());
        // This donor has no accepted privacy policy, so the privacy screen is still started after
        // the version alert.
        assertEquals(PrivacyActivity.class.getName(), startedClass(home));
        // no voucher slots and no vouchers: both rows stay hidden
        assertEquals(View.GONE, home.findViewById(R.id.nuovo_buono_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lst_buoni_layout).getVisibility());
    }

    @Test
    public void failedVersionCheckShowsServerMessageAndStops() throws Exception {
        useAss("NOPE", "Sconosciuta", "", false);
        loggedIn("100001", "Sangue2024", true, null);
        MainActivity home = launch(MainActivity.class);
        assertEquals("Associazione non valida", alert());
        // The drop keeps its goccia0 default and no screen is started, so home stops before
        // loading donor data.
        assertEquals(R.drawable.goccia0, res(home, R.id.apos_goccia));
        assertNull(started(home));
    }

    @Test
    public void drawerAndUserBarOpenEveryScreen() throws Exception {
        useAss("ASS01", "Valverde", ws.portaleUrl(), false);
        loggedIn("100001", "Sangue2024", true, 3);
        MainActivity home = launch(MainActivity.class);
        // items and screens are parallel arrays: each drawer entry must be visible and start the
        // screen at the same index.
        int[] items = {R.id.main_drawer_prenota, R.id.main_drawer_prenotazioni, R.id.main_drawer_quando_donare,
                R.id.main_drawer_donazioni, R.id.main_drawer_buoni_slot, R.id.main_drawer_buoni, R.id.main_drawer_notifiche,
                R.id.main_drawer_news, R.id.main_drawer_dati, R.id.main_drawer_cambia_pwd, R.id.main_drawer_info};
        Class<?>[] screens = {QuestPrenInfActivity.class, LstPrenActivity.class, QuandoDonareActivity.class,
                LstDonazActivity.class, LstBuoniSlotActivity.class, LstBuoniActivity.class, LstNotifActivity.class,
                NewsActivity.class, MyDataActivity.class, ChangePwdActivity.class, InfoActivity.class};
        Menu menu = ((NavigationView) home.findViewById(R.id.main_drawer)).getMenu();
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.findItem(items[i]).isVisible());
            // performIdentifierAction fires the item's handler as a tap would; idle lets the start
            // happen before it is checked.
            menu.performIdentifierAction(items[i], 0);
            idle();
            assertEquals(screens[i].getName(), startedClass(home));
        }
        // The user bar shortcut opens the same screen as its drawer entry.
        home.findViewById(R.id.user_bar_quando_donare).performClick();
        assertEquals(QuandoDonareActivity.class.getName(), startedClass(home));

        // Changing the stored association and then building a fresh home through drawerItem shows
        // that menu visibility follows it: news is hidden for ASS02, and change password is hidden
        // when the last useAss flag is true.
        useAss("ASS02", "Monteluce", "", false);
        assertFalse(drawerItem(R.id.main_drawer_news).isVisible());
        assertTrue(drawerItem(R.id.main_drawer_cambia_pwd).isVisible());
        useAss("DEMO", "Demo", "", true);
        assertFalse(drawerItem(R.id.main_drawer_cambia_pwd).isVisible());
    }

    @Test
    public void noNetworkAlertClosesTheScreen() throws Exception {
        useAss("ASS01", "Valverde", ws.portaleUrl(), false);
        loggedIn("100001", "Sangue2024", true, 3);
        // With no active network, home shows the network error, and its positive button finishes
        // the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = launch(MainActivity.class);
        AlertDialog dlg = (AlertDialog) latestDialog();
        assertEquals(home.getString(R.string.errore_rete_desc), alert());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    private static android.view.MenuItem drawerItem(int id) {
        // Only create is run, which is enough for the menu visibility that the stored association
        // sets.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        return ((NavigationView) a.findViewById(R.id.main_drawer)).getMenu().findItem(id);
    }
}
