/*
 * Watches connectivity-change broadcasts while a listener is set and passes every detail of each
 * event to that listener in a single call. create rejects a null context, and the private
 * constructor looks up the connectivity service once. start stores the listener and registers the
 * receiver; stop unregisters and clears the listener, and both lock the monitor instance. The
 * receiver builds each callback from the intent extras plus two live lookups on the connectivity
 * service: the triggering network by type and the current active network. The listener field also
 * serves as the running flag, so the receiver checks it before doing any work.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Detects network changes and reports them to a listener.
 */
public final class ConnectivityMonitor2 {
    static final String TAG = NetworkUtils.class.getSimpleName();

    private Context context;
    private ConnectivityManager connectivityManager;
    /**
     * One receiver per monitor, so the instance registered in start is the same one unregistered
     * in stop.
     */
    private ConnectivityReceiver receiver = new ConnectivityReceiver();
    /**
     * Non-null only between start and stop; stop and the receiver both read it to decide whether
     * monitoring is active.
     */
    private ConnectivityListener listener;


    /**
     * Validates here because the constructor only asserts, and assertions are usually disabled on
     * Android.
     */
    public static ConnectivityMonitor2 create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return new ConnectivityMonitor2(context);
    }

    private ConnectivityMonitor2(Context context) {
        assert context != null : "context must not be null.";
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The null check comes before any state change, so a rejected call leaves the monitor as it
     * was.
     */
    public void start(ConnectivityListener listener) {
        synchronized (this) {
            if (listener == null) {
                throw new IllegalArgumentException("Listener cannot be null.");
            }

            this.listener = listener;
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public void stop() {
        synchronized (this) {
            // Skips unregistering when start never ran or stop already ran; unregistering a
            // receiver that is not registered throws IllegalArgumentException on Android.
            if (listener != null) {
                context.unregisterReceiver(receiver);
                listener = null;
            }
        }
    }

    /**
     * Any NetworkInfo argument may be null. The triggering network is never looked up below API
     * 17, the other network is null when the intent lacks that extra, and the active network is
     * null when there is no default network.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(NetworkInfo triggeringNetwork,
                                   NetworkInfo otherNetwork,
                                   NetworkInfo activeNetwork, boolean isFailover,
                                   boolean noConnectivity, String extrInfo,
                                   String reason);
    }

    /**
     * Monitors network changes.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns without notifying when the broadcast carries no intent.
            if (intent == null) {
                return;
            }
            synchronized (this) {

                /* Ignore this event if listener is closed. */
                if (listener == null) {
                    // A broadcast can still arrive after stop has cleared the listener; it is
                    // dropped here instead of calling a null listener.
                    LogFileWriter.logDebug(TAG, "[connectivity] onReceive: detector is closed, skip.");
                    return;
                }

                NetworkInfo triggerNetwork = null;
                // EXTRA_NETWORK_TYPE exists from API 17 (JELLY_BEAN_MR1), so on older releases
                // triggerNetwork stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Falls back to -1 when the extra is missing, and that type is then passed to
                    // getNetworkInfo.
                    int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                    triggerNetwork = connectivityManager.getNetworkInfo(networkType);
                }

                NetworkInfo otherNetwork =
                        intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

                // Queried when the broadcast is handled, so it shows the state at that moment, not
                // when the broadcast was sent.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                // Both flags default to false when the intent does not carry them.
                boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER,
                        false);

                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                        false);

                // Both strings are null when their extras are absent.
                String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
                String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);

                /* Notify listener about connectivity change. */
                listener.onConnectivityChanged(triggerNetwork, otherNetwork, activeNetwork,
                        isFailover, noConnectivity, extraInfo, reason);
            }
        }

    }


}
