/*
 * A scheduler task that asks the core service to refresh its network location listener. Because
 * run() acts only when the PeriodicTask interval has passed, this happens at most once per
 * CoreConfig.staleMs, and earlier ticks do nothing.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreConfig;

/**
 * Used when the SDK takes its own locations (CoreConfig.flagN off): renews the network location
 * listener so that network fixes keep coming.
 */
public class NetworkHeartbeatTask extends PeriodicTask {

    public NetworkHeartbeatTask(AcxCoreService coreService) {
        super(coreService, CoreConfig.staleMs);
    }

    @Override
    public void run() {
        if (shouldRun()) {
            service.refreshNetworkListener();
        }
    }
}
