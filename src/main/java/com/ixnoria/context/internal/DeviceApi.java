/*
 * Pushes an updated device record to the server with an asynchronous PUT and hands the server's
 * copy back as an AcxDevice. updateDevice checks its inputs, wraps the device JSON in a body and
 * lets RestClient.put send it. The anonymous ResponseCallback then unwraps the reply, so every
 * outcome after the checks reaches the caller through the same callback.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxDevice;
import com.ixnoria.context.api.model.internal.AcxErrors;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {

    /** Class tag for debug logging. */
    static final String TAG = DeviceApi.class.getSimpleName();

    public static void updateDevice(long userId, long deviceId, String token, AcxDevice device,
                                    final AcxServiceManager.AcxServerCallback<AcxDevice> callback) {
        // Validate inputs.
        try {
            Preconditions.requireNonNegative(userId, "userId");
            Preconditions.requireNonNegative(deviceId, "deviceId");
            Preconditions.requireNonNull(token, "token");
            Preconditions.requireNonNull(device, "device");
            Preconditions.requireNonNull(callback, "callback");
        } catch (IllegalArgumentException e) {
            // The callback may itself be the argument that failed, so the error is reported only
            // when there is a callback to receive it; either way nothing is sent.
            if (callback != null) {
                callback.onError(new AcxError.Builder(AcxError.AcxErrorType.UNKNOWN).message(e.getMessage()).build());
            }
            return;
        }

        // Body.
        JSONObject body = new JSONObject();
        try {
            // The device is nested under a "device" key, and onSuccess reads the reply back from
            // that same key.
            body.put("device", device.toJson());
        } catch (JSONException e) {
            callback.onError(AcxErrors.createJsonError(e.getMessage()));
            return;
        }

        // Path.
        String path = String.format(Locale.US, "/users/%d/devices/%d/", userId, deviceId);
        // Header.
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("Authorization", "TOKEN " + token);

        // Callback update device.
        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // RestClient turns an empty success body into an empty object, so a reply with no
                // content ends in the missing-key error below rather than a null device.
                JSONObject jObj = jsonResponse.optJSONObject("device");
                if (jObj != null) {
                    try {
                        AcxDevice updatedDevice = AcxDevice.fromJson(jObj);
                        callback.onSuccess(updatedDevice);
                    } catch (JSONException e) {
                        callback.onError(AcxErrors.createJsonError(e.getMessage()));
                    }
                } else {
                    callback.onError(AcxErrors.createMissingKeyError("device"));
                }
            }

            @Override
            public void onError(AcxError error) {
                callback.onError(error);
            }
        };

        LogFileWriter.logDebug(TAG, "[devices] body=" + body.toString());
        // The body is sent compressed; for userId 12 and deviceId 34 the path is
        // "/users/12/devices/34/".
        RestClient.put(path, headerParams, null, body, true, httpCallback);
    }
}
