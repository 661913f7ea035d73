package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import it.dbinfo.iodono.Library.Utils;

/** J9 privacy. */
public class PrivacyTest extends WsTestBase {

    @Test
    public void homeOpensPrivacyAcceptAfterScrollingStoresTheId() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        loggedIn("100002", "Plasma2024", true, null);
        MainActivity m = launch(MainActivity.class);
        Intent privacy = started(m);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        idle();
        WebView web = p.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Informativa privacy (versione 3)"));
        assertFalse(p.findViewById(R.id.accept_button).isEnabled());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);   // the page is loaded
        web.scrollTo(0, 10000);                                        // to the end
        // Robolectric draws no frame: send the scroll notice the next frame would send
        ReflectionHelpers.callInstanceMethod(web.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(p.findViewById(R.id.accept_button).isEnabled());

        p.findViewById(R.id.accept_button).performClick();
        idle();
        assertTrue(p.isFinishing());
        assertEquals(Integer.valueOf(3), Utils.getUserData(p).AcceptedPrivacyPolicyID);
        assertEquals(Integer.valueOf(3), ws.donor("ASS01", "100002").PrivacyID);
    }

    @Test
    public void refusingAsksThenClosesTheApp() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        loggedIn("100002", "Plasma2024", true, null);
        PrivacyActivity p = launch(PrivacyActivity.class);
        p.findViewById(R.id.reject_and_exit_button).performClick();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(p.isFinishing());
        p.findViewById(R.id.reject_and_exit_button).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        assertEquals(null, Utils.getUserData(p).AcceptedPrivacyPolicyID);
    }

    private static void choose(int which) {
        AlertDialog d = (AlertDialog) latestDialog();
        assertTrue(d.isShowing());
        d.getButton(which).performClick();
        idle();
    }
}
