/*
 * One vehicle of the "vehicles" array in the bus reply. The position is given as numbers, and
 * secsSinceReport tells how old that fix is, 0 when the key is absent.
 */
package com.ixbenix.ta.android.json;

/**
 * A bus's last reported position on its route.
 */
public class RealTimeBus {
	private String id;
	private String routeTag;
	private String dirTag;
	private String direction;
	private double lat;
	private double lon;
	private int secsSinceReport;

	public String getId() {
		return id;
	}

	public String getRouteTag() {
		return routeTag;
	}

	public String getDirTag() {
		return dirTag;
	}

	public String getDirection() {
		return direction;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getSecsSinceReport() {
		return secsSinceReport;
	}
}
