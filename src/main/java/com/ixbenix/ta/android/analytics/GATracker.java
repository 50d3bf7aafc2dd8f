/*
 * Provides one process-wide Google Analytics tracker. getInstance builds a GATracker on the first
 * call: it gets the GoogleAnalytics singleton for the application and creates a tracker from the
 * "GoogleAnalyticsTrackingId" configuration entry, or from an empty string when that entry is
 * absent.
 */
package com.ixbenix.ta.android.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixbenix.ta.android.TAConfigurations;

public class GATracker {
	// Enum used to identify the tracker that needs to be used for tracking.
	private enum TrackerName { APP_TRACKER }

	private static GATracker instance = null;
	private final GoogleAnalytics         analytics;
	private final Tracker         tracker;

	public GATracker(Application application) {
		analytics = GoogleAnalytics.getInstance(application);
		String trackingId = TAConfigurations.getConfigurations().getString("GoogleAnalyticsTrackingId", "");
		tracker = analytics.newTracker(trackingId);
	}

	/**
	 * Uses double-checked locking on the class object. Later calls return the first instance and
	 * ignore their application argument.
	 */
	public static GATracker getInstance(Application application) {
		if (instance == null) {
			synchronized (GATracker.class) {
				if (instance == null) {
					instance = new GATracker(application);
				}
			}
		}
		return instance;
	}

	public synchronized Tracker getTracker() {
		return tracker;
	}

}
