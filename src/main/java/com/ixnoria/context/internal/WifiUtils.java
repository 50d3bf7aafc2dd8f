/*
 * Static WiFi checks, such as whether scanning is always available and whether WiFi is enabled or
 * disabled, made through a WifiManager that is fetched from the first context and then cached.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public final class WifiUtils {

    static final String TAG = WifiUtils.class.getSimpleName();

    /**
     * Filled on first use and reused afterwards, whatever context later callers pass.
     */
    private static WifiManager wifiManager;

    private static WifiManager getWifiManager(Context context) {
        assert context != null : "context must not be null.";

        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        return wifiManager;
    }

    private WifiUtils() {
        throw new IllegalStateException("Illegal to instantiate this class.");
    }

    /**
     * Returns free scanning status
     */
    @SuppressLint("NewApi")
    public static boolean isScanAlwaysAvailable2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        // Below API 18 this returns false without calling WifiManager, so SystemSettings and
        // DeviceMonitor see scanning as unavailable there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? false :
                getWifiManager(context).isScanAlwaysAvailable();
    }

    public static boolean isWifiEnabled2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        // Reads the enabled flag directly, unlike isWifiStateDisabled, which compares the integer
        // state.
        return getWifiManager(context).isWifiEnabled();
    }

    public static boolean isWifiStateDisabled(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        // True only for WIFI_STATE_DISABLED; transitional states such as disabling return false.
        return getWifiManager(context).getWifiState() ==
                WifiManager.WIFI_STATE_DISABLED ? true : false;
    }
}
