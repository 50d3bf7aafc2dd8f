/*
 * Wraps Android's location service in a per-application singleton. start registers for updates
 * once, and changing the priority re-registers with the other provider. Every fix, including the
 * last known one at registration, is stored in CurrentLocation before the listeners are told of
 * it. Updates come on the main looper, so listeners run on the main thread, in the order they were
 * added, with no duplicates.
 */
package com.ixbenix.ta.android.managers;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.utilities.Logger;

import java.util.ArrayList;

/**
 * Singleton that takes location fixes from Android's location service, every given number of
 * seconds, and hands each one to CurrentLocation and then to its listeners. High accuracy asks the
 * GPS provider; any other priority asks the network provider.
 */
public class LocationManager implements android.location.LocationListener {

	private static final String TAG = "LocationManager";

	private static LocationManager instance;

	private Context context;
	private long intervalMillis;
	/**
	 * The default priority, so calling start without setLocationRequestPriority uses GPS.
	 */
	private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
	/**
	 * Set by start and never cleared in this class; it tells setLocationRequestPriority whether it
	 * must re-register.
	 */
	private boolean started;
	private ArrayList<LocationListener> locationListeners;

	/**
	 * One manager per application; a new application (a new process on a device, a new test under
	 * Robolectric) gets its own.
	 */
	public static LocationManager getInstance(Context context, int intervalSeconds){
		// Compared by identity with the stored application context. A later call for the same
		// application with a different interval keeps the first interval, because no new manager
		// is built.
		if(instance == null || instance.context != context.getApplicationContext()){
			synchronized (LocationManager.class){
				instance = new LocationManager(context, intervalSeconds);
			}
		}

		return instance;
	}

	private LocationManager(Context context, int intervalSeconds){
		this.context = context.getApplicationContext();
		// The 1000L makes the product a long: 30 seconds gives 30000 ms, with no int overflow for
		// large values.
		this.intervalMillis = intervalSeconds * 1000L;
		locationListeners = new ArrayList<LocationListener>();
	}

	public void start(){
		// Later calls do nothing, so the provider is asked only once however often start is
		// called.
		if(!started){
			started = true;
			requestLocationUpdates();
		}
	}

	public void setLocationRequestPriority(int priority){
		// Setting the same priority again does nothing. Before start, only the field changes, and
		// the new priority takes effect when start registers.
		if(this.priority != priority){
			this.priority = priority;
			if(started){
				// Removed first so the old provider stops delivering to this listener before the
				// new one is asked.
				getSystemLocationManager().removeUpdates(this);
				requestLocationUpdates();
			}
		}
	}

	public void addListener(LocationListener locationListener){
		// contains uses equals, so adding the same listener twice still tells it only once per
		// fix.
		if(!locationListeners.contains(locationListener)){
			locationListeners.add(locationListener);
		}
	}

	public void removeListener(LocationListener locationListener){
		locationListeners.remove(locationListener);
	}

	private android.location.LocationManager getSystemLocationManager(){
		return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void requestLocationUpdates(){
		// Only PRIORITY_HIGH_ACCURACY picks GPS; balanced, low-power and no-power priorities all
		// pick the network provider.
		String provider = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
		android.location.LocationManager systemLocationManager = getSystemLocationManager();
		try{
			// A minimum distance of 0 means updates are limited by time only, at most one per
			// intervalMillis as the provider allows.
			systemLocationManager.requestLocationUpdates(provider, intervalMillis, 0, this, Looper.getMainLooper());
			// Delivered at once so listeners get a position before the provider's first new fix
			// arrives; it is skipped when the provider has none stored.
			Location lastKnownLocation = systemLocationManager.getLastKnownLocation(provider);
			if(lastKnownLocation != null){
				onLocationChanged(lastKnownLocation);
			}
		} catch(SecurityException | IllegalArgumentException e){
			// No permission, or the device has no such provider: no fixes come.
			Logger.e(TAG, "Location updates from " + provider + " not available: " + e.getMessage());
		}
	}

	@Override
	public void onLocationChanged(Location location){
		// CurrentLocation is updated before the listeners run, so a listener that reads it sees
		// this same fix.
		CurrentLocation.getInstance().setCurrentLocation(location);
		// Iterates over a copy, so a listener may add or remove listeners during the call without
		// a ConcurrentModificationException. Such changes apply from the next fix.
		for(LocationListener locationListener : new ArrayList<LocationListener>(locationListeners)){
			locationListener.locationChanged(location);
		}
	}

	/**
	 * The callers' own callback, separate from android.location.LocationListener, which this class
	 * implements to receive the fixes.
	 */
	public interface LocationListener{
		public void locationChanged(Location location);
	}
}
