/*
 * Checks that each screen shows the connection alert when there is no active network. It clears
 * the shadow ConnectivityManager's active network, then walks through Home, the drawer screens,
 * and finally a cinema and a movie that were first reached online. A running total of alerts lets
 * each step verify only the dialogs it added.
 */
package ch.salt.cineday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.salt.cineday.cinemas.CinemaActivity;
import ch.salt.cineday.movies.MovieActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OfflineTest extends AppHarness {
    /**
     * Running total of alerts expected so far, because ShadowDialog.getShownDialogs keeps every
     * dialog shown in the test, dismissed ones included.
     */
    private int alerts;

    @Test
    public void withoutNetworkTheScreensShowTheConnectionAlert() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity main = startMain();
        assertAlerts(main, 2); // this week's movies and the cinemas

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // A null view and id 0 are passed with the drawer position; position 1 is the movie list.
        drawer.performItemClick(null, 1, 0);
        assertAlerts(main, 2); // further and this week's movies

        drawer.performItemClick(null, 2, 0);
        assertAlerts(main, 1);

        // The programs: reach a cinema and a movie online, then open them offline.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Back to Home with the network on, so its lists load.
        drawer.performItemClick(null, 0, 0);
        waitFor("the home lists", () -> main.findViewById(R.id.cinemas_view) != null
                && ((ViewGroup) main.findViewById(R.id.cinemas_view)).getChildCount() == 3
                && ((ViewGroup) main.findViewById(R.id.highlights_scroll_view)).getChildCount() > 0);
        // Lets every loader finish before going offline again, so none delivers a late result
        // during the offline part.
        waitForBackground();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ((ViewGroup) main.findViewById(R.id.cinemas_view)).getChildAt(0).performClick();
        CinemaActivity cinema = startedActivity(main, CinemaActivity.class);
        assertAlerts(cinema, 1);
        assertEquals(0, ((ViewGroup) cinema.findViewById(R.id.programs)).getChildCount());

        ((ViewGroup) main.findViewById(R.id.highlights_scroll_view)).getChildAt(0).performClick();
        MovieActivity movie = startedActivity(main, MovieActivity.class);
        assertAlerts(movie, 1);
        assertEquals(0, ((ViewGroup) movie.findViewById(R.id.cinemas_view)).getChildCount());
    }

    /** Waits for the screen's alerts and checks that they are the connection alert. */
    private void assertAlerts(Activity activity, int count) {
        alerts += count;
        // Waits with >= and then asserts ==, so an extra dialog fails the test instead of passing
        // unnoticed.
        waitFor(alerts + " alerts", () -> ShadowDialog.getShownDialogs().size() >= alerts);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(alerts, shown.size());
        // Only the newest count dialogs belong to this screen; earlier ones were already checked
        // and dismissed.
        for (Dialog dialog : shown.subList(alerts - count, alerts)) {
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.connection_title),
                    shadowOf((AlertDialog) dialog).getTitle().toString());
            dialog.dismiss();
        }
    }
}
