package com.ixbenix.ta.android.json;

import java.io.Serializable;

/**
 * A way point that a route must pass through.
 */
public class WayPoints implements Serializable {
	private double lat;
	private double log;

	public WayPoints(double lat, double log) {
		this.lat = lat;
		this.log = log;
	}

	public double getLat() {
		return lat;
	}

	public double getLog() {
		return log;
	}
}
