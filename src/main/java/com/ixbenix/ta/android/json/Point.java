/*
 * A coordinate read from json by field name, so the keys are lat and log; it has no setters. It
 * must stay Serializable because Incidents and Polylines, which are Serializable, hold it in their
 * fields.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

/**
 * A point of a polyline or route: latitude and longitude ("log") in degrees.
 */
public class Point implements Serializable {
	private double lat;
	private double log;

	public Point(double lat, double log) {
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
