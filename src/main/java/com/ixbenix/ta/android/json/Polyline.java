/*
 * Serializable line made of a display string, a list of Points and a separate lastGeoPoint.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization also writes lastGeoPoint and each Point, so GeoPoint and Point must be
 * serializable for it to succeed.
 */
public class Polyline implements Serializable {

	private String display;
	private GeoPoint lastGeoPoint;
	private ArrayList<Point> points;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public GeoPoint getLastGeoPoint() {
		return lastGeoPoint;
	}

	public void setLastGeoPoint(GeoPoint lastGeoPoint) {
		this.lastGeoPoint = lastGeoPoint;
	}

	public ArrayList<Point> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}	
}
