package srs.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import srs.Geometry.IPoint;
import srs.Geometry.Point;

/**
 * The device's position: the newest fix that the location providers hold, as longitude/latitude.
 */
public class GPSControl {
    private static GPSControl instance;
    /** Heading of the last fix, in degrees. */
    public float GPSDirect = 0;

    /**
     * One shared instance, made on the first call; GPSDirect lives on it.
     */
    public static GPSControl getInstance() {
        if (instance == null) {
            instance = new GPSControl();
        }
        return instance;
    }

    /**
     * Returns null when there is no fix.
     */
    public IPoint getCurrentLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // Only enabled providers are asked, and the newest of their last fixes wins, so a
            // stale fix from one provider loses to a newer one from another.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (last == null) {
            return null;
        }
        // A fix without a bearing keeps the previous heading.
        if (last.hasBearing()) {
            GPSDirect = last.getBearing();
        }
        // Point takes x first, so longitude comes before latitude.
        return new Point(last.getLongitude(), last.getLatitude());
    }
}
