/*
 * One element of the "predictions" array that getNextBus returns for a stop. minutes counts down
 * to the arrival and reads as 0 when the key is absent.
 */
package com.ixbenix.ta.android.json;

/**
 * A predicted arrival of a bus at a stop.
 */
public class NextBus {
	private String vehicle;
	private String routeTag;
	private String branch;
	private String stopTag;
	private int minutes;

	public String getVehicle() {
		return vehicle;
	}

	public String getRouteTag() {
		return routeTag;
	}

	public String getBranch() {
		return branch;
	}

	public String getStopTag() {
		return stopTag;
	}

	public int getMinutes() {
		return minutes;
	}
}
