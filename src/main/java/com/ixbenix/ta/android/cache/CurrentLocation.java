/*
 * Process-wide holder of the latest device location. Each non-null fix is saved as the default
 * latitude and longitude in TAConfigurations, and the first fix becomes the origin. A one-way
 * driving flag is set once a fix is fast enough or far enough from that origin. getCurrentLocation
 * never returns null, because it falls back to the saved defaults.
 */
package com.ixbenix.ta.android.cache;

import android.location.Location;
import android.location.LocationManager;

import com.ixbenix.ta.android.TAConfigurations;

/**
 * Cache of the device's current location and driving state.
 */
public class CurrentLocation
{
    private static CurrentLocation instance;

    private Location originLocation;
    private Location currentLocation;
    private boolean isDriving;

    private CurrentLocation()
    {
        isDriving = false;
    }

    public static CurrentLocation getInstance()
    {
        if (instance == null)
        {
            instance = new CurrentLocation();
        }
        return instance;
    }

    /**
     * A fix is accurate when its accuracy radius is nonzero and at most the configured
     * "LocationAccuracyRadius" (default 30 m); for example, 25 m passes and 0 fails.
     */
    public boolean isCurrentLocationAccurate()
    {
        return (currentLocation != null && currentLocation.getAccuracy() <= TAConfigurations.getConfigurations().getInt("LocationAccuracyRadius", 30) && currentLocation.getAccuracy() != 0);
    }

    /**
     * Builds a GPS-provider location from the saved defaults, or 0,0 if none are saved. It caches
     * that location, so later calls return the same object until a real fix arrives.
     */
    public Location getCurrentLocation()
    {
        if (currentLocation == null)
        {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(TAConfigurations.getConfigurations().getFloat("DefaultLat", 0));
            location.setLongitude(TAConfigurations.getConfigurations().getFloat("DefaultLon", 0));
            currentLocation = location;
        }

        return currentLocation;
    }

    /**
     * Null fixes are ignored and change nothing.
     */
    public void setCurrentLocation(Location location)
    {
        if (location != null)
        {
            // Saved as floats so a later fallback in getCurrentLocation starts from the last real
            // fix.
            TAConfigurations.setFloat("DefaultLat", (float) location.getLatitude());
            TAConfigurations.setFloat("DefaultLon", (float) location.getLongitude());

            // The origin is set from the first non-null fix and is never reset, so distance is
            // always measured from it.
            if (originLocation == null)
            {
                originLocation = location;
            }

            // 2.77778 m/s is 10 km/h. On the first fix the distance to the origin is 0, so only
            // speed can trigger driving. Once set, isDriving is never cleared.
            if (!isDriving && (location.getSpeed() >= 2.77778 || location.distanceTo(originLocation) >= 2000))
            {
                isDriving = true;
            }

            currentLocation = location;
        }
    }

    public boolean isDriving()
    {
        return isDriving;
    }
}
