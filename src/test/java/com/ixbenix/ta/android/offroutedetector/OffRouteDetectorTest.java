/*
 * Checks OffRouteDetector.trackOnRoute on straight northward routes. A point beside the route
 * counts as on it and one kilometres away does not, and starts with negative latitude or longitude
 * behave the same way.
 */
package com.ixbenix.ta.android.offroutedetector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixbenix.ta.android.json.GeoPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OffRouteDetectorTest {

	/** A route due north from the given start: 500 points about 11 m apart, 5.5 km in all. */
	private static List<GeoPoint> route(double lat, double lon) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int i = 0; i < 500; i++) {
			points.add(new GeoPoint(lat + i * 0.0001, lon));
		}
		return points;
	}

	@Test
	public void aPointOnTheRouteIsOnItAndOneFarAwayIsNot() {
		// From Toronto's waterfront.
		OffRouteDetector detector = new OffRouteDetector(route(43.64, -79.38));
		// Halfway between points 50 and 51, and under 2 m to the side.
		assertTrue(detector.trackOnRoute(new GeoPoint(43.64505, -79.38002)));
		// About 2.2 km south and 2.4 km east of the start.
		assertFalse(detector.trackOnRoute(new GeoPoint(43.62, -79.35)));
	}

	@Test
	public void aPointOnARouteEastOfGreenwichOrSouthOfTheEquatorIsOnIt() {
		// From Berlin's centre, then from Buenos Aires' centre.
		assertTrue(new OffRouteDetector(route(52.52, 13.40)).trackOnRoute(new GeoPoint(52.52505, 13.40002)));
		// -34.60495 is 0.00505° north of the start, so again between points 50 and 51.
		assertTrue(new OffRouteDetector(route(-34.61, -58.38)).trackOnRoute(new GeoPoint(-34.60495, -58.38002)));
	}
}
