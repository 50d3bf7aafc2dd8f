/*
 * Passes no interval to PeriodicTask and never calls shouldRun, so every tick triggers the
 * controller whenever AppFlags allows it.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.AppFlags;

/**
 * On every tick, runs the GPS state controller when the flags say it should run.
 */
public class CoreHelperTask extends PeriodicTask {

    public CoreHelperTask(AcxCoreService coreService) {
        super(coreService);
    }

    @Override
    public void run() {
        if (AppFlags.shouldRunController()) {
            service.runControllerNow();
        }
    }
}
