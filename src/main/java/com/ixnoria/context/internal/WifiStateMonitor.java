/*
 * Forwards Wi-Fi enable-state broadcasts to a listener while it is registered. start registers for
 * WIFI_STATE_CHANGED_ACTION, and stop unregisters only when a listener is set. Each broadcast's
 * EXTRA_WIFI_STATE integer is mapped through WifiStates.fromWifiState before it is passed on.
 * Unlike NetworkAvailabilityMonitor, it does no de-duplication, so repeated states are each
 * reported.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Detects Wifi network state: enabled or disabled.
 */
public final class WifiStateMonitor {
    static final String TAG = WifiStateMonitor.class.getSimpleName();

    private final Context context;
    private WifiStateReceiver receiver = new WifiStateReceiver();
    /**
     * Non-null only between start and stop; stop uses it to tell whether the receiver is
     * registered.
     */
    private WifiStateListener listener;

    public static WifiStateMonitor create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return new WifiStateMonitor(context);
    }

    private WifiStateMonitor(Context context) {
        assert context != null : "context must not be null.";
        this.context = context;
    }

    /**
     * Rejects a null listener before any registration.
     */
    public void start(WifiStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null.");
        }

        this.listener = listener;
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // Skips unregistering when start never ran or stop already ran.
        if (this.listener != null) {
            context.unregisterReceiver(receiver);
            this.listener = null;
        }
    }

    public interface WifiStateListener {
        void onWifiStateChanged(WifiStates.WifiState state);
    }

    /**
     * Monitors Wifi state changes.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, although the filter admits only this one.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Falls back to WIFI_STATE_UNKNOWN when the broadcast lacks the state extra.
                int stateInt = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                WifiStates.WifiState state = WifiStates.fromWifiState(stateInt);
                listener.onWifiStateChanged(state);
            }
        }
    }
}
