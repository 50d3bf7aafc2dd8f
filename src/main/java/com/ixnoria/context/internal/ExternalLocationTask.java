/*
 * The shared cached fix, set from outside, decides whether isIntervalElapsed needs a network
 * refresh, and a per-instance timestamp limits how often it asks. run is separately paced by
 * PeriodicTask on longIntervalA and, when due, refreshes the personal places through the core
 * service manager chain.
 */
package com.ixnoria.context.internal;

import android.location.Location;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreConfig;
import com.ixnoria.context.core.CoreServiceManager;

/**
 * Used when locations come from the host (CoreConfig.flagN): keeps the personal places for
 * offline matching up to date, and asks for a network fix when no recent GPS fix is cached.
 */
public class ExternalLocationTask extends PeriodicTask {

    /**
     * Static, so every instance sees the same fix; it is read and written under the class lock.
     */
    private static Location cachedLocation;

    /**
     * Per instance and unsynchronized, so callers should use one thread per instance.
     */
    private long lastRequestTime = 0;

    public ExternalLocationTask(AcxCoreService coreService) {
        super(coreService, CoreConfig.longIntervalA);
    }

    public static synchronized void setCachedLocation(Location location) {
        cachedLocation = location;
    }

    /**
     * Asks for a fresh network fix unless a GPS fix younger than intervalB is cached or one was
     * asked for within intervalB; returns whether it asked.
     */
    public boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        synchronized (ExternalLocationTask.class) {
            // Say intervalB is 60000 ms: a GPS fix 30 s old skips the request, and one 90 s old
            // goes on to the throttle check.
            if (cachedLocation != null && now - cachedLocation.getTime() < CoreConfig.intervalB) {
                return false;
            }
        }
        if (now - lastRequestTime < CoreConfig.intervalB) {
            return false;
        }
        // The stamp is set before the refresh call, so a refresh that throws still blocks another
        // request for intervalB.
        lastRequestTime = now;
        service.refreshNetworkListener();
        return true;
    }

    /**
     * Downloads the personal places that arrivals are matched against.
     */
    public static void startOfflineDownload() {
        CoreServiceManager.getInstance().getLocationManager().getContextManager().fetchPersonalPlaces();
    }

    @Override
    public void run() {
        if (shouldRun()) {
            startOfflineDownload();
        }
    }
}
