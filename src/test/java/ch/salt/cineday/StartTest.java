/*
 * Tests the first start and the navigation drawer. openDrawerEntry clicks an entry, runs the main
 * looper so the fragment transaction commits, and returns the fragment in content_frame.
 * lastTrackedView reads the newest message logged under the view-tracking tag. Other test classes
 * import both helpers.
 */
package ch.salt.cineday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import ch.salt.cineday.cineday.CinedayFragment;
import ch.salt.cineday.cinemas.CinemasFragment;
import ch.salt.cineday.movies.MoviesFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppHarness {

    /** Clicks the drawer entry at position and returns the screen it shows. */
    public static Fragment openDrawerEntry(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Passes the adapter's row for that position as the clicked view, with id 0.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, 0);
        // Fragment commits run later on the main looper; without idling, findFragmentById would
        // still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The last view event the Tealium stand-in logged. */
    public static String lastTrackedView() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tealium");
        // null when nothing was tracked yet; otherwise the last entry's message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startShowsDrawerAndHomeAndSetsDefaults() {
        MainActivity activity = startMain();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getAdapter().getCount());
        assertEquals("CineDay", activity.getActionBar().getTitle().toString());
        assertTrue(UserData.getInstance().getDistanceSort());
        assertFalse(UserData.getInstance().getLexicalSort());

        final ViewPager slideShow = (ViewPager) activity.findViewById(R.id.highlights_scroll_view);
        final LinearLayout cinemas = (LinearLayout) activity.findViewById(R.id.cinemas_view);
        // The Home lists load in the background, hence the wait before checking visibility and
        // tracking.
        waitFor("the home lists", () -> slideShow.getAdapter().getCount() > 0 && cinemas.getChildCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeScrollView).getVisibility());
        assertEquals("view {screenname=Home}", lastTrackedView());
    }

    @Test
    public void drawerEntriesShowTheirScreensAndASecondStartKeepsTheSettings() {
        MainActivity activity = startMain();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Each array is indexed by drawer position 0 to 6.
        String[] titles = {"Home", "Movies", "Cinemas", "CineDay", "Settings", "AGB", "Impressum"};
        int[] icons = {R.drawable.icon_home, R.drawable.icon_cineday, R.drawable.icon_location, R.drawable.icon_ticket,
                R.drawable.icon_settings, R.drawable.icon_legal, R.drawable.icon_info};
        Class<?>[] screens = {HomeFragment.class, MoviesFragment.class, CinemasFragment.class, CinedayFragment.class,
                SettingsFragment.class, LegalFragment.class, ImpressumFragment.class};
        String[] screenNames = {"Home", "Movie List", "Cinema List", "Cineday Ticket", "Settings", "Legal", "Imprint"};
        // Home is already shown at start, so it comes last, after another screen has replaced it.
        for (int i : new int[] {1, 2, 3, 4, 5, 6, 0}) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], texts(row).get(0));
            // The icon is checked through the resource id the row's iconImageView background was
            // created from.
            assertEquals(icons[i], shadowOf(row.findViewById(R.id.iconImageView).getBackground()).getCreatedFromResId());
            assertEquals(screens[i], openDrawerEntry(activity, i).getClass());
            // Home shows the app name as its title instead of its entry title.
            assertEquals(i == 0 ? "CineDay" : titles[i], activity.getActionBar().getTitle().toString());
            assertEquals("view {screenname=" + screenNames[i] + "}", lastTrackedView());
        }

        // The user's choice survives the next start; only the first start sets the defaults.
        UserData.getInstance().setDistanceSort(false);
        UserData.getInstance().setLexicalSort(true);
        // A second MainActivity in the same process must keep the changed values rather than reset
        // them.
        startMain();
        assertFalse(UserData.getInstance().getDistanceSort());
        assertTrue(UserData.getInstance().getLexicalSort());
    }
}
