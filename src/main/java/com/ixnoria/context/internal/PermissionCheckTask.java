/*
 * At most once per CoreConfig.staleMs, checks whether the app holds fine location permission.
 * Without the permission it only logs. With it, the task starts the service's network listener
 * unless one is already registered.
 */
package com.ixnoria.context.internal;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreConfig;

/**
 * Starts the network location listener once the location permission is there, for example
 * after the user grants it while the service runs.
 */
public class PermissionCheckTask extends PeriodicTask {

    public PermissionCheckTask(AcxCoreService coreService) {
        super(coreService, CoreConfig.staleMs);
    }

    @Override
    public void run() {
        if (!shouldRun()) {
            return;
        }
        boolean granted = service.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            LogFileWriter.logDebug(tag, "[permission] location permission not granted.");
        } else if (!service.isNetworkRegistered()) {
            service.startNetworkListening();
        }
    }
}
