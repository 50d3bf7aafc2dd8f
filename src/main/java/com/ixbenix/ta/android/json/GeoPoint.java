/*
 * An immutable coordinate pair with a tolerance-based comparison instead of an equals override.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

/**
 * A latitude/longitude pair in degrees, latitude first.
 */
public class GeoPoint implements Serializable {
	/** Two points closer than this in both latitude and longitude (about a metre) count as the same place. */
	private static final double APPROXIMATE_DEGREES = 0.00001;

	private final double lat;
	private final double lon;

	public GeoPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public boolean equalsApproximate(GeoPoint other) {
		// Each axis is tested on its own, so the match region is a small box, not a circle. For
		// example, (43.65, -79.38) and (43.650005, -79.380009) match, a gap of exactly 0.00001 on
		// either axis does not, and null never matches.
		return other != null && Math.abs(lat - other.lat) < APPROXIMATE_DEGREES && Math.abs(lon - other.lon) < APPROXIMATE_DEGREES;
	}
}
