/*
 * Checks when isLocationJump calls a fix a jump. Coordinates are whole millionths of a degree, so
 * 43650000 is 43.65, and the third argument is the time the GPS was last switched off.
 */
package com.ixnoria.context.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistanceJumpFilterTest {

    /**
     * Zero puts the GPS switch-off far in the past, so the five-minute window tested below never
     * applies to these calls.
     */
    private static final long LONG_AGO = 0L;

    @Test
    public void onlyAFirstVisitToACellFarEnoughAwayIsAJump() {
        DistanceJumpFilter filter = new DistanceJumpFilter();
        assertFalse(filter.isLocationJump(43650000, -79380000, LONG_AGO));   // first fix ever
        assertTrue(filter.isLocationJump(43700000, -79380000, LONG_AGO));    // 5.6 km, new cell
        assertFalse(filter.isLocationJump(43650000, -79380000, LONG_AGO));   // cell seen before
        assertFalse(filter.isLocationJump(43650300, -79380000, LONG_AGO));   // new cell, 33 m
        assertFalse(filter.isLocationJump(45650000, -79380000, LONG_AGO));   // 222 km
    }

    @Test
    public void noJumpWithinFiveMinutesOfGpsOff() {
        DistanceJumpFilter filter = new DistanceJumpFilter();
        filter.isLocationJump(43650000, -79380000, LONG_AGO);
        // One minute after the GPS went off, the same 0.05-degree (5.6 km) move that counted as a
        // jump in the first test does not.
        assertFalse(filter.isLocationJump(43700000, -79380000, System.currentTimeMillis() - 60 * 1000));
    }
}
