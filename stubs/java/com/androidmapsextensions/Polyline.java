/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions), the wrapper around Google's map,
 * which draws only inside Google Play services, and no machine here has them. A line drawn on
 * the map through its points.
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private final GoogleMap map;
	private final List<LatLng> points;
	private final int color;
	private final float width;
	private final float zIndex;

	/** The points are copied: options reused afterwards do not change this line. */
	Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<>(options.points);
		color = options.color;
		width = options.width;
		zIndex = options.zIndex;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(points);
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void remove() {
		map.remove(this);
	}
}
