/*
 * Walks one LocationDeduplicator through its states. No fix is new before reset(). After it, a fix
 * with the same latitude, longitude and accuracy as the one before is not new, while a change in
 * accuracy or longitude is. A fix is accepted again after clear().
 */
package com.ixnoria.context.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationDeduplicatorTest {

    /**
     * Only position and accuracy are set; time and the other fields keep their defaults.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location("network");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void aFixIsNewOnceAfterResetAndAgainAfterClear() {
        LocationDeduplicator dedup = new LocationDeduplicator();
        assertFalse(dedup.isNewLocation(fix(43.65, -79.38, 20)));   // before reset
        dedup.reset();
        assertTrue(dedup.isNewLocation(fix(43.65, -79.38, 20)));
        assertFalse(dedup.isNewLocation(fix(43.65, -79.38, 20)));
        assertTrue(dedup.isNewLocation(fix(43.65, -79.38, 25)));    // other accuracy
        assertTrue(dedup.isNewLocation(fix(43.65, -79.37, 20)));    // other longitude
        dedup.clear();
        assertTrue(dedup.isNewLocation(fix(43.65, -79.38, 20)));
    }
}
