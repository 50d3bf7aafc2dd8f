/*
 * Maps WifiManager's integer states to the WifiState enum and reads the current state and
 * connection info through one WifiManager. The manager is taken from the first context given and
 * cached for every later call.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiStates {

    static final String TAG = WifiStates.class.getSimpleName();

    /**
     * Cached from the first context seen and kept separately from the one in WifiUtils.
     */
    private static WifiManager wifiManager;

    private static WifiManager getWifiManager(Context context) {
        assert context != null : "context must not be null.";

        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        return wifiManager;
    }

    private WifiStates() {
        throw new IllegalStateException("Illegal to instantiate this class.");
    }

    public enum WifiState {
        DISABLED,
        DISABLING,
        ENABLED,
        ENABLING,
        UNKNOWN
    }

    /**
     * Converts a WifiManager state constant into the matching enum, e.g. WIFI_STATE_ENABLED gives
     * ENABLED.
     */
    public static WifiState fromWifiState(int state) {
        WifiState wifiState;
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                wifiState = WifiState.DISABLED;
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                wifiState = WifiState.DISABLING;
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                wifiState = WifiState.ENABLED;
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                wifiState = WifiState.ENABLING;
                break;
            // Any other value, including the platform's unknown state, becomes UNKNOWN.
            default:
                wifiState = WifiState.UNKNOWN;
                break;
        }
        return wifiState;
    }

    public static WifiState getWifiState2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        WifiManager wifiMgr = getWifiManager(context);
        // Reads the live state on each call; only the manager is cached.
        return fromWifiState(wifiMgr.getWifiState());
    }

    public static WifiInfo getConnectionInfo2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        // May return null; DeviceMonitor treats a null result as an unchanged access point.
        return getWifiManager(context).getConnectionInfo();
    }
}
