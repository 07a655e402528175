/*
 * Robolectric tests for the app's movie screens: the home slide show of this week's releases, the
 * drawer's movie list with its genre filter, and MovieActivity with its info, trailers, per-cinema
 * shows and week-long date picker. They also cover VideoActivity for trailer streams and the
 * behaviour after re-creation or when the video service does not answer. THIS_WEEK and FURTHER fix
 * the expected ids of the test data, split by release within the last seven days. Tests move
 * through the app by clicking real views and wait with waitFor; helpers open a movie from home or
 * the list, read ids and texts from rows, and search view trees by type. The trailer test stops
 * the harness's server and must restart it in finally so later tests still have one.
 */
package ch.salt.cineday.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import ch.salt.cineday.AppHarness;
import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;
import ch.salt.cineday.UserData;
import ch.salt.cineday.VideoActivity;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cineday.CinedayActivity;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class MoviesTest extends AppHarness {
    /** Released in the last seven days (201, 202) and before (203-207); all have a program. */
    private static final List<String> THIS_WEEK = Arrays.asList("201", "202");
    /**
     * The movie list shows exactly these, in this order, below one header, so a movie's list
     * position is 1 plus its index here.
     */
    private static final List<String> FURTHER = Arrays.asList("203", "204", "205", "206", "207");

    @Test
    public void homeSlideShowOpensMovieAndAllMoviesShowsTheList() {
        MainActivity main = startMain();
        ViewPager slides = (ViewPager) main.findViewById(R.id.highlights_scroll_view);
        SlideShowAdapter adapter = (SlideShowAdapter) slides.getAdapter();
        // Waits for both the adapter's movies and the pager's two child pages, since the data can
        // be set before the pages are built.
        waitFor("this week's movies", () -> ids(adapter.movies).equals(THIS_WEEK) && slides.getChildCount() == 2);

        slides.getChildAt(0).performClick();
        MovieActivity movie = startedActivity(main, MovieActivity.class);
        // The slide passes its movie's id in the movieIdKey extra, and the movie screen takes its
        // title from that movie.
        assertEquals(adapter.movies.get(0).getId(), movie.getIntent().getStringExtra("movieIdKey"));
        assertEquals(adapter.movies.get(0).getTitle(), movie.getActionBar().getTitle().toString());

        main.findViewById(R.id.all_movies).performClick();
        // all_movies opens the same list as the drawer: the five older releases.
        waitFor("the movie list", () -> main.findViewById(R.id.listview) != null
                && rows((ListView) main.findViewById(R.id.listview)).equals(FURTHER));
    }

    @Test
    public void movieListFiltersByGenreAndOpensMovie() {
        MainActivity main = startMain();
        ListView list = showMovieList(main);
        // The genre Spinner is found among the list's views. Its 6 entries are position 0, which
        // shows all movies as the reset below checks, and one genre each at 1 to 5.
        Spinner genres = first(list, Spinner.class);
        assertEquals(6, genres.getCount());
        List<Movie> all = new ArrayList<>();
        for (String id : FURTHER) {
            all.add(CDEntitiesCache.getInstance().getMovie(id));
        }
        // For each genre, the expected ids come from the cached movies' getGenre, in FURTHER's
        // order. They must not be empty, so an empty filter result cannot pass by chance.
        for (int i = 1; i < genres.getCount(); i++) {
            List<String> expected = new ArrayList<>();
            for (Movie movie : all) {
                if (movie.getGenre().equals(genres.getItemAtPosition(i))) {
                    expected.add(movie.getId());
                }
            }
            assertFalse(expected.isEmpty());
            genres.setSelection(i);
            waitFor("genre " + genres.getItemAtPosition(i), () -> rows(list).equals(expected));
        }
        genres.setSelection(0);
        waitFor("all movies again", () -> rows(list).equals(FURTHER));

        // Position 0 is the header, so position 2 is the second movie, 204.
        list.performItemClick(null, 2, 0);
        MovieActivity movie = startedActivity(main, MovieActivity.class);
        assertEquals(FURTHER.get(1), movie.getIntent().getStringExtra("movieIdKey"));
    }

    @Test
    public void movieScreenShowsInfoTrailersAndCinemasWithTheirShows() {
        MovieActivity activity = openFromHome(startMain(), "201");
        assertEquals("The Silent Harbour", activity.getActionBar().getTitle().toString());

        View infos = activity.findViewById(R.id.infos_view);
        // The info texts come in a fixed order: genre, year, duration, director, cast, then the
        // description.
        assertEquals(Arrays.asList("Genre: Action/Suspense", "Year: 2026", "Duration: 118min",
                "Director: Mara Lindqvist", "Cast: Jonas Feld, Ada Moreau, Tom Okafor",
                "A harbour pilot uncovers a smuggling ring one foggy night."), texts(infos));
        ImageView poster = first(infos, ImageView.class);
        // The poster loads after the texts, so the wait is for a drawable to be set on the first
        // ImageView of the info view.
        waitFor("the poster", () -> poster.getDrawable() != null);

        ViewPager trailers = (ViewPager) activity.findViewById(R.id.highlights_scroll_view);
        // Here 201 has one trailer page; the language test below gets two with fr and one with de.
        assertEquals(1, trailers.getAdapter().getCount());

        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Tab 1 lists the cinemas playing today; each row's third text holds the shows, joined by
        // " / ".
        Map<String, String> expected = new HashMap<>();
        expected.put("Kino Rex", "14:00 en / 20:15 en");
        expected.put("Lichtspiel Aare", "18:00 de / 21:00 de");
        LinearLayout cinemas = (LinearLayout) activity.findViewById(R.id.cinemas_view);
        waitFor("today's cinemas", () -> showsByCinema(cinemas).equals(expected));

        View rex = null;
        // Picks the row whose first text is Kino Rex; the wait above ensures it is present.
        for (int i = 0; i < cinemas.getChildCount(); i++) {
            if (texts(cinemas.getChildAt(i)).get(0).equals("Kino Rex")) rex = cinemas.getChildAt(i);
        }
        rex.performClick();
        Intent intent = startedActivity(activity, CinedayActivity.class).getIntent();
        assertEquals("201", intent.getStringExtra("movieID"));
        assertEquals("101", intent.getStringExtra("cinemaID"));
        // showsString has one line per show, with the date in front of time and language, so only
        // the line endings are checked.
        String[] shows = intent.getStringExtra("showsString").split("\n");
        assertEquals(2, shows.length);
        assertTrue(shows[0].endsWith(" 14:00 en") && shows[1].endsWith(" 20:15 en"));
    }

    @Test
    public void datePickerOffersAWeekMarksTuesdaysAndReloadsTheShows() {
        MainActivity main = startMain();
        ListView list = showMovieList(main);
        // 1 plus the index skips the list header; 207 is last in FURTHER, at position 5.
        list.performItemClick(null, 1 + FURTHER.indexOf("207"), 0);
        MovieActivity activity = startedActivity(main, MovieActivity.class);
        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
        LinearLayout cinemas = (LinearLayout) activity.findViewById(R.id.cinemas_view);
        // 207 plays at Kino Rheinblick on days 0, 2, 4 and 6 from today
        Map<String, String> rheinblick = new HashMap<>();
        rheinblick.put("Kino Rheinblick", "10:30 de");
        waitFor("today's cinemas", () -> showsByCinema(cinemas).equals(rheinblick));

        // Today, the picker's expected minimum date.
        Calendar day = Calendar.getInstance();
        int tuesday = 1;
        while (dayAhead(tuesday).get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) tuesday++;
        // noShows must be an odd offset, since 207 plays only on even days, and must not be the
        // Tuesday. So it is day 1, unless day 1 is a Tuesday, and then day 3.
        int noShows = dayAhead(1).get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ? 3 : 1;
        // Each round opens the picker anew, so the bounds are checked again and the label and rows
        // are checked for the Tuesday and for the day without shows.
        for (int offset : new int[] {tuesday, noShows}) {
            TextView label = (TextView) activity.findViewById(R.id.dateSpinner);
            // Robolectric's framework clock starts in 1970; a device's runs with the wall clock
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            label.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            DatePicker picker = first(dialog.getWindow().getDecorView(), DatePicker.class);
            // The picker allows today through seven days ahead. The bounds are compared by
            // calendar day, because they also carry a time of day.
            assertEquals(yyyyMMdd(day), yyyyMMdd(millis(picker.getMinDate())));
            assertEquals(yyyyMMdd(dayAhead(7)), yyyyMMdd(millis(picker.getMaxDate())));

            Calendar chosen = dayAhead(offset);
            picker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
            // The OK button is found by its text among all TextViews of the dialog's window.
            for (View ok : all(dialog.getWindow().getDecorView(), TextView.class)) {
                if ("OK".equals(((TextView) ok).getText().toString())) ok.performClick();
            }
            String date = new SimpleDateFormat("EEEE, dd. MMMM").format(chosen.getTime());
            // Only the Tuesday label gets " (CineDay)" after the "EEEE, dd. MMMM" date.
            assertEquals(offset == tuesday ? date + " (CineDay)" : date, label.getText().toString());
            // Even offsets are days when 207 plays, so the 10:30 row returns; odd ones leave the
            // single no_shows text. A Tuesday at an even offset therefore expects shows.
            if (offset % 2 == 0) {
                waitFor("the shows on day " + offset, () -> showsByCinema(cinemas).equals(rheinblick));
            } else {
                waitFor("no shows on day " + offset, () -> texts(cinemas).equals(
                        Arrays.asList(activity.getString(R.string.no_shows))));
            }
        }
    }

    @Test
    public void trailerTapPlaysItsStreamAndUpClosesTheVideo() {
        MovieActivity activity = openFromHome(startMain(), "201");
        ViewPager trailers = (ViewPager) activity.findViewById(R.id.highlights_scroll_view);
        // Trailer pages are added after the screen is set up, so the wait is for the single page
        // view.
        waitFor("the trailer page", () -> trailers.getChildCount() == 1);

        trailers.getChildAt(0).performClick();
        // The tap starts VideoActivity only once the stream answer has arrived, so the wait
        // watches for a started activity.
        waitFor("the video", () -> shadowOf(activity).peekNextStartedActivity() != null);
        VideoActivity video = startedActivity(activity, VideoActivity.class);
        assertEquals("http://video.services.example/streams/5201.m3u8", video.getIntent().getStringExtra("uriKey"));

        // Up is shown in the action bar, and choosing android.R.id.home finishes the video screen.
        assertTrue((video.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        video.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(video.isFinishing());
        // A second VideoActivity built from the same intent checks that the end of playback,
        // reported through the VideoView's completion listener, also finishes the screen.
        VideoActivity ended = Robolectric.buildActivity(VideoActivity.class, video.getIntent()).setup().get();
        shadowOf((VideoView) ended.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertTrue(ended.isFinishing());

        // Re-created by the system, as on rotation, the screen keeps its movie and trailer pages.
        MovieActivity turned = Robolectric.buildActivity(MovieActivity.class, activity.getIntent()).setup().recreate().get();
        assertEquals("The Silent Harbour", turned.getActionBar().getTitle().toString());
        ViewPager turnedTrailers = (ViewPager) turned.findViewById(R.id.highlights_scroll_view);
        // The re-created screen builds its trailer pages again, and they must lead to the same
        // stream URI as before.
        waitFor("the trailer page", () -> turnedTrailers.getChildCount() == 1);
        turnedTrailers.getChildAt(0).performClick();
        waitFor("the video", () -> shadowOf(turned).peekNextStartedActivity() != null);
        assertEquals(video.getIntent().getStringExtra("uriKey"),
                startedActivity(turned, VideoActivity.class).getIntent().getStringExtra("uriKey"));

        // Without an answer from the video service there is no video, but the connection alert.
        server.stop();
        // finally puts a new proxy server into the server field even when an assertion fails, so
        // later tests still get answers.
        try {
            turnedTrailers.getChildAt(0).performClick();
            waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(turned.getString(R.string.connection_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // waitForBackground lets the failed request finish before the check, so a late start
            // of the video would still be seen.
            waitForBackground();
            assertNull(shadowOf(turned).getNextStartedActivity());
        } finally {
            server = StandInServer.startAsProxy();
        }
    }

    @Test
    public void slideShowPagesReCreatedByTheSystemOpenTheirMovies() {
        // Built through a controller instead of startMain, so recreate can run on this same
        // activity.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("this week's movies", () -> ((ViewPager) home.get().findViewById(R.id.highlights_scroll_view)).getChildCount() == 2);
        MainActivity main = home.recreate().get();
        ViewPager slides = (ViewPager) main.findViewById(R.id.highlights_scroll_view);
        // The re-created pages stand beside those that the pager stand-in adds anew.
        waitFor("the pages", () -> slides.getChildCount() >= 2);
        // Every page, old or re-added, must open a movie of this week. The two-way containsAll
        // compares the opened ids with THIS_WEEK as sets, which allows the same id to open twice.
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            opened.add(shadowOf(main).getNextStartedActivity().getStringExtra("movieIdKey"));
        }
        assertTrue(opened.containsAll(THIS_WEEK) && THIS_WEEK.containsAll(opened));
    }

    @Test
    public void trailersAreThoseInTheUsersLanguageOrAllAndDotsFollowThePager() throws Exception {
        MainActivity main = startMain();
        // The language is set before the movie is opened from home.
        UserData.getInstance().setLanguageIdentifier("fr");
        MovieActivity activity = openFromHome(main, "201");
        ViewPager trailers = (ViewPager) activity.findViewById(R.id.highlights_scroll_view);
        assertEquals(2, trailers.getAdapter().getCount());
        // With fr, both trailers 5201 and 5202 are kept.
        assertEquals(Arrays.asList("5201", "5202"), trailerIds());
        trailers.setCurrentItem(1, false);
        // CirclePageIndicator keeps its page in the private field mCurrentPage. Reading it by
        // reflection checks that the dots follow setCurrentItem(1), done without smooth scrolling.
        Field page = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        page.setAccessible(true);
        assertEquals(1, page.getInt(activity.findViewById(R.id.dots)));

        UserData.getInstance().setLanguageIdentifier("de");
        // Opening the movie again preloads the cache, so the movie is read anew. With de, only
        // 5202 is kept, and its still image and the German description are used.
        activity = openFromHome(main, "201");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.highlights_scroll_view)).getAdapter().getCount());
        assertEquals(Arrays.asList("5202"), trailerIds());
        assertTrue(movieTrailers().get(0).getImageUrlString().endsWith("/still-5202.png"));
        List<String> infos = texts(activity.findViewById(R.id.infos_view));
        assertEquals("Ein Hafenlotse deckt in einer Nebelnacht einen Schmugglerring auf.", infos.get(infos.size() - 1));
    }

    /** Opens the movie from the Home slide show, with its data freshly read from the saved list. */
    private static MovieActivity openFromHome(MainActivity main, String id) {
        ViewPager slides = (ViewPager) main.findViewById(R.id.highlights_scroll_view);
        // A non-zero "read" expiration shows the list has been saved. Only then can preloading put
        // new Movie objects into the cache.
        waitFor("this week's movies saved", () -> slides.getChildCount() == THIS_WEEK.size()
                && UserData.getInstance().getExpirationForCache("read") != 0);
        // Movie objects keep their trailers from their first use, also from earlier tests
        CDEntitiesCache.getInstance().preLoadMoviesCache();
        // Clicks each slide until one starts the wanted movie, then builds a MovieActivity from
        // that intent, since Robolectric only records a started activity and does not launch it.
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (id.equals(intent.getStringExtra("movieIdKey"))) {
                return Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
            }
        }
        // Fails the test when no slide carries the id.
        throw new AssertionError("no slide for movie " + id);
    }

    private static ListView showMovieList(MainActivity main) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 0);
        // Drawer position 1 is the movie list. The wait compares the rows, not just the view,
        // since the adapter is filled later.
        waitFor("the movie list", () -> main.findViewById(R.id.listview) != null
                && rows((ListView) main.findViewById(R.id.listview)).equals(FURTHER));
        return (ListView) main.findViewById(R.id.listview);
    }

    private static List<Trailer> movieTrailers() {
        return CDEntitiesCache.getInstance().getMovie("201").getTrailers();
    }

    private static List<String> trailerIds() {
        List<String> ids = new ArrayList<>();
        for (Trailer trailer : movieTrailers()) ids.add(trailer.getId());
        return ids;
    }

    private static List<String> ids(List<Movie> movies) {
        List<String> ids = new ArrayList<>();
        for (Movie movie : movies) ids.add(movie.getId());
        return ids;
    }

    /** The ids of the movies in the list's rows, below its header. */
    private static List<String> rows(ListView list) {
        List<String> ids = new ArrayList<>();
        // Starts after the header views, so each remaining position must give a Movie through
        // getItemAtPosition.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((Movie) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /** Cinema name to its shows line, for each cinema row. */
    private static Map<String, String> showsByCinema(LinearLayout cinemas) {
        Map<String, String> shows = new HashMap<>();
        for (int i = 0; i < cinemas.getChildCount(); i++) {
            List<String> row = texts(cinemas.getChildAt(i));
            // Only rows with three texts count as cinema rows: the name, a middle text and the
            // shows line. The single no_shows row has one text and is skipped, which gives an
            // empty map.
            if (row.size() == 3) shows.put(row.get(0), row.get(2));
        }
        return shows;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type);
        // Fails with the type's simple name when the tree has no view of that type.
        assertFalse(type.getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the root before its children, so first returns the outermost, then
        // earliest, match.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static Calendar dayAhead(int days) {
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so dayAhead(7) from 28 December
        // lands on 4 January.
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    private static Calendar millis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static String yyyyMMdd(Calendar c) {
        // yyyyMMdd drops the time of day, so two instants on the same calendar day compare equal.
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }
}
