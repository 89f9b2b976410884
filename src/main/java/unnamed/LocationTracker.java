/*
 * Reads, once in the constructor, the last known fix of every enabled provider and keeps the one
 * with the smallest accuracy radius. It never asks for new updates, so the values are only as
 * fresh as that stored fix. Each getter returns 0 when no provider had a fix or the location
 * permission was missing.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position as the location service last reported it (the most accurate fix of the
 * enabled providers); 0 when there is none.
 */
public class LocationTracker {

    private final LocationManager manager;
    private Location location;

    public LocationTracker(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                // A smaller accuracy value is a tighter radius in metres, so a 20 m fix replaces a
                // 65 m one.
                if (fix != null && (location == null || fix.getAccuracy() < location.getAccuracy())) location = fix;
            }
        } catch (SecurityException e) {
            Logger.log(e);
        }
    }

    /**
     * Checks the current provider settings, separately from whether a fix was stored.
     */
    public boolean isLocationEnabled() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public float getAccuracy() {
        return location == null ? 0 : location.getAccuracy();
    }
}
