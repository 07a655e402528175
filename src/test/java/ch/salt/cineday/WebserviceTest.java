/*
 * Checks that Webservice.makeUpdate fills CDEntitiesCache with current movies, further movies and
 * cinemas. It also checks that the listener is still called when the server is stopped, with the
 * earlier lists kept. A counter of listener calls lets update wait for the n-th call.
 */
package ch.salt.cineday;

import static org.junit.Assert.assertEquals;


import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.movies.Movie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.StandInServer;

public class WebserviceTest extends AppHarness {
    private int updates;

    @Test
    public void makeUpdateFillsTheCacheAndCallsTheListenerAlsoWhenTheServerIsDown() {
        startMain();
        waitForBackground(); // the Home screen's loaders
        CDEntitiesCache cache = CDEntitiesCache.getInstance();

        update(1);
        assertEquals(Arrays.asList("201", "202"), ids(cache.getCurrentMovies()));
        assertEquals(Arrays.asList("203", "204", "205", "206", "207"), ids(cache.getFurtherMovies()));
        assertEquals(4, cache.getCinemas().size());

        // With the server stopped, the update must still report ready and leave the earlier lists
        // in place.
        server.stop();
        try {
            update(2);
            assertEquals(2, cache.getCurrentMovies().size());
        } finally {
            // Restarted in finally so stopServer and later tests find a running server even after
            // a failure.
            server = StandInServer.startAsProxy();
        }
    }

    private void update(int count) {
        Webservice.getInstance().makeUpdate(new UpdateReadyListener() {
            @Override
            public void updateReady() {
                updates++;
            }
        });
        // The counter is shared across calls, so the second update waits for 2.
        waitFor("the update", () -> updates == count);
    }

    private static List<String> ids(List<Movie> movies) {
        List<String> ids = new ArrayList<>();
        for (Movie movie : movies) {
            ids.add(movie.getId());
        }
        return ids;
    }
}
