/*
 * Reports power-cable connect and disconnect broadcasts to a single listener as charging or not
 * charging. start registers one receiver for both actions, and stop unregisters it and clears the
 * listener. On each broadcast the receiver reads the battery status from BatteryState to choose
 * which callback to invoke.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public final class PowerMonitor {

    static final String TAG = PowerMonitor.class.getSimpleName();

    private final Context context;

    private PowerStateListener listener;

    /**
     * Final so that both registrations in start and the unregister calls refer to the same object.
     */
    private final PowerReceiver receiver = new PowerReceiver();

    public static PowerMonitor create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return new PowerMonitor(context);
    }

    private PowerMonitor(Context context) {
        assert context != null : "context must not be null.";
        this.context = context;
    }

    public void start(PowerStateListener listener) {
        Preconditions.requireNonNull(listener, "listener");
        this.listener = listener;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        context.registerReceiver(receiver, ifilter);

        // The same receiver is registered for a second action, so the single unregister call in
        // stop removes both registrations.
        ifilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
        context.registerReceiver(receiver, ifilter);
        Log.d(TAG, "register listener.");
    }

    public void stop() {
        // A null listener means the monitor is not started, so the unregister call is skipped.
        if (this.listener != null) {
            context.unregisterReceiver(receiver);
            this.listener = null;
            Log.d(TAG, "unregister listener.");
        }
    }

    public interface PowerStateListener {
        public void onPowerConnected();
        public void onPowerDisconnected();
    }

    private class PowerReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // If a broadcast arrives after the listener is cleared, the receiver unregisters
            // itself instead of calling a null listener.
            if (listener == null) {
                LogFileWriter.logWithThread(TAG, "[battery] onChange, but no listener, unregister receiver.");
                PowerMonitor.this.context.unregisterReceiver(receiver);
            } else if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)
                    || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

                // The callback comes from the battery status, not from the broadcast action: a
                // POWER_CONNECTED broadcast while the battery reports neither charging nor full
                // calls onPowerDisconnected.
                if (BatteryState.isCharging(context)) {
                    listener.onPowerConnected();
                } else {
                    listener.onPowerDisconnected();
                }

            }
        }
    }
}
