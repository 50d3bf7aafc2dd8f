/*
 * Static helpers that answer questions about the active network and the mobile-data setting
 * through one ConnectivityManager. The manager is fetched from the first context given and cached
 * for every later call. Each query except isMobileDataEnabled checks the active NetworkInfo and
 * returns false or "N/A" when there is none.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

public final class NetworkUtils {

    static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Filled on first use and reused afterwards, whatever context later callers pass.
     */
    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        Preconditions.assertNonNull(context, "context");

        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }

    private NetworkUtils() {
        throw new IllegalStateException("Illegal to instantiate this class.");
    }

    public static boolean isMobileDataEnabled(Context context) {
        Preconditions.requireNonNull(context, "context");

        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // Finds the hidden getMobileDataEnabled method by reflection on the manager's runtime
            // class. Any failure, such as a missing method, refused access or a failed cast, is
            // caught and leaves the result false.
            Class cm = Class.forName(getConnectivityManager(context).getClass().getName());
            Method method = cm.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable

            // Get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(getConnectivityManager(context));
        } catch (Exception e) {
        }

        return mobileDataEnabled;
    }

    public static boolean isNetworkConnected(Context context) {
        Preconditions.requireNonNull(context, "context");
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        // A network that exists but is only connecting counts as not connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     *
     * @return the active {@link NetworkInfo}, or {@code null} if there is none.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        Preconditions.requireNonNull(context, "context");
        return getConnectivityManager(context).getActiveNetworkInfo();
    }

    public static String getActiveNetworkTypeName(Context context) {
        Preconditions.requireNonNull(context, "context");
        NetworkInfo ni = getConnectivityManager(context).getActiveNetworkInfo();
        // Returns "N/A" when there is no active network; otherwise returns the type name only,
        // without the subtype.
        return ni != null ? ni.getTypeName() : "N/A";
    }

    public static boolean isWifiNetworkConnected(Context context) {
        Preconditions.requireNonNull(context, "context");
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        // True only when the active network is connected and its type is WiFi; a connected mobile
        // network returns false.
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }

    /**
     * Returns whether the active network's detailed state is {@code CONNECTED}; an unavailable
     * detailed state counts as connected.
     */
    public static boolean isDetailedConnected(Context context) {
        Preconditions.requireNonNull(context, "context");
        NetworkInfo ni = getConnectivityManager(context).getActiveNetworkInfo();
        // Starts true so a missing detailed state counts as connected; no active network or any
        // state other than CONNECTED makes it false.
        boolean detoiledConnected = true;
        if (ni != null) {
            NetworkInfo.DetailedState state = ni.getDetailedState();
            if (state == null) {
                LogFileWriter.logWithThread(TAG, "[connection] IP traffic info not available.");
            } else if (state != NetworkInfo.DetailedState.CONNECTED) {
                detoiledConnected = false;
            }
        } else {
            detoiledConnected = false;
        }

        return detoiledConnected;
    }
}
