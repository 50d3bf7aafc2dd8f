/*
 * Element type of the "regions" list that getRegions returns, which getFdotAlerts also uses.
 */
package com.ixbenix.ta.android.json;

/**
 * A recent regional alert.
 */
public class RegionSelection {
	private String message;

	public String getMessage() {
		return message;
	}
}
