/*
 * Stand-in for Google's map (com.google.android.gms.maps), which draws only inside Google Play
 * services, and no machine here has them. A move of the map's camera, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Google's CameraUpdate is an opaque class without apply.
 */
public interface CameraUpdate {

	/** The camera after this move, from the map's current camera and its view's size in pixels. */
	CameraPosition apply(CameraPosition current, int width, int height);
}
