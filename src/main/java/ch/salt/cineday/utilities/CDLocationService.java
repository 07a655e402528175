/*
 * Singleton that tracks the device's GPS position and reports distances from it to given
 * coordinates. setup must store a Context before start, which gets the LocationManager and
 * registers a listener for GPS updates with no minimum time or distance. The listener writes each
 * new fix into the shared location field and, on status changes, calls the single registered
 * availability listener. The distance and availability queries read that field and the manager's
 * last known GPS fix, and stop unregisters the listener.
 */
package ch.salt.cineday.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class CDLocationService {
    private static final CDLocationService instance = new CDLocationService();

    private Context context;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private Location location;

    private CDLocationService() {

    }

    public static CDLocationService getInstance() {
        return instance;
    }

    public void setup(Context context) {
        this.context = context;
    }

    /**
     * Needs setup first: with no Context, getSystemService is called on null and throws
     * NullPointerException.
     */
    public void start() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                CDLocationService.this.location = location;
            }

            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
                // Only status changes reach the availability listener; enabling or disabling the
                // provider triggers nothing.
                notifyListeners();
            }

            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

        };


        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, locationListener);


    }

    private void notifyListeners() {
        if (listener != null) {
            listener.didChange();
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public float getDistance(double lat, double lng) {
        float result = 0;

        // isValid also demands a last known GPS fix from the manager, even if the listener already
        // holds a fix; without one the result stays 0, so 0 means either no fix or the same spot.
        if (isValid()) {
            float[] results = {0};
            // distanceBetween puts the distance in metres in results[0]; with a one-element array
            // no bearing is written.
            Location.distanceBetween(getLat(), getLng(), lat, lng, results);
            result = results[0];
        }

        return result;
    }

    private boolean isValid() {
        return locationManager != null && locationListener != null && locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null;
    }

    private double getLat() {
        return isValid() ? getLocation().getLatitude() : 0.0;
    }

    private Location getLocation() {
        // Prefers the newest fix delivered to the listener and falls back to the manager's last
        // known GPS fix.
        return location != null ? location : isValid() ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
    }

    private double getLng() {
        return isValid() ? getLocation().getLongitude() : 0.0;
    }

    public boolean isAvailable() {
        return isValid() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public interface LocationAvailabilityChangeListener {
        void didChange();
    }

    private LocationAvailabilityChangeListener listener;

    /**
     * Holds one listener only; a later call replaces the earlier one.
     */
    public void addLocationAvalabilityChangeListener(LocationAvailabilityChangeListener listener) {
        this.listener = listener;
    }


}
