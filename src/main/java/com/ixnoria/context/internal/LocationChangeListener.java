package com.ixnoria.context.internal;

import android.location.Location;

/**
 * callback interface used to notify client for location changes from gps and
 * network
 * 
 */
public interface LocationChangeListener {

	/**
	 * this is called when a new location update becomes available from the
	 * gps core and wifi core.
	 * 
	 * @param oldLocation
	 *            previous location
	 * @param newLocation
	 *            new location
	 */
	void onLocationChanged(Location oldLocation, Location newLocation);

}
