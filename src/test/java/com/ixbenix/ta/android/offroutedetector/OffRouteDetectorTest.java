package com.ixbenix.ta.android.offroutedetector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixbenix.ta.android.json.GeoPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OffRouteDetectorTest {

	/** A route due north from Toronto's waterfront: 500 points about 11 m apart, 5.5 km in all. */
	private static List<GeoPoint> route() {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int i = 0; i < 500; i++) {
			points.add(new GeoPoint(43.64 + i * 0.0001, -79.38));
		}
		return points;
	}

	@Test
	public void aPointOnTheRouteIsOnItAndOneFarAwayIsNot() {
		OffRouteDetector detector = new OffRouteDetector(route());
		assertTrue(detector.trackOnRoute(new GeoPoint(43.64505, -79.38002)));
		assertFalse(detector.trackOnRoute(new GeoPoint(43.62, -79.35)));
	}
}
