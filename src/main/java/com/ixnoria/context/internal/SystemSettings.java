/*
 * Static readers for system settings: airplane mode, location mode, whether WiFi settings allow
 * scanning, and whether network location is enabled. Each reader picks the settings table or API
 * by Android version and returns a boolean or a lower-case mode name.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

public final class SystemSettings {

    public static final String TAG = SystemSettings.class.getSimpleName();

    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn(Context context) {
        Preconditions.requireNonNull(context, "context");
        boolean airplaneModeOn = true;

        // From API 17 the airplane setting is read from Settings.Global, and on older versions
        // from Settings.System; a missing value counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            airplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            airplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }

        return airplaneModeOn;
    }

    @SuppressLint("NewApi")
    public static String getLocationMode(Context context) {
        Preconditions.requireNonNull(context, "context");
        // Below KitKat, which has no LOCATION_MODE setting, the result stays "unsupported".
        String result = "unsupported";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A missing setting gives -1, which matches no case in locationModeName and so also
            // maps to "unsupported".
            int code = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, -1);
            result = locationModeName(code);
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static String locationModeName(int code) {
        String strMode = "unsupported";
        // Any code not listed falls through and keeps "unsupported".
        switch (code) {
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                strMode = "battery_saving";
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                strMode = "high_accuracy";
                break;
            case Settings.Secure.LOCATION_MODE_OFF:
                strMode = "off";
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                strMode = "sensors_only";
                break;
        }
        return strMode;
    }

    public static boolean isWifiSettingEnabled(Context context) {
        Preconditions.requireNonNull(context, "context");

        boolean enabled = true;
        // Only the DISABLED state counts here, so DISABLING, ENABLING and unknown states leave the
        // result true.
        boolean isDisabled = WifiUtils.isWifiStateDisabled(context);

        /* If WiFi is disabled, on android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 and later
         * we need to check if scanAlwaysAvailable as it would mean that the
         * settings are OK
         */
        if (isDisabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!WifiUtils.isScanAlwaysAvailable2(context)) {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
        }

        return enabled;
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the network location provider, not GPS; DeviceMonitor's provider listener
        // uses this to decide on a settings check.
        boolean enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return enabled;
    }
}
