/*
 * Reports location-provider changes and lets the caller query the providers. create validates the
 * context, and the constructor looks up the location service once. start registers for
 * PROVIDERS_CHANGED_ACTION and stores the listener, and stop unregisters only when a listener is
 * set. The notification carries no details, so a listener reads the current state through
 * getProviders and isProviderEnabled.
 */
package com.ixnoria.context.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import java.util.List;

/**
 * For monitoring GPS, Network location providers change events.
 */
public final class LocationProviderMonitor {
    static final String TAG = LocationProviderMonitor.class.getSimpleName();

    private Context context;
    private LocationManager locationManager;
    private ProvidersReceiver receiver = new ProvidersReceiver();
    private ProvidersChangedListener listener;

    public static LocationProviderMonitor create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return new LocationProviderMonitor(context);
    }

    private LocationProviderMonitor(Context context) {
        assert context != null : "context must not be null.";
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Rejects a null listener before registering, so a bad call leaves nothing registered.
     */
    public void start(ProvidersChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        this.listener = listener;
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // Skips unregistering when start never ran or stop already ran.
        if (this.listener != null) {
            context.unregisterReceiver(receiver);
            this.listener = null;
        }
    }

    public List<String> getProviders() {
        // Lists every known provider name, whether enabled or not.
        return locationManager.getAllProviders();
    }

    public boolean isProviderEnabled(String provider) {
        // Takes a provider name such as one returned by getProviders.
        return locationManager.isProviderEnabled(provider);
    }

    public interface ProvidersChangedListener {
        void onProvidersChanged();
    }

    private class ProvidersReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // The action check guards the listener call, although only this action is registered.
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                listener.onProvidersChanged();
            }
        }
    }
}
