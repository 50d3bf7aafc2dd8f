/*
 * Built with no interval and never calls shouldRun, so every scheduler tick goes straight to the
 * service's logTimerLocation.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;

/**
 * On every tick, writes a timer row for the last fix with the motion and Wi-Fi state of now.
 */
public class ServiceTickTask extends PeriodicTask {

    public ServiceTickTask(AcxCoreService coreService) {
        super(coreService);
    }

    @Override
    public void run() {
        service.logTimerLocation();
    }
}
