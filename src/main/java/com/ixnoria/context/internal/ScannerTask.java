/*
 * On each task interval, while CoreConfig.cellScanEnabled is on, refreshes cell information
 * through the CellInfoManager singleton, and stops its listening when the task stops.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreConfig;

public class ScannerTask extends PeriodicTask {

	private AcxCoreService service2;
	private CellInfoManager manager;

	public ScannerTask(AcxCoreService coreService) {
		super(coreService, CoreConfig.taskInterval);
		service2 = coreService;

		// Fetched in the constructor so that onStop() has a manager to stop even if run() never
		// refreshed.
		manager = CellInfoManager.getInstance(service2);

		LogFileWriter.logDebug(tag, "alarm task: " + tag + " init");

	}

	@Override
	public void run() {
		if (shouldRun()) {
			if (CoreConfig.cellScanEnabled) {
				LogFileWriter.logDebug(tag, "alarm task: " + tag + " started");
				manager = CellInfoManager.getInstance(service2);
				manager.refresh();
			}
		}

	}

	@Override
	public void onStop() {
		manager.stopListening();
	}

}
