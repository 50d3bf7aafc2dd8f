/*
 * Json shape of a drawn road stretch, also kept in RouteProfile's storedPolylines. The display
 * string is held as received, and nothing here parses its colours. The setters let a stored copy
 * be filled without Gson.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

/**
 * A drawn stretch of road: its points and its display colours ("0xRRGGBB|...").
 */
public class Polylines implements Serializable {
	private String display;
	private Point[] points;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Point[] getPoints() {
		return points;
	}

	public void setPoints(Point[] points) {
		this.points = points;
	}
}
