/*
 * Listens for network connectivity broadcasts and tells a single listener when the device is
 * connected, at most once a minute. start registers the receiver together with the listener, and
 * stop unregisters it and clears the listener. The receiver ignores the broadcast's contents and
 * checks the active network itself. A shared timestamp throttles repeated connection events.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectivityMonitor {

    static final String TAG = ConnectivityMonitor.class.getSimpleName();

    private final Context context;

    private ConnectivityListener listener;

    /**
     * The same receiver object is registered and unregistered, so start and stop pair up on it.
     */
    private ConnectivityReceiver receiver = new ConnectivityReceiver();

    public static ConnectivityMonitor create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return new ConnectivityMonitor(context);
    }

    private ConnectivityMonitor(Context context) {
        assert context != null : "context must not be null.";
        this.context = context;
    }

    public void start(ConnectivityListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null.");
        }

        this.listener = listener;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // A null listener means the monitor was never started or is already stopped, so the
        // unregister call is skipped.
        if (this.listener != null) {
            context.unregisterReceiver(receiver);
            this.listener = null;
        }
    }

    public interface ConnectivityListener {
        public void onConnectivityChanged();
    }

    /**
     * Time in milliseconds of the last connection event passed on; it starts at zero, so the first
     * connection after creation is always passed on.
     */
    private long lastNotifyTime;

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // Uses the monitor's own context to check the active network, so the current state
            // decides the outcome, not the broadcast's extras.
            if (NetworkUtils.isNetworkConnected(ConnectivityMonitor.this.context)) {
                long delta = System.currentTimeMillis() - lastNotifyTime;
                // A connection within 60000 ms of the last one passed on is dropped: after a
                // notify at t, a connection at t+30 s is ignored and one at t+61 s is passed on.
                if (delta > 60000) {
                    LogFileWriter.logDebug(TAG, "[connection] on connection.");

                    lastNotifyTime = System.currentTimeMillis();
                    listener.onConnectivityChanged();
                } else {
                    LogFileWriter.logDebug(TAG, String.format("[connection] on connection, got within %d ms, ignore.", 60000));
                }
            } else {
                // A disconnection is only logged; it neither calls the listener nor resets the
                // throttle timestamp.
                LogFileWriter.logDebug(TAG, "[connection] on disconnection.");
            }
        }
    }
}
