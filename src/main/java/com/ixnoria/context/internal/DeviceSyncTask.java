/*
 * Every 12 hours (43,200,000 ms), sends the current user id, device id and access token to
 * DeviceUpdater as a DEVICE_SYNC event, skipping the tick when shouldRun() returns false.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreServiceManager;

/**
 * Periodic device information sync.
 * 
 */
public class DeviceSyncTask extends PeriodicTask {

	public DeviceSyncTask(AcxCoreService coreService) {
		super(coreService, 43200000L);
	}

	@Override
	public void run() {
		if (!shouldRun()) {
			return;
		}

		// These values are read from the CoreServiceManager singleton on each tick rather than
		// cached.
		long userId = CoreServiceManager.getInstance().getUserId();
		long deviceId = CoreServiceManager.getInstance().getDeviceId();
		String token = CoreServiceManager.getInstance().getAccessToken();

		DeviceUpdater.updateDevice(userId, deviceId, token,
				DeviceUpdater.LifeCycleEvent.DEVICE_SYNC);
		LogFileWriter.logDebug(tag, "[devices] timer fired for upload.");
	}
}
