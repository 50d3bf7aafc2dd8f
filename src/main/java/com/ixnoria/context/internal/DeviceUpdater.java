/*
 * Sends the device's details to the server for one lifecycle event and logs the result. setContext
 * must be called first; until then, updateDevice logs and returns without sending a request.
 */
package com.ixnoria.context.internal;

import android.content.Context;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxDevice;

import java.util.Locale;

public class DeviceUpdater {
    static final String TAG = DeviceUpdater.class.getSimpleName();

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public enum LifeCycleEvent {
        SIGN_IN, SIGN_OUT, CREATE_USER, START_MONITORING, STOP_MONITORING, DEVICE_SYNC;

        /**
         * Lower-cases the constant name, e.g. SIGN_IN gives "sign_in" and DEVICE_SYNC gives
         * "device_sync".
         */
        public String toActionName() {
            return name().toLowerCase(Locale.US);
        }
    }

    public static void updateDevice(long userId, long deviceId, String token, LifeCycleEvent lifeCycle) {
        if (appContext == null) {
            LogFileWriter.logDebug(TAG, "[devices] update abort, not initialized.");
            return;
        }

        // The payload is built from the stored application context and the lifecycle event; the
        // ids and token go to DeviceApi separately.
        AcxDevice acxDevice = AcxDevice.create(appContext, lifeCycle);

        // Both outcomes are only logged; nothing is retried or reported to the caller of
        // updateDevice.
        AcxServiceManager.AcxServerCallback<AcxDevice> callback = new AcxServiceManager.AcxServerCallback<AcxDevice>() {
            @Override public void onSuccess(AcxDevice response) {
                LogFileWriter.logWithThread(TAG, "[devices] update success: " + response.toString());
            }

            @Override
            public void onError(AcxError error) {
                LogFileWriter.logWithThread(TAG, "[devices] update error: " + error.getMessage());
            }
        };

        DeviceApi.updateDevice(userId, deviceId, token, acxDevice, callback);
    }
}
