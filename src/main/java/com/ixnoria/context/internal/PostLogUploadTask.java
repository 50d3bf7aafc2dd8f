package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreConfig;

/**
 * task implementation for post log upload.
 * 
 */
public class PostLogUploadTask extends PeriodicTask {

	final static String TAG = PostLogUploadTask.class.getSimpleName();

	public PostLogUploadTask(AcxCoreService coreService) {
		// Runs once per CoreConfig.dayMs.
		super(coreService, CoreConfig.dayMs);
	}

	@Override
	public void run() {

		if (!shouldRun()) {
			return;
		}

		// This run only writes the same message at debug and error level. No upload is attempted
		// here.
		Log2.logDebug(TAG,
				"[postlog] run(): WiFi not connected, skip uploading.");
		Log2.logError(TAG,
				"[postlog] run(): WiFi not connected, skip uploading.");

	}

}
