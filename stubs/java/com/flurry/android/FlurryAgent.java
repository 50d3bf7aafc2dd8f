package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry's FlurryAgent. The served com.flurry.android:analytics 12.13.0 no longer has
 * onStartSession(Context, String) nor setContinueSessionMillis, which the app calls, and Flurry's
 * service can't be reached here. It keeps the session's state and logs each event it would send.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static long continueSessionMillis = 10000L;
    private static long sessionEnded;
    private static String apiKey;
    private static int sessions;

    public static void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    /** A session started within continueSessionMillis of the last end continues that session. */
    public static void onStartSession(Context context, String key) {
        // The context is ignored and the key only reaches the log; Flurry's agent starts its
        // session through the context.
        apiKey = key;
        if (sessions == 0 || System.currentTimeMillis() - sessionEnded > continueSessionMillis) {
            sessions++;
            Log.d(TAG, "session " + sessions + " started for key " + apiKey);
        }
    }

    public static void onEndSession(Context context) {
        sessionEnded = System.currentTimeMillis();
    }

    public static void logEvent(String event) {
        Log.d(TAG, "session " + sessions + " event: " + event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, "session " + sessions + " event: " + event + " " + params);
    }
}
