/*
 * Gson target of getSchoolZoneAlerts, which registers an adapter that builds the Location from the
 * zone's lat and log keys. The other fields are filled by plain name matching, and days stays null
 * when its key is missing.
 */
package com.ixbenix.ta.android.json;

import android.location.Location;

/**
 * An alert played inside a school zone (a circle around a location) on the given days
 * (Calendar.DAY_OF_WEEK numbers) between the start and end times ("HH:mm").
 */
public class SchoolZoneAlert extends TrafficResponse.Alert {
	private Location location;
	private float radius;
	private int[] days;
	private String startTime;
	private String endTime;

	public Location getLocation() {
		return location;
	}

	public float getRadius() {
		return radius;
	}

	public int[] getDays() {
		return days;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
