/*
 * Every 2 minutes (120,000 ms), starts a periodic-timer RawDataManager upload once enough time has
 * passed since the manager's last upload: more than 30 minutes when AppFlags.poiDetected is set,
 * more than 45 minutes otherwise.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.AppFlags;

/**
 * task implementation for raw data upload.
 * 
 */
public class RawDataUploadTask extends PeriodicTask {

	final static String TAG = RawDataUploadTask.class.getSimpleName();

	public RawDataUploadTask(AcxCoreService coreService) {
		super(coreService, 120000L);

	}

	@Override
	public void run() {

		// Captured before shouldRun() and the manager lookup, so elapsed time is measured from the
		// start of the tick.
		long nowInUtcMillis = System.currentTimeMillis();

		if (!shouldRun()) {
			return;
		}

		RawDataManager rawDataManager;

		// A closed manager throws IllegalStateException here, and the tick is abandoned because
		// there is no last upload time to compare against.
		try {
			rawDataManager = RawDataManager.getInstance();
		} catch (IllegalStateException e) {
			LogFileWriter.logWithThread(TAG,
					"[rawdata] WARNING, manager closed: " + e.getMessage());
			return;
		}

		long elapsedTimeInMillis = nowInUtcMillis
				- rawDataManager.getLastUploadTime();

		/*
		 * [upload specification]
		 * 
		 * Upload interval is 30 minutes when the flag is set (WIFI), otherwise
		 * 45 minutes (MOBILE).
		 */
		if (AppFlags.poiDetected.get()) {

			// The comparison is strictly greater: with the flag set, 31 minutes since the last
			// upload gives 1,860,000 > 1,800,000 and uploads, while exactly 30 minutes skips.
			if (elapsedTimeInMillis > 1800000L) {

				LogFileWriter.logDebug(TAG,
						"[rawdata] timer fired for upload: WIFI (ok).");

				try {
					RawDataManager.getInstance().upload(
							RawDataManager.CallerType.PERIODIC_TIMER, true, true,
							null);
				} catch (IllegalStateException e) {
					LogFileWriter.logDebug(TAG, "[rawdata] raw data manager not initalized.");
				}

			} else {

				LogFileWriter.logDebug(TAG,
						"[rawdata] timer fired for upload: WIFI (skip).");
			}

		} else {

			if (elapsedTimeInMillis > 2700000L) {
				LogFileWriter.logDebug(TAG,
						"[rawdata] timer fired for upload: MOBILE (ok).");

				try {

					RawDataManager.getInstance().upload(
							RawDataManager.CallerType.PERIODIC_TIMER, true, true,
							null);

				} catch (IllegalStateException e) {
					LogFileWriter.logDebug(TAG, "[rawdata] raw data manager not initalized.");
				}

			} else {
				LogFileWriter.logDebug(TAG,
						"[rawdata] timer fired for upload: MOBILE (skip).");
			}
		}
	}

}
