package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.CoreConfig;

public class SettingsCheckTask extends PeriodicTask {

	final static String TAG = SystemSettings.class.getSimpleName();

	public SettingsCheckTask(AcxCoreService coreService) {
		// Shares the purge interval, so the checks run once a day.
		super(coreService, CoreConfig.purgeMs);
	}

	@Override
	public void run() {

		// only check timer if it is time
		if (!shouldRun()) {
			return;
		}

		LogFileWriter.logDebug(tag, "[intent] time to check settings (location, wifi).");

		// check required location settings (network provider)
		if (!SystemSettings.isNetworkProviderEnabled(service.context)) {

			LogFileWriter.logWithThread(TAG,
					"[intent] required location settings NOT enabled.");

			// Sent on every throttled run while the setting stays off, not only when it changes.
			IntentBroadcaster.getInstance().sendSystemSettingsCheck();

		} else {
			LogFileWriter.logWithThread(TAG,
					"[intent] required location settings are enabled.");
		}

		// check recommended WiFi setting
		if (!SystemSettings.isWifiSettingEnabled(service.context)) {

			LogFileWriter.logWithThread(TAG,
					"[intent] required wifi settings NOT enabled.");

			// WiFi is only recommended, so a separate broadcast is used for it.
			IntentBroadcaster.getInstance().sendRecommendedSettingsCheck();

		} else {
			LogFileWriter.logWithThread(TAG,
					"[intent] required wifi settings are enabled.");
		}

	}

}
