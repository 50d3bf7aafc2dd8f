/*
 * Keeps LocationRecord samples in memory as immutable LocationRow values, in the order they were
 * added, so they can be looked up by a recent time window. Callers add rows one at a time with
 * addRow, read a filtered copy with getRows, and call trim to cut the list to the 100 newest
 * entries. All three methods synchronize on the cache instance, so two threads never read and
 * change the shared list at the same moment.
 */
package com.ixnoria.context.internal;

import java.util.ArrayList;
import java.util.List;

import com.ixnoria.context.core.CoreInfo;

class LocationCache {

    static final String TAG = LocationCache.class.getSimpleName();

    /**
     * Oldest first, because addRow appends and trim removes from index 0; duplicate rows are kept.
     */
    private final List<LocationRow> locationRows = new ArrayList<LocationRow>();

    public static LocationCache create() {
        return new LocationCache();
    }

    private LocationCache() {
    }

    /**
     * Copies each field of the record into a new LocationRow, always with sample time 0; the
     * record goes through requireNonNull before any field is read.
     */
    public synchronized void addRow(LocationRecord row) {
        Preconditions.requireNonNull(row, "row");
        int type = row.getLocType();
        long logTimeInUtcSeconds = row.getLogTime();
        int latE6 = row.getLatE6();
        int lngE6 = row.getLngE6();
        int accuracyE3 = row.getAccuracyE3();
        int speedE3 = row.getSpeedE3();
        CoreInfo.ServiceState gpsState = row.getGpsState();
        LocationRow locationRow = new LocationRow
        					.Builder(type)
                            .setLogTimeInUtcSeconds(logTimeInUtcSeconds)
                            .setSampleTimeInUtcSeconds(0L)
                            .setLatE6(latE6)
                            .setLonE6(lngE6)
                            .setAccuracyE3(accuracyE3)
                            .setSpeedE3(speedE3)
                            .setGpsState(gpsState)
                            .build();
        locationRows.add(locationRow);
        LogFileWriter.logDebug(TAG, String
				.format("[rawdata,loc_cache] put(): total %d rows."
						, locationRows.size()));
    }

    /**
     * Returns a new list, so callers can change it without touching the cache. The window covers
     * the last durationInSeconds up to the current second; when isGpsRequired is set, only rows
     * whose location type is 30 are kept.
     */
    public synchronized List<LocationRow> getRows(long durationInSeconds, boolean isGpsRequired) {

        // Integer division drops the milliseconds, e.g. 125999 ms becomes 125 s.
        long endTimeInUtcSeconds = System.currentTimeMillis() / 1000;
        long startTimeInUtcSeconds = endTimeInUtcSeconds - durationInSeconds;

        List<LocationRow> data = new ArrayList<LocationRow>();
        for (int i = 0; i < locationRows.size(); ++i) {
            LocationRow locationDataField = locationRows.get(i);

            // The start is inclusive and the end exclusive: with end 1000 and duration 60, a row
            // logged at 940 is kept, but one logged at 1000, the current second, is not.
            if (locationDataField.getLogTimeInUtcSeconds() >= startTimeInUtcSeconds
                    && locationDataField.getLogTimeInUtcSeconds() < endTimeInUtcSeconds
                    && (!isGpsRequired || locationDataField.getLocationType() == 30)) {
                data.add(locationDataField);
            }
        }
     
        LogFileWriter.logDebug(TAG, String.format("[rawdata,loc_cache] get(): from %d rows, returned %d rows."
                , locationRows.size(), data.size())
        );

        return data;
    }

    /**
     * Drops the oldest entries so that at most 100 remain, e.g. 130 rows lose their first 30; a
     * list of 100 or fewer is left as it is. Each remove(0) shifts the whole ArrayList, so the
     * cost grows with both the size and the excess.
     */
    public synchronized void trim() {
        int oldSize = locationRows.size();
        if (oldSize > 100) {
            int diff = oldSize - 100;
            for (int i = 0; i < diff; ++i) {
                locationRows.remove(0);
            }
        }

        int newSize = locationRows.size();
        LogFileWriter.logDebug(TAG, String.format("[rawdata,loc_cache] resized (%d->%d)", oldSize, newSize));
    }
}
