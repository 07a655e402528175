/*
 * Tests CDEntitiesCache's file-backed lists and posters. The first test fills the files online,
 * stops the server, clears the in-memory images by reflection, and reloads the lists from files.
 * The second test writes a one-cinema cinemas.json with an expiry in the past and checks that a
 * new start fetches the full list again. waitForHome decides when the Home screen is complete,
 * including a shown first poster.
 */
package ch.salt.cineday.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import ch.salt.cineday.AppHarness;
import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;
import ch.salt.cineday.UserData;
import ch.salt.cineday.utilities.MHSystemServices;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class CacheTest extends AppHarness {

    @Test
    public void listsAndPostersAreReadBackFromFilesAtANewStartWithoutTheServer() throws Exception {
        CDEntitiesCache cache = CDEntitiesCache.getInstance();
        // Cleared first so this start cannot reuse images held in memory from an earlier test.
        forgetImages(cache);
        MainActivity main = startMain();
        waitForHome(main);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 0);
        waitFor("the movie list", () -> new File(main.getFilesDir(), "furtherMovies.json").exists());
        waitForBackground();

        server.stop();
        try {
            // Cleared again so the offline Home can only get its posters from files.
            forgetImages(cache);
            cache.preLoadMoviesCache();
            cache.preLoadCinemasCache();
            assertEquals(2, cache.getCurrentMovies().size());
            assertEquals(5, cache.getFurtherMovies().size());
            assertEquals(4, cache.getCinemas().size());
            // A complete Home with the server down shows the posters came back from files.
            waitForHome(startMain());
        } finally {
            server = StandInServer.startAsProxy();
        }
    }

    @Test
    public void expiredListsAreFetchedAgain() throws Exception {
        MainActivity main = startMain();
        CDEntitiesCache cache = CDEntitiesCache.getInstance();
        assertTrue(cache.getMoviesCache(CDEntitiesCache.FURTHER_MOVIES_KEY).isExpired()); // never stored
        waitForHome(main);
        waitForBackground();
        assertFalse(cache.getCinemasCache().isExpired());

        // A stale file of one cinema, past its expiration
        JSONObject feed = new JSONObject(MHSystemServices.getInstance().readFile("cinemas.json"));
        // Keeps only the first element of data.
        feed.put("data", new JSONArray().put(feed.getJSONArray("data").get(0)));
        MHSystemServices.getInstance().writeTextFile("cinemas.json", feed.toString());
        cache.preLoadCinemasCache();
        // Expiry one second in the past, so isExpired's strict comparison makes it true.
        UserData.getInstance().setExpirationForCache(CDEntitiesCache.CINEMAS_KEY, (int) (System.currentTimeMillis() / 1000) - 1);
        assertTrue(cache.getCinemasCache().isExpired());

        waitForHome(startMain());
        // Four cinemas again means the new start fetched the list instead of keeping the
        // one-cinema file.
        assertEquals(4, cache.getCinemas().size());
        assertFalse(cache.getCinemasCache().isExpired());
    }

    /** Waits for the Home screen's cinemas and its first poster. */
    private static void waitForHome(MainActivity main) {
        waitFor("the home lists", () -> {
            ViewGroup cinemas = (ViewGroup) main.findViewById(R.id.cinemas_view);
            ViewPager slideShow = (ViewPager) main.findViewById(R.id.highlights_scroll_view);
            // Complete means three cinema rows, and a drawable on the first child of the slide
            // show's first page.
            return cinemas.getChildCount() == 3 && slideShow.getChildCount() > 0
                    && ((ImageView) ((ViewGroup) slideShow.getChildAt(0)).getChildAt(0)).getDrawable() != null;
        });
    }

    /** Empties the images kept in memory, which outlive a test in this JVM. */
    private static void forgetImages(CDEntitiesCache cache) throws Exception {
        // images is a private field, reached by reflection; evictAll empties the LruCache.
        Field images = CDEntitiesCache.class.getDeclaredField("images");
        images.setAccessible(true);
        ((LruCache<?, ?>) images.get(cache)).evictAll();
    }
}
