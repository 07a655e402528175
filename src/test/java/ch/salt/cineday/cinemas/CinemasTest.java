/*
 * Robolectric tests that drive the app's cinema screens from MainActivity: the home cinema block,
 * the drawer's cinema list (grouped by city, or sorted by distance with a GPS fix on a tablet
 * screen), and CinemaActivity with its map marker, callout actions, day program and date picker.
 * Each test starts the main screen with startMain, moves through the app by clicking real views,
 * and waits with waitFor for the views to reach the expected state before asserting. The helpers
 * gpsFix, openCinemaList and rows hold the shadow location setup, drawer navigation and row text
 * reading that several tests repeat.
 */
package ch.salt.cineday.cinemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.salt.cineday.AppHarness;
import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;
import ch.salt.cineday.UserData;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cineday.CinedayActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CinemasTest extends AppHarness {

    /** Gives the app a GPS fix: 785 m from Kino Rex, 1983 m from Capitol, 75.6 km from Basel, 95.7 km from Bern. */
    private static void gpsFix(MainActivity main) {
        // Enables the GPS provider and stores the fix as its last known location on Robolectric's
        // shadow LocationManager, so the app finds a position without simulated location updates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.3555);
        fix.setLongitude(8.5479);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the cinema list from the drawer and waits for its rows. */
    private static ListView openCinemaList(MainActivity main, int rows) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        // Drawer position 2 is the cinema list. The wait checks both that the list view exists and
        // that its adapter holds the given number of rows, headers included, because the view can
        // appear before its data.
        waitFor("the cinema list", () -> main.findViewById(R.id.listview) != null
                && ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount() == rows);
        return (ListView) main.findViewById(R.id.listview);
    }

    /** The texts of each row of the list. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with a null convertView, so texts reads
            // exactly what the adapter would show for that position, header rows included.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void homeShowsFirstThreeCinemasByNameAndOpensThem() {
        MainActivity main = startMain();
        LinearLayout cinemas = (LinearLayout) main.findViewById(R.id.cinemas_view);
        // The home block holds three cinemas by name, each child giving a name and an address,
        // which makes six strings.
        waitFor("the home cinemas", () -> cinemas.getChildCount() == 3);
        assertEquals(Arrays.asList("Capitol", "Limmatquai 40, Zürich", "Kino Rex", "Seefeldstrasse 14, Zürich",
                "Kino Rheinblick", "Steinenvorstadt 36, Basel"), texts(cinemas));

        // Child 1 is Kino Rex, second by name; its id 101 and action bar title show that the row
        // passes its cinema to CinemaActivity.
        cinemas.getChildAt(1).performClick();
        CinemaActivity cinema = startedActivity(main, CinemaActivity.class);
        assertEquals("101", cinema.getIntent().getStringExtra(CinemaActivity.CINEMA_ID_KEY));
        assertEquals("Kino Rex", cinema.getActionBar().getTitle().toString());

        // The 7 rows are three city headers plus four cinemas, the same list the drawer opens.
        main.findViewById(R.id.all_cinemas).performClick();
        waitFor("the cinema list", () -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CinemasFragment
                && ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount() == 7);
    }

    @Test
    public void cinemaListGroupsByCityAndOpensCinema() {
        MainActivity main = startMain();
        ListView list = openCinemaList(main, 7);
        // Without a fix, rows are city headers in name order, each followed by its cinemas by
        // name; every header is its own row, so positions count headers too.
        assertEquals(Arrays.asList(
                Arrays.asList("Basel"), Arrays.asList("Kino Rheinblick", "Steinenvorstadt 36, Basel"),
                Arrays.asList("Bern"), Arrays.asList("Lichtspiel Aare", "Laupenstrasse 8, Bern"),
                Arrays.asList("Zürich"), Arrays.asList("Capitol", "Limmatquai 40, Zürich"),
                Arrays.asList("Kino Rex", "Seefeldstrasse 14, Zürich")), rows(list));

        // Position 3 is Lichtspiel Aare: it comes after the Basel header, Kino Rheinblick and the
        // Bern header, and its id is 103.
        list.performItemClick(null, 3, 0);
        CinemaActivity cinema = startedActivity(main, CinemaActivity.class);
        assertEquals("103", cinema.getIntent().getStringExtra(CinemaActivity.CINEMA_ID_KEY));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void withGpsFixTabletHomeAndListShowCinemasNearestFirst() {
        // The sw600dp qualifier makes Robolectric load the tablet resources, which the six-cinema
        // home check below relies on.
        MainActivity main = startMain();
        // Worked through the rounding: 785 m becomes 780 m, 1983 m becomes 1900 m and 75.6 km
        // becomes 75 km. The sorted list has one Cinemas header and four rows, so openCinemaList
        // waits for 5.
        gpsFix(main);
        // Distances are rounded down: to 10 m below 800 m, to 100 m below 5 km, else to whole km.
        assertEquals(Arrays.asList(Arrays.asList("Cinemas"), Arrays.asList("Kino Rex, Zürich", "780 m"),
                Arrays.asList("Capitol, Zürich", "1900 m"), Arrays.asList("Kino Rheinblick, Basel", "75 km"),
                Arrays.asList("Lichtspiel Aare, Bern", "95 km")), rows(openCinemaList(main, 5)));

        // Home, opened again, lists up to six cinemas on a tablet: all four, nearest first.
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // Drawer position 0 goes back home, which builds a new cinemas_view, so it is looked up
        // again instead of being kept from before.
        waitFor("the home cinemas", () -> main.findViewById(R.id.cinemas_view) != null
                && ((ViewGroup) main.findViewById(R.id.cinemas_view)).getChildCount() == 4);
        List<String> home = texts(main.findViewById(R.id.cinemas_view));
        // Each cinema gives a name and a second text, so indexes 0, 2, 4 and 6 are the names, in
        // the same nearest-first order as the list.
        assertEquals(Arrays.asList("Kino Rex", "Capitol", "Kino Rheinblick", "Lichtspiel Aare"),
                Arrays.asList(home.get(0), home.get(2), home.get(4), home.get(6)));

        // Cinemas at the same place are equally far.
        Cinema rex = CDEntitiesCache.getInstance().getCinemaById("101");
        // A Cinema rebuilt from rex's own JSON is another object at the same coordinates, so
        // compare must return 0.
        assertEquals(0, rex.compare(new Cinema(rex.getJson())));

        // With the sort by name chosen, the list is grouped by city again.
        UserData.getInstance().setDistanceSort(false);
        // setDistanceSort(false) wins over the GPS fix: the reopened list has seven rows again,
        // and its first row is the Basel header.
        assertEquals(Arrays.asList("Basel"), rows(openCinemaList(main, 7)).get(0));
    }

    @Test
    public void cinemaScreenShowsMapChoicesAndProgramOfTheChosenDay() {
        MainActivity main = startMain();
        // Position 3 of the city-grouped list opens Lichtspiel Aare.
        openCinemaList(main, 7).performItemClick(null, 3, 0);
        CinemaActivity cinema = startedActivity(main, CinemaActivity.class);
        assertEquals("Lichtspiel Aare", cinema.getActionBar().getTitle().toString());

        MapView mapView = (MapView) cinema.findViewById(R.id.mapview);
        // The callout becomes the MapView's only child, so its appearance shows the map has been
        // set up before the marker and camera are read.
        waitFor("the callout", () -> mapView.getChildCount() == 1);
        GoogleMap map = mapView.getMap();
        Marker marker = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        assertEquals("Lichtspiel Aare", marker.getTitle());
        // Both the marker and the camera target sit on the cinema's coordinates; a delta of 1e-9
        // allows only floating-point rounding.
        assertEquals(46.9471, marker.getPosition().latitude, 1e-9);
        assertEquals(7.4365, marker.getPosition().longitude, 1e-9);
        assertEquals(46.9471, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(7.4365, map.getCameraPosition().target.longitude, 1e-9);
        View callout = mapView.getChildAt(0);
        assertTrue(callout instanceof MapViewCallout);
        assertEquals(Arrays.asList("Lichtspiel Aare", "Laupenstrasse 8, Bern"), texts(callout));

        // Call, Route, Open in Maps; the phone is "031 311 22 33 (Reservation)".
        List<Intent> intents = new ArrayList<>();
        // Each click opens a new chooser, so every round clicks the callout again and picks item i
        // (0 Call, 1 Route, 2 Open in Maps). getNextStartedActivity removes the intent it returns,
        // so each round records its own.
        for (int i = 0; i < 3; i++) {
            callout.performClick();
            AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("[Call, Route, Open in Maps]", Arrays.toString(shadowOf(choices).getItems()));
            shadowOf(choices).clickOnItem(i);
            intents.add(shadowOf(cinema).getNextStartedActivity());
        }
        assertEquals(Intent.ACTION_CALL, intents.get(0).getAction());
        // The note in parentheses is cut from the phone number; trim drops the space that can
        // remain before it.
        assertEquals("tel:031 311 22 33", intents.get(0).getData().toString().trim());
        assertEquals(Intent.ACTION_VIEW, intents.get(1).getAction());
        // Route puts the destination into the daddr query parameter with six decimals, so 46.9471
        // becomes 46.947100.
        assertEquals("46.947100,7.436500", intents.get(1).getData().getQueryParameter("daddr"));
        assertEquals(Intent.ACTION_VIEW, intents.get(2).getAction());
        assertEquals("geo:46.947100,7.436500", intents.get(2).getData().toString());

        // Today Bern plays movies 201 and 204; a tap opens the Cineday screen with that day's shows.
        LinearLayout programs = (LinearLayout) cinema.findViewById(R.id.programs);
        // Today's program has one row per movie, here 201 and 204.
        waitFor("today's program", () -> programs.getChildCount() == 2);
        assertTrue(texts(programs).containsAll(Arrays.asList("The Silent Harbour", "Glacier Voices")));
        // Row order is not fixed, so the row holding The Silent Harbour is found by its texts
        // instead of assuming position 0.
        View harbour = programs.getChildAt(texts(programs.getChildAt(0)).contains("The Silent Harbour") ? 0 : 1);
        harbour.performClick();
        Intent cineday = shadowOf(cinema).getNextStartedActivity();
        assertEquals(CinedayActivity.class.getName(), cineday.getComponent().getClassName());
        assertEquals("103", cineday.getStringExtra(CinedayActivity.CINEMA_ID));
        assertEquals("201", cineday.getStringExtra(CinedayActivity.MOVIE_ID));
        String today = new SimpleDateFormat("EEE, dd.MM.yyyy").format(new Date());
        // SHOWS_STRING has one line per show (day, time and language) joined by newline. The 18:00
        // and 21:00 German shows give two lines with today's date.
        assertEquals(today + " 18:00 de\n" + today + " 21:00 de", cineday.getStringExtra(CinedayActivity.SHOWS_STRING));

        // In four days Bern has no shows.
        // The picker's framework code reads Robolectric's clock, which starts in 1970; the app's
        // minimum date reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The date label opens a dialog whose content layout holds the DatePicker as child 0 and
        // the confirming button as child 2, which is how the steps below reach them.
        cinema.findViewById(R.id.date_spinner).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        LinearLayout pickerLayout = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 4);
        ((DatePicker) pickerLayout.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pickerLayout.getChildAt(2).performClick();
        String noShows = cinema.getString(R.string.no_shows);
        // With no shows on the chosen day, the program is replaced by a single row with the
        // no_shows text.
        waitFor("no shows", () -> texts(programs).equals(Arrays.asList(noShows)));
        String label = ((TextView) cinema.findViewById(R.id.date_spinner)).getText().toString();
        // The label starts with the full weekday, day and month of the chosen day; startsWith
        // leaves room for text after the date.
        assertTrue(label, label.startsWith(new SimpleDateFormat("EEEE, dd. MMMM").format(day.getTime())));

        // Re-created by the system, as on rotation, the screen keeps its cinema.
        CinemaActivity turned = Robolectric.buildActivity(CinemaActivity.class, cinema.getIntent()).setup().recreate().get();
        assertEquals("Lichtspiel Aare", turned.getActionBar().getTitle().toString());
    }
}
