/*
 * Tracks which network type the device is connected to and records it as a numeric code in the
 * shared AppFlags.lastState. A lazily created single instance queries ConnectivityManager for
 * Wi-Fi, mobile and WiMAX each time updateState runs.
 */
package com.ixnoria.context.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnoria.context.internal.LogFileWriter;

public class NetworkMonitor {

    private ConnectivityManager connectivityManager;
    private NetworkInfo wifiInfo;
    private NetworkInfo mobileInfo;
    private NetworkInfo wimaxInfo;

    private String TAG = "ALConnectivity";

    private static NetworkMonitor instance = null;

    private NetworkMonitor(Context cxt){
        connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing true makes a disconnected device start at code 5, unless lastState was already
        // 4.
        updateState(true);
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static NetworkMonitor getInstance(Context cxt) {
        if (instance == null) {
            instance = new NetworkMonitor(cxt);
        }
        return instance;
    }

    public void updateState(boolean defaultNoConnection ){

        // check network connectivity
        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        // Once lastState is 4 it is only changed here when a connection is available. Codes: 7 is
        // Wi-Fi, 6 is mobile, 8 is WiMAX, 5 is no connection when defaultNoConnection is set, and 4 otherwise.
        if( AppFlags.lastState != 4 || (wifiInfo != null && wifiInfo.isConnected())
                || (mobileInfo != null && mobileInfo.isConnected())
                || (wimaxInfo != null && wimaxInfo.isConnected()) ) {
            if (wifiInfo != null && wifiInfo.isConnected()) {
                AppFlags.lastState = 7;
            } else if (mobileInfo != null && mobileInfo.isConnected()) {
                AppFlags.lastState = 6;
            } else if (wimaxInfo != null && wimaxInfo.isConnected()) {
                AppFlags.lastState = 8;
            } else if (defaultNoConnection) {
                AppFlags.lastState = 5;
            } else {
                AppFlags.lastState = 4;
            }
        }

        LogFileWriter.logDebug(TAG, "client state = " + AppFlags.lastState);

    }


}
