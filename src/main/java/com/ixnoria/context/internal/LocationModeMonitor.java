/*
 * Provides a location-mode monitor chosen by SDK level. Below KitKat, create returns a monitor
 * that only checks its arguments and never calls the listener. From KitKat on, it returns one that
 * registers for the location-mode-changed broadcast and calls the listener for each one received.
 * Callers use start and then stop, and stop unregisters only if start has stored a listener.
 */
package com.ixnoria.context.internal;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class LocationModeMonitor {
    static final String TAG = LocationModeMonitor.class.getSimpleName();

    public static LocationModeMonitor create(Context context) {
        // KITKAT is API 19; older releases get the monitor that never reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new LegacyLocationModeMonitor(context);
        } else {
            return new ModernLocationModeMonitor(context);
        }
    }

    /**
     * The private constructor means only the nested monitors can extend this class.
     */
    private LocationModeMonitor() { }

    public abstract void start(LocationModeListener listener);
    public abstract void stop();

    public interface LocationModeListener {
        void onModeChanged();
    }

    /* Below Android 4.4. */
    private static final class LegacyLocationModeMonitor extends LocationModeMonitor {
        /**
         * Validates the context but keeps nothing, since this monitor registers no receiver.
         */
        public LegacyLocationModeMonitor(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }
        }

        @Override
        public void start(LocationModeListener listener) {
            // Checks the argument for parity with the modern monitor; no callback is ever
            // registered.
            if (listener == null) {
                throw new IllegalArgumentException("listener cannot be null.");
            }
        }

        @Override
        public void stop() { }
    }

    /* Android 4.4 and above. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static final class ModernLocationModeMonitor extends LocationModeMonitor {
        private LocationModeListener listener;
        private Context context;
        private ModeChangeReceiver receiver = new ModeChangeReceiver();

        public ModernLocationModeMonitor(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }
            this.context = context;
        }

        /**
         * Stores the listener before registering, so a broadcast delivered right away finds it
         * set.
         */
        @Override
        public void start(LocationModeListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException("listener cannot be null.");
            }

            this.listener = listener;
            IntentFilter filter = new IntentFilter("android.location.MODE_CHANGED");
            context.registerReceiver(receiver, filter);
        }

        @Override
        public void stop() {
            // Unregisters only after a start, which avoids an IllegalArgumentException for a
            // receiver that was never registered.
            if (this.listener != null) {
                context.unregisterReceiver(receiver);
                this.listener = null;
            }
        }

        private class ModeChangeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checks the action again before notifying, even though the filter admits only
                // this one.
                if (intent.getAction().equals("android.location.MODE_CHANGED")) {
                    listener.onModeChanged();
                }
            }
        }
    }
}
