/*
 * Tests the privacy screen. Home opens it for a donor who has not accepted a policy. "Accept"
 * stays disabled until the page has finished loading and the text has been scrolled to its end, or
 * until the text fits without scrolling. Accepting stores policy id 3 both in the local user data
 * and on the server. Refusing opens a dialog that back cannot close and that is dropped when the
 * activity is recreated. Its negative answer keeps the app open; its positive one finishes it
 * without storing an id.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import it.dbinfo.iodono.Library.Utils;

/** Privacy. */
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
        // loaded as it is, not as URL-encoded data
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Informativa privacy (versione 3)"));
        assertFalse(p.findViewById(R.id.accept_button).isEnabled());
        // Content of 10000 px at scale 1 is taller than the view, so finishing the load alone
        // leaves "Accept" disabled.
        contentHeight(web, 10000);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);   // the page is loaded
        assertFalse(p.findViewById(R.id.accept_button).isEnabled());
        // Scrolling to y = 10000 reaches the end of that content.
        web.scrollTo(0, 10000);                                        // to the end
        // Robolectric draws no frame: send the scroll notice the next frame would send
        ReflectionHelpers.callInstanceMethod(web.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(p.findViewById(R.id.accept_button).isEnabled());

        p.findViewById(R.id.accept_button).performClick();
        idle();
        assertTrue(p.isFinishing());
        // The accepted id is stored locally and on the server.
        assertEquals(Integer.valueOf(3), Utils.getUserData(p).AcceptedPrivacyPolicyID);
        assertEquals(Integer.valueOf(3), ws.donor("ASS01", "100002").PrivacyID);
    }

    @Test
    public void textThatFitsCanBeAcceptedWithoutScrolling() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        loggedIn("100002", "Plasma2024", true, null);
        PrivacyActivity p = launch(PrivacyActivity.class);
        WebView web = p.findViewById(R.id.webView);
        // Content of 10 px fits in the view, so the finished load alone enables "Accept".
        contentHeight(web, 10);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertTrue(p.findViewById(R.id.accept_button).isEnabled());
    }

    @Test
    public void refusingAsksThenClosesTheApp() throws Exception {
        useAss("ASS01", "Associazione Donatori Sangue Valverde", WS, false);
        loggedIn("100002", "Plasma2024", true, null);
        ActivityController<PrivacyActivity> c = Robolectric.buildActivity(PrivacyActivity.class).setup();
        idle();
        c.get().findViewById(R.id.reject_and_exit_button).performClick();
        latestDialog().onBackPressed();                     // not cancelable: back leaves it open
        assertTrue(latestDialog().isShowing());
        c.recreate();                                       // rotation: its buttons' actions are gone, so is it
        idle();
        // After recreating, no dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        PrivacyActivity p = c.get();
        p.findViewById(R.id.reject_and_exit_button).performClick();
        choose(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer closes the dialog and keeps the screen.
        assertFalse(p.isFinishing());
        p.findViewById(R.id.reject_and_exit_button).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        // Leaving through refusal stores no accepted policy id.
        assertEquals(null, Utils.getUserData(p).AcceptedPrivacyPolicyID);
    }

    /** Gives Robolectric's WebView, which has none, a text of this height at scale 1. */
    private static void contentHeight(WebView web, int height) {
        // Swaps the WebView's private provider for a dynamic proxy over its first interface. The
        // proxy answers `getContentHeight` with the given height and `getScale` with 1f, and
        // forwards every other call to the real provider. It must run before `onPageFinished`, so
        // the screen's check sees these values.
        Object real = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = real.getClass().getInterfaces()[0];
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, m, args) -> m.getName().equals("getContentHeight") ? (Object) height
                        : m.getName().equals("getScale") ? (Object) 1f : m.invoke(real, args)));
    }

    /**
     * Asserts the dialog is still showing before pressing, so a dismissed dialog fails here with a
     * clear cause.
     */
    private static void choose(int which) {
        AlertDialog d = (AlertDialog) latestDialog();
        assertTrue(d.isShowing());
        d.getButton(which).performClick();
        idle();
    }
}
