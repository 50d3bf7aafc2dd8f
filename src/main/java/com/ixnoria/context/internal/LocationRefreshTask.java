/*
 * Paced by PeriodicTask on intervalJ: each due tick asks the service for a GPS fix if its last one
 * is stale, and the service decides whether it is.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreConfig;

/**
 * Asks for one GPS fix when the last one is too old.
 */
public class LocationRefreshTask extends PeriodicTask {

    public LocationRefreshTask(AcxCoreService coreService) {
        super(coreService, CoreConfig.intervalJ);
    }

    /**
     * True, and the interval starts again, when the interval has passed.
     */
    public boolean isIntervalElapsed() {
        // Shares the interval with run, so calling this when it returns true means the next run
        // tick finds the interval not yet elapsed.
        return shouldRun();
    }

    @Override
    public void run() {
        if (shouldRun()) {
            service.requestGpsIfStale(System.currentTimeMillis());
        }
    }
}
