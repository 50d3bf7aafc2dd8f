/*
 * On each WiFi update interval, passes the current GPS service state to WifiContextManager unless
 * that state is OFF2, and counts consecutive such updates. It then checks for a stale scan: in the
 * STABLE_CWIFI state with no WiFi scan for at least half an hour, it records an event and
 * announces the OFF state. Stopping the task releases the manager's full lock.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.ContextStore;
import com.ixnoria.context.core.CoreConfig;
import com.ixnoria.context.core.CoreInfo.ServiceState;

/**
 * Task implementation for periodic WiFi context updates.
 * 
 */
public class WifiContextTask extends PeriodicTask {

	private int scanCount = 0;
	private final int scanLimit = 30;

	private WifiContextManager wifiContext;

	public WifiContextTask(AcxCoreService coreService) {
		super(coreService, CoreConfig.wifiUpdateInterval);
		wifiContext = WifiContextManager.getInstance(coreService.context,
				coreService);
	}

	@Override
	public void run() {
		if (!shouldRun()) {
			return;
		}

		ServiceState gpsState = AcxCoreService.getGpsState();
		if (gpsState != ServiceState.OFF2) {

			LogFileWriter.logDebug(tag, "[wifi] (runnable) update WiFi context.");
			wifiContext.updateWifiContext(gpsState);
			scanCount++;
		} else {

			LogFileWriter.logDebug(tag, "[wifi] (runnable) gpsState is OFF2, do nothing.");
			// The OFF2 state resets the count of consecutive updates to zero.
			scanCount = 0;
		}

		// report a stale WiFi scan while in the stable WiFi state and turn the
		// state off.
		long current = System.currentTimeMillis();
		long timeSinceLastScan = current - wifiContext.getWifiTime();
		if (timeSinceLastScan >= CoreConfig.halfHourMs
				&& gpsState == ServiceState.STABLE_CWIFI) {
			ContextStore.addEvent(current,
					((ContextStore.ContextKeys) null).SWSD,
					"Stale WiFi Scan Detected");
			service.announceGpsState(ServiceState.OFF, false);
		}
	}

	@Override
	public void onStop() {
		wifiContext.releaseFullLock();
	}
}
