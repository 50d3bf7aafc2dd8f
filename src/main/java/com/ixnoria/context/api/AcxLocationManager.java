package com.ixnoria.context.api;

import static com.ixnoria.context.internal.Preconditions.requireNonNull;

import android.location.Location;

import com.ixnoria.context.core.CoreServiceManager;

/**
 * Allows an application to register for location updates.
 */
public class AcxLocationManager {
	/**
	 * Every method reaches the core service through this field; it is fixed at construction and
	 * shared with the other managers built by AcxServiceManager.
	 */
	private final CoreServiceManager coreService;

	/**
	 * Constructor of Location Manager.
     * @param coreServiceManager a core service manager.
     */
	AcxLocationManager(CoreServiceManager coreServiceManager) {
	    // Rejects a null manager here so that the later null test in checkSignedIn never has to be
	    // the first place it is noticed.
	    requireNonNull(coreServiceManager, "coreServiceManager");
		coreService = coreServiceManager;
	}

    /**
     * Checks the signed state, and throw {@link IllegalStateException} if it is not signed in.
     */
    private void checkSignedIn() {
    	// The null test guards the sign-in check itself; any call made while signed out fails with
    	// IllegalStateException before anything reaches the core service.
    	if (coreService == null || !coreService.isSignedIn())
    		throw new IllegalStateException("Not signed in, must be signed in.");
    }

    /**
     * Starts listening for location updates.
     *
     * @param callback Callback for receiving location updates.
     */
    public void requestLocationUpdates(AcxLocationCallback callback) {
        // Argument checks run before the sign-in check, so a null callback throws
        // NullPointerException even when the caller is also signed out.
        requireNonNull(callback, "callback");
        checkSignedIn();
     	coreService.addLocationListener(callback);
    }

    /**
     * Stops listening for location updates.
     */
    public void removeLocationUpdates() {
        // Needs a signed-in user, the same as registering; a caller that signed out first gets
        // IllegalStateException here.
        checkSignedIn();
     	coreService.startLocationUpdates();
    }

    /**
     * Starts listening for position updates.
     *
     * @param callback Callback for receiving position updates.
     */
    public void requestPotentialUserStayUpdates(AcxPotentialUserStayCallback callback) {
    	// A null callback is refused before registration so the core service never stores a
    	// listener it cannot call.
    	requireNonNull(callback, "callback");
        checkSignedIn();
     	coreService.addPotentialStayListener(callback);
    }

    /**
     * Stops listening for position updates.
     */
    public void removePotentialUserStayUpdates() {
        // Only a signed-in caller may stop position updates, the same rule that applies when they
        // are requested.
        checkSignedIn();
     	coreService.stopPotentialStay();
    }

    /**
     * Callback for receiving location updates.
     */
    public interface AcxLocationCallback {

        /**
         * Called when new location information is available.
         *
         * @param location New location information.
         */
        void onLocationUpdate(Location location);
    }

    /**
     * Callback for receiving position updates.
     */
    public interface AcxPotentialUserStayCallback {

        /**
         * Called when an arrival event occurs.
         *
         * @param latitude in degree.
         * @param longitude in degree.
         */
    	void onArrival(double latitude, double longitude);

        /**
         * Called when a departure event occurs.
         *
         * @param latitude in degree.
         * @param longitude in degree.
         */
        void onDeparture(double latitude, double longitude);
    }
}
