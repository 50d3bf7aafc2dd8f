package com.ixnoria.context.internal;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsApi {

    /** Class tag for debug logging. */
    static final String TAG = AnalyticsApi.class.getSimpleName();

    /**
     * Post analytics metrics to the server. This call is blocking.
     *
     * @param appId App ID.
     * @param userId User ID.
     * @param deviceId Device ID.
     * @param token Auth token.
     * @param data Metrics data.
     */
    public static HttpResponse2 postAnalytics(int appId, long userId, long deviceId, String token, JSONArray data)
            throws JSONException, RequestException {
        // Runs synchronously through postSync, so it must not be called on a thread that cannot
        // block.
        LogFileWriter.logWithThread(TAG, "[restapi] POST analytics metrics.");

        // Validate inputs.
        Preconditions.requireNonNegative(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requireNonNull(data, "data");

        // Path.
        String path = String.format(Locale.US, "/apps/%d/users/%d/devices/%d/analytics-events/",
                appId, userId, deviceId);

        // Header.
        Map<String, Object> headerParams = new HashMap<String, Object>();
        // Auth is sent as a header here rather than through the connection manager's auth
        // parameters.
        headerParams.put("Authorization", "TOKEN " + token);

        // Body.
        try {
            // If no account is registered, still add temp device id to the event.
            addTempDeviceId(data);
        } catch (JSONException e) {
            // JSON error.
            LogFileWriter.logDebug(TAG, "[restapi] JSON error while adding temp device ID, skip adding.");
        }

        JSONObject bodyJsonObj = new JSONObject();
        // Events are wrapped as {"events": [...]} and sent compressed.
        bodyJsonObj.put("events", data);

        return RestClient.postSync(path, headerParams, null, bodyJsonObj, true);
    }

    /**
     * Add temp device ID.
     *
     * @param jArr Metric events.
     * @throws JSONException JSON exception.
     */
    private static void addTempDeviceId(final JSONArray jArr) throws JSONException {
        HttpConnectionManager connectionManager = HttpConnectionManager.getInstance();
        // Only when no account exists; otherwise events are sent unchanged.
        if (connectionManager.isAccountMissing()) {
            // If account does not exist, use temp device id.
            String tempDeviceId = connectionManager.getUid();
            LogFileWriter.logDebug(TAG, "[metrics] add temporary device ID : " + tempDeviceId);
            // Mutates the caller's array in place; every element must be a JSON object or
            // getJSONObject throws.
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject eventJObj = jArr.getJSONObject(i);
                JSONObject contentJObj = eventJObj.optJSONObject("content");
                // Events without a "content" object get a new one holding only tempDeviceId; an
                // existing one keeps its fields.
                if (contentJObj == null) {
                    contentJObj = new JSONObject();
                    contentJObj.put("tempDeviceId", tempDeviceId);
                    eventJObj.put("content", contentJObj);
                } else {
                    contentJObj.put("tempDeviceId", tempDeviceId);
                }
            }
        } else {
            LogFileWriter.logDebug(TAG, "[metrics] does not need temporary device ID.");
        }
    }
}
