/*
 * A Point under its own type, so route requests can carry a list of way points as their own kind
 * of object.
 */
package com.ixbenix.ta.android.json;

/**
 * A way point that a route must pass through.
 */
public class WayPoints extends Point {

	public WayPoints(double lat, double log) {
		super(lat, log);
	}
}
