/*
 * Checks Utilities.getDistance on a known pair of cities and on a single point. Also checks the
 * remaining-time and arrival texts of CurrentTravelTimeMins and of Utilities.getRemainingTime.
 */
package com.ixbenix.ta.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.cache.CurrentTravelTimeMins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void distanceBetweenCalgaryAndEdmontonIsAbout280Km() {
		double metres = Utilities.getDistance(new LatLng(51.0447, -114.0719), new LatLng(53.5461, -113.4938));
		// Calgary to Edmonton is about 280.9 km, and the result may be off by up to 2 km.
		assertEquals(280900, metres, 2000);
		assertEquals(0, Utilities.getDistance(new LatLng(51.0447, -114.0719), new LatLng(51.0447, -114.0719)), 0);
	}

	@Test
	public void travelTimeGivesTheRemainingAndArrivalTexts() {
		// The expected arrival is formed both before and after the setter, so a minute that turns
		// over in between still matches one of them.
		String before = arrivalIn(125);
		CurrentTravelTimeMins.getInstance().setTravelTimeMins(125);
		String after = arrivalIn(125);

		assertEquals("2 hr 5 min", CurrentTravelTimeMins.getInstance().getRemainingTime());
		String arrival = CurrentTravelTimeMins.getInstance().getArrivalTime();
		assertTrue(arrival, arrival.equals(before) || arrival.equals(after));
		assertEquals("45 min", Utilities.getRemainingTime(45));
		// Whole hours still show 0 min.
		assertEquals("1 hr 0 min", Utilities.getRemainingTime(60));
	}

	private static String arrivalIn(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		// The hour has no leading zero and is followed by AM or PM, in US form, for example 3:07
		// PM.
		return new SimpleDateFormat("h:mm a", Locale.US).format(c.getTime());
	}
}
