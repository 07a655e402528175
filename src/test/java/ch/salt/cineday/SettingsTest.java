/*
 * Tests the Settings switches, the values they store in UserData, and how they interact with
 * location. A shadow LocationManager supplies or withholds a GPS fix. switches() encodes the three
 * switches as one short string, so each step's expected state fits in one assertion.
 * firstCinemaListHeader opens the cinema list to show the stored sort takes effect. A separate
 * test checks that MHPreferencesEditor reads an empty string array back as empty.
 */
package ch.salt.cineday;

import static ch.salt.cineday.StartTest.openDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import ch.salt.cineday.cinemas.CinemaAdapterItem;
import ch.salt.cineday.utilities.MHPreferencesEditor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class SettingsTest extends AppHarness {

    private static ShadowLocationManager gps() {
        // Looked up from the application each time, so every call acts on the same shadow.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static void giveGpsFix() {
        Location zurich = new Location(LocationManager.GPS_PROVIDER);
        zurich.setLatitude(47.37);
        zurich.setLongitude(8.54);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider must be enabled and hold a last known location for the app to see a fix.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, zurich);
    }

    /** The switches a_z, distance and location: checked and enabled. */
    private static String switches(View settings) {
        String state = "";
        for (int id : new int[] {R.id.a_z_switch, R.id.sort_by_distance_switch, R.id.use_location_switch}) {
            Switch s = (Switch) settings.findViewById(id);
            // Each switch adds "on" or "off", then "(disabled)" if it is disabled, then a space,
            // and trim drops the final space. For example, A-Z on, distance off and disabled,
            // location off gives "on off(disabled) off".
            state += (s.isChecked() ? "on" : "off") + (s.isEnabled() ? " " : "(disabled) ");
        }
        return state.trim();
    }

    private static String firstCinemaListHeader(MainActivity main) {
        final ListView list = (ListView) openDrawerEntry(main, 2).getView().findViewById(R.id.listview);
        waitFor("the cinema list", () -> list.getAdapter().getCount() > 0);
        // The first item's getCity is the first header. As the test's last assertions expect, it
        // is a city name when grouped, and the cinemas title when sorted by distance.
        return ((CinemaAdapterItem) list.getAdapter().getItem(0)).getCity();
    }

    @Test
    public void switchesStoreTheChoiceAndStayConsistent() {
        giveGpsFix();
        MainActivity main = startMain();
        UserData prefs = UserData.getInstance();
        View settings = openDrawerEntry(main, 4).getView();
        // With a fix, the defaults are distance sort and location on.
        assertEquals("off on on", switches(settings));

        settings.findViewById(R.id.a_z_switch).performClick();
        // A-Z and distance are exclusive: switching one on switches the other off.
        assertEquals("on off on", switches(settings));
        assertTrue(prefs.getLexicalSort() && !prefs.getDistanceSort());

        settings.findViewById(R.id.sort_by_distance_switch).performClick();
        assertEquals("off on on", switches(settings));
        assertTrue(!prefs.getLexicalSort() && prefs.getDistanceSort());

        // Location off: distance sort goes off and is disabled, and the location service stops.
        settings.findViewById(R.id.use_location_switch).performClick();
        assertEquals("on off(disabled) off", switches(settings));
        assertTrue(prefs.getLexicalSort() && !prefs.getDistanceSort() && !prefs.getUseLocation());
        // No listener left, so location updates were unregistered.
        assertTrue(gps().getLocationUpdateListeners().isEmpty());

        settings.findViewById(R.id.use_location_switch).performClick();
        assertEquals("on off on", switches(settings));
        assertTrue(prefs.getUseLocation());
        // Exactly one listener after switching location back on.
        assertEquals(1, gps().getLocationUpdateListeners().size());

        // The cinema list follows the stored choice: grouped by city, then one list by distance.
        assertEquals("Basel", firstCinemaListHeader(main));
        // Reopened because the drawer replaced the settings fragment with the cinema list.
        openDrawerEntry(main, 4).getView().findViewById(R.id.sort_by_distance_switch).performClick();
        assertEquals(main.getString(R.string.cinemas), firstCinemaListHeader(main));
    }

    @Test
    public void anEmptyStoredListReadsBackEmpty() {
        MHPreferencesEditor prefs = new MHPreferencesEditor(RuntimeEnvironment.getApplication());
        // A zero-length array is the edge case; reading it back must give an empty list.
        prefs.setStringArr("list", new String[0]);
        assertTrue(prefs.getStringArr("list").isEmpty());
    }

    @Test
    public void locationCountsOnlyWithAGpsFix() {
        MainActivity main = startMain();
        UserData prefs = UserData.getInstance();
        // The defaults ask for location, but there is no GPS fix: the settings fall back to A-Z.
        assertFalse(prefs.getUseLocation());
        assertEquals("on off(disabled) off", switches(openDrawerEntry(main, 4).getView()));
        assertTrue(prefs.getLexicalSort() && !prefs.getDistanceSort());

        // Location stays true only while the provider is enabled with a fix. Disabling the
        // provider turns it false, so getUseLocation depends on the current provider state and not
        // only on the stored choice.
        prefs.setUseLocation(true);
        giveGpsFix();
        assertTrue(prefs.getUseLocation());
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(prefs.getUseLocation());
    }
}
