/*
 * One element of the "side_walk_infos" array in the incidents reply, cached by
 * getIncidentsResponse: one position and its reason text.
 */
package com.ixbenix.ta.android.json;

public class SideWalkInfo {
	private double latitude;
	private double longitude;
	private String reasonString;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getReasonString() {
		return reasonString;
	}
}
