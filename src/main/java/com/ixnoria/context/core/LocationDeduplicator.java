/*
 * Reports whether a location is new by remembering a key for every location seen since the last
 * reset or clear. Callers must call reset() first, or nothing is ever accepted.
 */
package com.ixnoria.context.core;

import android.location.Location;

import com.ixnoria.context.internal.LogFileWriter;

import java.util.HashMap;

/**
 * Filter duplicate location
 */
public class LocationDeduplicator {

    private static final String TAG = LocationDeduplicator.class.getSimpleName();
    private HashMap<String, Location> locationHashes = null;

    void reset() {
        locationHashes = new HashMap<String, Location>();
    }

    boolean isNewLocation(Location currentLoc) {

        boolean isGood = false;
        // Before reset() the map is null, so every location is rejected as not new.
        if (locationHashes == null) {
            isGood = false;
        } else {
            // The key uses latitude, longitude and accuracy, so only fixes matching all three
            // count as duplicates; for example "37.5:-122.1:10.0".
            String locKey = Double.toString(currentLoc.getLatitude()) + ":" +
                    Double.toString(currentLoc.getLongitude()) + ":" +
                    Float.toString(currentLoc.getAccuracy());
            if (locationHashes.containsKey(locKey)) {
                isGood = false;
            } else {
                isGood = true;
                // Only the key matters, because the stored Location is never read back. The map
                // keeps growing until clear() or reset().
                locationHashes.put(locKey, currentLoc);
            }
        }
        LogFileWriter.logDebug(TAG, "isGood=" + Boolean.toString(isGood) + ":" +
                Double.toString(currentLoc.getLatitude()) + ","
                + Double.toString(currentLoc.getLongitude()) + ":"
                + Float.toString(currentLoc.getAccuracy()));
        return isGood;
    }

    void clear() {
        // Empties the map but keeps it non-null, so locations seen earlier are accepted again.
        // Before reset() it does nothing.
        if (locationHashes != null) {
            locationHashes.clear();
            LogFileWriter.logDebug(TAG, "hash clear");
        }
    }
}
