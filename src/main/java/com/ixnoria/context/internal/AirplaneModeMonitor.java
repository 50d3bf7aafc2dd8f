/*
 * Watches the system airplane-mode broadcast and passes each on/off change to a single listener.
 * create checks the context, start stores the listener and registers the inner receiver, and stop
 * unregisters that receiver and clears the listener. The receiver reads the listener field when a
 * broadcast arrives, so start must run before any broadcast can be delivered.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class AirplaneModeMonitor {

    static final String TAG = AirplaneModeMonitor.class.getSimpleName();

    private Context context;

    private AirplaneModeListener listener;

    /**
     * One receiver instance is kept for the monitor's lifetime, so stop unregisters the same
     * object that start registered.
     */
    private AirplaneModeReceiver receiver = new AirplaneModeReceiver();

    public static AirplaneModeMonitor create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        return new AirplaneModeMonitor(context);
    }

    private AirplaneModeMonitor(Context context) {
        assert (context != null) : "context must not be null.";
        this.context = context;
    }

    public void start(AirplaneModeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // A null listener means the monitor is not started, so calling stop before start, or
        // calling it twice, skips the unregister call.
        if (this.listener != null) {
            context.unregisterReceiver(receiver);
            this.listener = null;
        }
    }

    public interface AirplaneModeListener {
        public void onAirplaneModeChanged(boolean airplaneModeOn);
    }

    private class AirplaneModeReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                return;
            }

            // The "state" extra carries the new mode; a broadcast without it is reported as off.
            boolean airplaneModeOn = intent.getBooleanExtra("state", false);

            listener.onAirplaneModeChanged(airplaneModeOn);
        }
    }
}
