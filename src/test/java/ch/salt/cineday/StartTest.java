package ch.salt.cineday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

public class StartTest extends AppHarness {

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
        waitFor("the home lists", () -> slideShow.getAdapter().getCount() > 0 && cinemas.getChildCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeScrollView).getVisibility());
    }
}
