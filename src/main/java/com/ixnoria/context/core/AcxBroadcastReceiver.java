/*
 * Handles two kinds of broadcast. The system boot-completed action restarts the core service
 * manager when the saved auto-start preference allows it. Action-less intents carrying an
 * alarm-type extra trigger the repeating raw data upload. Intents with any other action, or
 * without the upload alarm type, are only logged.
 */
package com.ixnoria.context.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.RawDataManager;

public class AcxBroadcastReceiver extends BroadcastReceiver {
    static String TAG = AcxBroadcastReceiver.class.getSimpleName();
    private static AcxCoreService coreService = null;

    public static void setCoreService(AcxCoreService service) {
        coreService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogFileWriter.logDebug(TAG, "action: " + action);

        if (action != null) {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                restoreOnBoot(context);
            }
        } else {
            // Alarm intents carry no action. Only the "rawdata_upload" type is handled, and a
            // missing extra is ignored.
            final String alarmType = intent.getStringExtra("com.ixnoria.sdk.extra.alarm_type");
            if (alarmType != null && alarmType.equals("rawdata_upload")) {
                LogFileWriter.logWithThread(TAG, "[rawdata][arrival] raw data repeating upload alarm fired.");
                try {
                    RawDataManager.getInstance().runRepeatingUpload();
                } catch (IllegalStateException e) {
                    LogFileWriter.logDebug(TAG, "[rawdata][arrival] alarm fired but raw data manager is not ready.");
                }
            }
        }
    }

    private void restoreOnBoot(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to true when never stored, so a fresh install restarts after boot.
        // CoreServiceManager.saveOnState writes this key.
        boolean autoBootEnabled = prefs.getBoolean("PREF_AUTO_REBOOT_ON", true);
        LogFileWriter.logDebug(TAG, "######autoBootEnabled=" + autoBootEnabled);
        if (autoBootEnabled) {
            CoreServiceManager.initializeIfNeeded(context);
        }
    }

}
