package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics. The served play-services-analytics 17.0.0 holds
 * only its services; these classes are in play-services-analytics-impl, which isn't served. It
 * hands out trackers that log their hits (see Tracker).
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // The context is ignored; Google's instance is built on it.
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
