/*
 * Base class for scheduler jobs. Subclasses implement run(), and those built with an interval gate
 * their work through shouldRun(), which keeps the wall-clock time of the last pass. The
 * one-argument constructor sets the interval to zero, so shouldRun() then passes on every tick.
 * onStop is an empty hook that subclasses may override.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;

/**
 * A job of the service's task scheduler. The scheduler calls run() on every tick; a task with
 * an interval does its work only when shouldRun() says the interval has passed.
 */
public abstract class PeriodicTask {

    protected final AcxCoreService service;
    protected final String tag = getClass().getSimpleName();
    private final long intervalMs;
    private long lastRunTime = 0;

    public PeriodicTask(AcxCoreService service) {
        this(service, 0L);
    }

    public PeriodicTask(AcxCoreService service, long intervalMs) {
        this.service = service;
        this.intervalMs = intervalMs;
    }

    public abstract void run();

    public void onStop() {
    }

    /**
     * True, and the interval starts again, when intervalMs has passed since the last time it
     * was true; the first call is always true.
     */
    protected boolean shouldRun() {
        long now = System.currentTimeMillis();
        // Example: with intervalMs 60000 and a pass at t=100000, a tick at 150000 returns false
        // and a tick at 160000 returns true.
        if (now - lastRunTime < intervalMs) {
            return false;
        }
        lastRunTime = now;
        return true;
    }
}
