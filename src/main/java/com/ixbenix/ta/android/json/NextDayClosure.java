/*
 * Filled from the "next_day_closures" array of the incidents reply and cached by
 * getIncidentsResponse. Only the start coordinates are held, so a closure is known by one
 * position, not a stretch of road.
 */
package com.ixbenix.ta.android.json;

/**
 * A road closure planned for the next day; its activity step is "Active" while it holds.
 */
public class NextDayClosure {
	private double startLatitude;
	private double startLongitude;
	private String activityStep;
	private String reasonString;

	public double getStartLatitude() {
		return startLatitude;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public String getActivityStep() {
		return activityStep;
	}

	public String getReasonString() {
		return reasonString;
	}
}
