/*
 * Every 10 minutes (600,000 ms), asks the RawDataManager singleton to resize its location cache.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;

/**
 * task implementation used to flush cached location data into rawdata.
 * 
 */
public class RawDataFlushTask extends PeriodicTask {

	public RawDataFlushTask(AcxCoreService coreService) {
		super(coreService, 600000L);
	}

	@Override
	public void run() {
		if (!shouldRun())
			return;

		// Both getInstance() and resizeLocationCache() run inside the try, so an
		// IllegalStateException from either one ends the tick with a logged warning instead of
		// propagating.
		try {
			RawDataManager rawDataManager = RawDataManager.getInstance();
			rawDataManager.resizeLocationCache();

			/*
			 * internal debug
			 */
			LogFileWriter.logDebug(tag, "alarm task: " + tag + " started");
		} catch (IllegalStateException e) {
			LogFileWriter.logDebug(tag, "[rawdata] WARNING, manager closed : "
					+ e.getMessage());
		}
	}

}
