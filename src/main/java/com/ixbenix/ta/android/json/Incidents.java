/*
 * One element of IncidentsResponse's list. Being Serializable, it needs the Point and Mp3 objects
 * it holds to be serializable as well.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

/**
 * A traffic incident: where it is, its icon, who may see it, and its spoken report.
 */
public class Incidents implements Serializable {
	private Point location;
	private String icon;
	private String privacy;
	private Mp3[] mp3;

	public Point getLocation() {
		return location;
	}

	public String getIcon() {
		return icon;
	}

	public String getPrivacy() {
		return privacy;
	}

	public Mp3[] getMp3() {
		return mp3;
	}
}
