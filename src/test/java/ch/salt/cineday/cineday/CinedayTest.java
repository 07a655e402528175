/*
 * Tests the Cineday ticket screens and the legal screens. The first test builds CinedayActivity
 * from an intent carrying movie, cinema and show strings once Home has loaded. It checks the info
 * texts, the SMS intent and the up button, then reuses the intent for CinedayCinemaActivity. The
 * second test opens AGB and Impressum from the drawer and from the offer screen's links.
 */
package ch.salt.cineday.cineday;

import static ch.salt.cineday.StartTest.lastTrackedView;
import static ch.salt.cineday.StartTest.openDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.salt.cineday.AppHarness;
import ch.salt.cineday.ImpressumActivity;
import ch.salt.cineday.LegalActivity;
import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class CinedayTest extends AppHarness {

    @Test
    public void cinedayScreenShowsMovieCinemaAndShowsAndOrdersBySms() {
        MainActivity main = startMain();
        final ViewPager slideShow = (ViewPager) main.findViewById(R.id.highlights_scroll_view);
        final LinearLayout cinemas = (LinearLayout) main.findViewById(R.id.cinemas_view);
        // Waits for Home so the data is loaded before CinedayActivity reads the movie and cinema
        // by id.
        waitFor("the home lists", () -> slideShow.getAdapter().getCount() > 0 && cinemas.getChildCount() == 3);

        // The show string is expected verbatim among the info texts.
        Intent intent = new Intent(main, CinedayActivity.class)
                .putExtra("movieID", "201").putExtra("cinemaID", "101").putExtra("showsString", "Tue, 20:15 (E/d/f)");
        CinedayActivity cineday = Robolectric.buildActivity(CinedayActivity.class, intent).setup().get();
        List<String> info = texts(cineday.findViewById(R.id.info_container));
        // Checked on the joined text, since the name can sit inside a longer TextView; the message
        // prints all texts on failure.
        assertTrue(info.toString(), String.join("\n", info).contains("Mara Lindqvist"));
        assertTrue(info.toString(), info.containsAll(List.of("Kino Rex", "Seefeldstrasse 14, Zürich", "Tue, 20:15 (E/d/f)")));
        assertEquals("view {screenname=Cineday Ticket}", lastTrackedView());

        cineday.findViewById(R.id.sms_button).performClick();
        // The SMS button starts an ACTION_VIEW with an sms: URI and puts the message in the
        // sms_body extra.
        Intent sms = shadowOf(cineday).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:241", sms.getDataString());
        assertEquals(cineday.getString(R.string.sms_content), sms.getStringExtra("sms_body"));

        assertTrue((cineday.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // android.R.id.home is the up button's item id; selecting it finishes the activity.
        cineday.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(cineday.isFinishing());

        Activity fromCinema = Robolectric.buildActivity(CinedayCinemaActivity.class,
                intent.setClass(main, CinedayCinemaActivity.class)).setup().get();
        assertTrue(texts(fromCinema.findViewById(R.id.info_container)).containsAll(List.of("Kino Rex", "Seefeldstrasse 14, Zürich")));
    }

    @Test
    public void agbAndImpressumOpenFromTheDrawerAndFromTheCinedayScreen() {
        MainActivity main = startMain();
        String agb = main.getString(R.string.agb_body);
        String impressum = main.getString(R.string.impressum_body);
        // Drawer positions 5 and 6 are AGB and Impressum.
        assertTrue(texts(openDrawerEntry(main, 5).getView()).contains(agb));
        assertTrue(texts(openDrawerEntry(main, 6).getView()).contains(impressum));

        // The drawer's CineDay entry shows the offer without a movie.
        ViewGroup offer = (ViewGroup) openDrawerEntry(main, 3).getView();
        // An empty info_container shows no movie was given.
        assertEquals(0, ((ViewGroup) offer.findViewById(R.id.info_container)).getChildCount());

        offer.findViewById(R.id.agb).performClick();
        // The AGB link starts LegalActivity, whose content_frame holds the AGB fragment.
        LegalActivity legal = startedActivity(main, LegalActivity.class);
        assertTrue(texts(legal.findViewById(R.id.content_frame)).contains(agb));
        assertEquals("view {screenname=Legal}", lastTrackedView());

        offer.findViewById(R.id.impressum).performClick();
        // ImpressumActivity only swaps the fragment, so the same frame shows the Impressum text.
        ImpressumActivity imprint = startedActivity(main, ImpressumActivity.class);
        assertTrue(texts(imprint.findViewById(R.id.content_frame)).contains(impressum));
        assertEquals("view {screenname=Imprint}", lastTrackedView());
    }
}
