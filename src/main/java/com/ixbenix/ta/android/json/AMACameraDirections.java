/*
 * Holds a camera id and the direction it faces, both filled by name from json and null when
 * absent.
 */
package com.ixbenix.ta.android.json;

/**
 * The direction a traffic camera faces, keyed by the camera's id.
 */
public class AMACameraDirections {
	private String id;
	private String direction;

	public String getId() {
		return id;
	}

	public String getDirection() {
		return direction;
	}
}
