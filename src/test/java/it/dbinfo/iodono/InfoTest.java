package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The association's HTML from the web service in the WebView. */
public class InfoTest extends WsTestBase {

    @Test
    public void webViewShowsTheAssociationHtml() throws Exception {
        useAss("ASS02", "Monteluce", "", false);
        loggedIn("200001", "Monteluce7", true, 7);
        InfoActivity info = launch(InfoActivity.class);
        // loaded as it is, not as URL-encoded data, so a '#' or '%' in it cuts nothing
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<body>" + ws.ass("ASS02").InfoHtml + " </body>"));
        assertEquals("text/html; charset=utf-8", page.mimeType);
    }
}
