/*
 * One entry of the "stops" array; its tag is the key under which getBusStopsInfo caches the
 * route's direction.
 */
package com.ixbenix.ta.android.json;

public class BusStop {
	private String tag;
	private String title;
	private double lat;
	private double lon;

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
