package it.dbinfo.iodono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Utils;

/** Association choice, start screen. */
public class ChooseAssTest extends WsTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)             // as the start command runs: the logo is really decoded
    public void pickAssociationStoresItWithLogoAndOpensLogin() throws Exception {
        ChooseAssActivity a = launch(ChooseAssActivity.class);
        press(a, R.string.ui_accedi);                      // nothing picked: nothing happens
        // started returns null here, so pressing login with no association picked launches no
        // activity, and nothing is stored either.
        assertNull(started(a));
        assertNull(Utils.getAssData(a));

        a.findViewById(R.id.tvAss).performClick();
        ListView list = latestDialog().findViewById(R.id.list);
        // The dialog list must hold exactly three entries before one is picked by its visible
        // text.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).clickFirstItemContainingText("Gruppo Donatori Monteluce");
        assertEquals("Gruppo Donatori Monteluce", ((TextView) a.findViewById(R.id.tvAss)).getText().toString());

        // Once an association is chosen, the same button stores it and saves its logo.
        press(a, R.string.ui_accedi);
        AssociazioneVM ass = Utils.getAssData(a);
        assertEquals("ASS02", ass.ID);
        assertEquals(WS, ass.WS);
        // An association without a portal address is stored with an empty PortaleWS, not null.
        assertEquals("", ass.PortaleWS);
        // The saved logo file must match the stub image byte for byte, so it is written as
        // received and not altered; NATIVE graphics mode lets the image be decoded as it would be
        // at runtime.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/logo-ass02.png")),
                Files.readAllBytes(Utils.getAssLogoFile(a).toPath()));
        Intent login = started(a);
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        // Built from the very intent that was started, the login screen must show the stored
        // association name and a logo drawable.
        MainLoginActivity l = Robolectric.buildActivity(MainLoginActivity.class, login).setup().get();
        assertEquals("Gruppo Donatori Monteluce", ((TextView) l.findViewById(R.id.assTxt)).getText().toString());
        assertNotNull(((ImageView) l.findViewById(R.id.filler_logo)).getDrawable());

        // second launch with the association stored: start screen
        assertEquals(StartActivity.class.getName(), startedClass(launch(ChooseAssActivity.class)));
    }

    @Test
    public void pickerOpenWhenTheScreenIsRebuiltClosesAndOpensAgain() {
        // setup runs create, start and resume; idle lets posted work finish before the click.
        ActivityController<ChooseAssActivity> c = Robolectric.buildActivity(ChooseAssActivity.class).setup();
        idle();
        c.get().findViewById(R.id.tvAss).performClick();
        assertTrue(latestDialog().isShowing());
        c.recreate();                                       // rotation: the list is not in the saved state
        idle();
        // After recreate, no dialog the shadow has recorded may still be showing, so no stale
        // picker hangs over the new instance.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The new instance must open a fresh picker and apply the choice to its own text view.
        c.get().findViewById(R.id.tvAss).performClick();
        shadowOf((ListView) latestDialog().findViewById(R.id.list)).clickFirstItemContainingText("Gruppo Donatori Monteluce");
        assertEquals("Gruppo Donatori Monteluce", text(c.get(), R.id.tvAss));
    }

    @Test
    public void startScreenShowsDropLevelsAndRoutesByStoredUser() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", "", false);
        Map<String, Integer> g = ws.ass("ASS01").Gocce;     // each threshold of valToGoccia, once
        // Values sit on both sides of each boundary: 100 gives goccia100, 99 and 75 give goccia75,
        // 74 and 50 give goccia50, 49 and 25 give goccia25, and 24 gives goccia0, as the drops
        // array below expects.
        g.put("APos", 100); g.put("ANeg", 99); g.put("BPos", 75); g.put("BNeg", 74);
        // Plasma at 75 is drawn from the separate plasma set, so it is expected as gocciapl75.
        g.put("ABPos", 50); g.put("ABNeg", 49); g.put("ZPos", 25); g.put("ZNeg", 24); g.put("Plasma", 75);
        StartActivity s = launch(StartActivity.class);
        int[] views = {R.id.apos_goccia, R.id.aneg_goccia, R.id.bpos_goccia, R.id.bneg_goccia, R.id.abpos_goccia,
                R.id.abneg_goccia, R.id.zpos_goccia, R.id.zneg_goccia, R.id.pl_goccia};
        int[] drops = {R.drawable.goccia100, R.drawable.goccia75, R.drawable.goccia75, R.drawable.goccia50,
                R.drawable.goccia50, R.drawable.goccia25, R.drawable.goccia25, R.drawable.goccia0, R.drawable.gocciapl75};
        // views and drops are parallel arrays; the message carries the index, so a failure names
        // the drop.
        for (int k = 0; k < views.length; k++)
            assertEquals("drop " + k, drops[k],
                    shadowOf(((ImageView) s.findViewById(views[k])).getDrawable()).getCreatedFromResId());

        // With no stored user, the login button leads to the full login screen.
        press(s, R.string.ui_accedi);
        assertEquals(MainLoginActivity.class.getName(), startedClass(s));
        // With the third loggedIn argument false, the button leads to the password-only screen;
        // with it true, the lines below show it goes straight to home.
        loggedIn("100001", "Sangue2024", false, 3);
        press(s, R.string.ui_accedi);
        assertEquals(SecondaryLoginActivity.class.getName(), startedClass(s));
        loggedIn("100001", "Sangue2024", true, 3);
        press(s, R.string.ui_accedi);
        assertEquals(MainActivity.class.getName(), startedClass(s));
    }
}
