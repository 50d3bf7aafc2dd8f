/*
 * Daily task (CoreConfig.dayMs) that, once shouldRun() allows it, writes the same skip message to
 * both the debug and error logs and does no other work.
 */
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
		super(coreService, CoreConfig.dayMs);
	}

	@Override
	public void run() {

		if (!shouldRun()) {
			return;
		}

		LogFileWriter.logDebug(TAG,
				"[postlog] run(): WiFi not connected, skip uploading.");
		LogFileWriter.logError(TAG,
				"[postlog] run(): WiFi not connected, skip uploading.");

	}

}
