/*
 * Turns connectivity broadcasts into Wi-Fi up and down edges. The connected field remembers the
 * last Wi-Fi state seen, and the listener hears onAvailable only on a false-to-true change and
 * onUnavailable only on a true-to-false change. connected starts false, so if the first broadcast
 * finds Wi-Fi up the listener gets onAvailable, and if Wi-Fi is down it gets nothing. start
 * registers for the connectivity action, and stop unregisters when a listener is set.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Detects Wifi network availability.
 */
public final class NetworkAvailabilityMonitor {
    static final String TAG = NetworkAvailabilityMonitor.class.getSimpleName();

    private final Context context;
    private AvailabilityReceiver receiver = new AvailabilityReceiver();
    private AvailabilityListener listener;
    /**
     * stop does not reset this, so after a stop and restart an unchanged Wi-Fi state produces no
     * new callback.
     */
    private boolean connected = false;

    public static NetworkAvailabilityMonitor create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return new NetworkAvailabilityMonitor(context);
    }

    private NetworkAvailabilityMonitor(Context context) {
        assert context != null : "context must not be null.";
        this.context = context;
    }

    /**
     * Rejects a null listener before registering.
     */
    public void start(AvailabilityListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null.");
        }

        this.listener = listener;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // Skips unregistering when start never ran or stop already ran.
        if (this.listener != null) {
            context.unregisterReceiver(receiver);
            this.listener = null;
        }
    }

    public interface AvailabilityListener {
        void onAvailable();
        void onUnavailable();
    }

    /**
     * Monitors network changes.
     */
    private class AvailabilityReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent contents and re-reads the Wi-Fi state through NetworkUtils each
            // time.
            if (NetworkUtils.isWifiNetworkConnected(context)) {
                // Repeated broadcasts with Wi-Fi still up change nothing, because only a state
                // change notifies.
                if (!connected) {
                    connected = true;
                    listener.onAvailable();
                }
            } else {
                if (connected) {
                    connected = false;
                    listener.onUnavailable();
                }
            }
        }
    }
}
