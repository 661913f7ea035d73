/*
 * Tests the news screen, backed by the association's portal. The tall-screen qualifier lets all
 * four rows be laid out as ListView children. The test checks each title and the position of the
 * image in the first, odd and even rows, plus one abstract. It waits until Picasso has set every
 * row's image, using the local logo file for a row without an image link. Then it taps a row and
 * expects an ACTION_VIEW intent for that item's link.
 */
package it.dbinfo.iodono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import it.dbinfo.iodono.Library.Utils;

/** The portal's news, first/odd/even row layouts, Picasso images, a tap opens the link. */
@Config(qualifiers = "h1200dp")
public class NewsTest extends WsTestBase {

    @Test
    public void newsRowsShowTitleAbstractImageAndOpenTheirLink() throws Exception {
        // The portal URL comes from `ws`, so the news list is served by the test server.
        useAss("ASS01", "Valverde", ws.portaleUrl(), false);
        loggedIn("100001", "Sangue2024", true, 3);
        // Writes a logo into the app's association logo file, used for a row without an image
        // link.
        Files.write(Utils.getAssLogoFile(RuntimeEnvironment.getApplication()).toPath(),
                Files.readAllBytes(Paths.get("stubs/data/logo-ass01.png")));
        NewsActivity news = launch(NewsActivity.class);
        ListView lst = news.findViewById(R.id.lista_news);
        assertEquals(4, lst.getAdapter().getCount());

        String[] titles = {"Giornata del dono in piazza", "Nuovi orari del centro trasfusionale",
                "Serve sangue di gruppo 0 negativo", "Assemblea annuale dei soci"};
        for (int i = 0; i < 4; i++) {
            // `getChildAt(i)` matches position i only because every row is on screen at 1200dp
            // height.
            ViewGroup row = (ViewGroup) lst.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.titolo)).getText().toString());
            // first row: image over the text; odd rows: image left; even rows: image right
            int imgAt = i == 0 || i % 2 == 0 ? 0 : 1;
            assertTrue(row.getChildAt(imgAt) instanceof ImageView);
            // Only the first row, with its image above the text, has a TextView as its second
            // child.
            assertEquals(i == 0, row.getChildAt(1) instanceof TextView);
        }
        assertEquals("Da questo mese si dona anche il marted\u00ec pomeriggio.",
                ((TextView) lst.getChildAt(1).findViewById(R.id.riassunto)).getText().toString());
        // Picasso fills every image: row 1 has no image link and gets the logo file
        for (int i = 0; i < 4; i++) assertNotNull("row " + i, picassoImage(lst.getChildAt(i)));

        // Position 1 with id 0 is the same click the ListView sends for a tap on the second row.
        lst.performItemClick(lst.getChildAt(1), 1, 0);
        Intent view = started(news);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/valverde/news/2", view.getDataString());
    }

    /** Waits (at most 10 s) for Picasso's background load to reach the row's ImageView. */
    private static Object picassoImage(View row) throws InterruptedException {
        // Tries up to 100 times, sleeping 100 ms of real time so Picasso's background thread can
        // decode, then running 250 ms of main looper to deliver the image. That gives a bound of
        // about 10 s. It returns null if no image arrived, and the caller's assertNotNull then
        // names the row.
        ImageView iv = row.findViewById(R.id.immagine);
        for (int k = 0; k < 100 && iv.getDrawable() == null; k++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return iv.getDrawable();
    }
}
