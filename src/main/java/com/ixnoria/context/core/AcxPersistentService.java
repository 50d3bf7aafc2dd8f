/*
 * Declares a service with no work of its own; its only effect is the sticky start result, which
 * makes the system recreate it after killing it.
 */
package com.ixnoria.context.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that asks to be restarted when the system stops it, so the SDK's process,
 * and with it the core service manager, stays alive.
 */
public class AcxPersistentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind, so this service can only be started.
        return null;
    }
}
