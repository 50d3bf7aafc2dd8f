/*
 * Posts a batch of raw-data rows as one compressed JSON body and sorts the outcome into five
 * kinds: payload build failure, unsuccessful HTTP response, empty or malformed body, a body whose
 * status is not "ok", or success. A RequestException is a sixth path, and its code comes from the
 * exception. Every path logs, calls recordEvent, which writes to ContextStore and, when
 * EventManager is initialized, records an analytics event, and sets lastErrorCode. lastErrorCode
 * keeps the server's error_code only when the body parses but its status is not ok; every other
 * path resets it to 0. sendRawData returns true only when the body parses and its status equals
 * "ok" ignoring case.
 */
package com.ixnoria.context.internal;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixnoria.context.core.ContextStore;

/**
 * Posts raw data JSON to server and parse the response.
 */
public final class RawDataUploader {
    static final String TAG = RawDataUploader.class.getSimpleName();
    /**
     * Static, so it describes only the most recent sendRawData call in the process.
     */
    private static int lastErrorCode = 0;

    /**
     * Sends raw data to server.
     *
     * @param rawDataJsonArray The content to send.
     * @param dbJsonErrorCount database json parse error
     * @param isBackendTriggered whether the upload is triggered by the backend
     * @param networkType wifi or cell network
     * @param callerType who triggers this raw data upload.
     * @return True on successful data posting.
     */
    public static boolean sendRawData(JSONArray rawDataJsonArray, int dbJsonErrorCount, boolean isBackendTriggered, String networkType, RawDataManager.CallerType callerType) {

        // getAccountId gives -1 when no account exists, and that value then goes into both the
        // path and the payload.
        long deviceId = HttpConnectionManager.getInstance().getAccountId();
        long postTimeInUtcMillis = System.currentTimeMillis();
        // Integer division drops the milliseconds: 12345678 ms becomes 12345 s.
        long postTimeInUtcSeconds = postTimeInUtcMillis / 1000;
        int rawDataRowCount = rawDataJsonArray.length();
        // For example, device 42 and 10 rows give "/raw/save/secure2/42/10/".
        String path = String.format(Locale.US, "%s%d/%d/", "/raw/save/secure2/", deviceId,
                rawDataRowCount);

        LogFileWriter.logWithThread(TAG, String.format(
                "[rawdata] send(): URL=%s #row=%d", path, rawDataRowCount));

        JSONObject jObj;
        try {
            // A JSONException from putAuthParams takes the same branch, but an account failure
            // inside getAppId is not caught here.
            jObj = buildPayload(deviceId, postTimeInUtcSeconds, rawDataJsonArray, dbJsonErrorCount, isBackendTriggered);
            HttpConnectionManager.getInstance().putAuthParams(jObj);
        } catch (JSONException e) {
            LogFileWriter.logDebug(
                    TAG, "[rawdata] JSON error while packaging content:" + e.getMessage());

            lastErrorCode = 0;

            /* Record analytics. */
            recordEvent(postTimeInUtcSeconds, 0L, networkType, ResultCode.JSON_ERROR.getCode(), 0, 0,
                    rawDataRowCount, rawDataJsonArray.toString().getBytes().length, 0, callerType.getDescription(), isBackendTriggered);

            return false;
        }

        /* Network transaction. */
        HttpClient2 httpClient = HttpConnectionManager.getInstance().getHttpClient();
        try {
            // The body is compressed before sending, which is why the recorded events report both
            // the content length and the compressed length.
            HttpRequest request = httpClient.post(path).body(jObj).compress().readTimeout(
                    60000).connectTimeout(
                    60000).useCaches(false);
            HttpResponse2 response = HttpConnectionManager.getInstance().execute(request);
            long durationInMillis = System.currentTimeMillis() - postTimeInUtcMillis;

            if (response.isSuccessful()) {
                final JSONObject responseJObj = parseResponse(response.getBody());
                // An empty or malformed body counts as invalid even when the HTTP response
                // succeeded.
                if (responseJObj == null) {
                    LogFileWriter.logDebug(TAG, "[rawdata] server returned invalid response.");

                    lastErrorCode = 0;

                    /* Record analytics. */
                    recordEvent(postTimeInUtcSeconds, durationInMillis, networkType,
                            ResultCode.SERVER_RESPONSE_INVALID.getCode(), response.getBytesSent(),
                            response.getBytesReceived(), rawDataRowCount,
                            response.getContentLength(), response.getCompressedLength(), callerType.getDescription(), isBackendTriggered);

                    return false;
                } else {
                    if (isResponseOk(responseJObj)) {
                        LogFileWriter.logWithThread(TAG, "[rawdata] successful post.");

                        lastErrorCode = 0;

                        /* Record analytics. */
                        recordEvent(postTimeInUtcSeconds, durationInMillis, networkType, ResultCode.OK
                                .getCode(), response.getBytesSent(),
                                response.getBytesReceived(), rawDataRowCount,
                                response.getContentLength(), response.getCompressedLength(), callerType.getDescription(), isBackendTriggered);

                        return true;
                    } else {
                        LogFileWriter.logDebug(TAG, "[rawdata] server responded with error code.");

                        // optInt gives -1 when error_code is missing or not numeric.
                        lastErrorCode = responseJObj.optInt("error_code", -1);

                        /* Record analytics. */
                        recordEvent(postTimeInUtcSeconds, durationInMillis, networkType, ResultCode.SERVER_RESPONDED_ERROR
                                .getCode(), response.getBytesSent(),
                                response.getBytesReceived(), rawDataRowCount,
                                response.getContentLength(), response.getCompressedLength(), callerType.getDescription(), isBackendTriggered);

                        return false;
                    }
                }
            } else {
                LogFileWriter.logDebug(TAG, "[rawdata] server responded error.");

                lastErrorCode = 0;

                /* Record analytics. */
                recordEvent(postTimeInUtcSeconds, durationInMillis, networkType, ResultCode.SERVER_RESPONDED_ERROR
                        .getCode(), response.getBytesSent(),
                        response.getBytesReceived(), rawDataRowCount,
                        response.getContentLength(), response.getCompressedLength(), callerType.getDescription(), isBackendTriggered);

                return false;
            }
        } catch (RequestException e) {
            LogFileWriter.logDebug(TAG, "[rawdata] ALHttpException:" + e.getMessage());

            lastErrorCode = 0;

            /* Record analytics. */
            String failure = e.getType().getCode();
            long durationInMillis = System.currentTimeMillis() - postTimeInUtcMillis;
            HttpResponse2 response = e.getResponse();
            // The exception may carry no response, and then every byte count is recorded as 0.
            int txBytes = (response != null) ? response.getBytesSent() : 0;
            int rxBytes = (response != null) ? response.getBytesReceived() : 0;
            int contentBytes = (response != null) ? response.getContentLength() : 0;
            int compressBytes = (response != null) ? response.getCompressedLength() : 0;

            recordEvent(postTimeInUtcSeconds, durationInMillis, networkType, failure,
                    txBytes, rxBytes, rawDataRowCount, contentBytes, compressBytes, callerType.getDescription(), isBackendTriggered);

            return false;
        }
    }

    /**
     * Gets the last request error code.
     *
     * @return The error code of the last request.
     */
    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Returns null for null, empty or malformed text; the caller treats any null as an invalid
     * response.
     */
    private static JSONObject parseResponse(String response) {

        JSONObject responseJObj = null;
        if (response == null || response.isEmpty()) {
            LogFileWriter.logWithThread(TAG, "[rawdata] server failure, failure, response empty.");
            responseJObj = null;
        } else {
            try {
                responseJObj = new JSONObject(response);
            } catch (JSONException e) {
                LogFileWriter.logWithThread(TAG,
                        "[rawdata] server failure, response JSON failure.");
                responseJObj = null;
            }
        }
        return responseJObj;
    }

    /**
     * Checks if the server reply OK.
     */
    private static boolean isResponseOk(JSONObject jObj) {
        // A missing status defaults to "error", so only a present "ok" in any case counts as
        // success.
        String status = jObj.optString("status", "error");
        if (status.equalsIgnoreCase("ok")) {
            return true;
        } else {
            LogFileWriter.logWithThread(TAG, "[rawdata] server failure, response with failure.");
            return false;
        }
    }

    /**
     * Packages rawData JSON content.
     *
     * @param isBackendTriggered true if the upload is triggered by the backend
     */
    private static JSONObject buildPayload(long deviceId, long postTimeInUtcSeconds,
            JSONArray rawDataJsonArray, int dbJsonErrorCount, boolean isBackendTriggered)
            throws JSONException {

        JSONObject jObj = new JSONObject();
        jObj.put("deviceId", deviceId);
        jObj.put("data", rawDataJsonArray);
        jObj.put("postTime", postTimeInUtcSeconds);

        // Both fields are optional: realTime appears only for backend-triggered uploads and
        // errorCount only when it is above 0, so a normal upload sends just deviceId, data and
        // postTime.
        if(isBackendTriggered){
            jObj.put("realTime", 1);
        }
        if(dbJsonErrorCount > 0){
            jObj.put("errorCount", dbJsonErrorCount);
        }

        return jObj;
    }

    /**
     * Builds one CSV record in the order duration, network, result, bytes sent, rows, content
     * bytes, compressed bytes, caller, T or F. The record is logged with the post time and stored
     * under ContextKeys.PR.
     */
    private static void recordEvent(long postTimeInUtcSeconds, long durationInMillis, String networkType, String result, int txBytes, int rxBytes, int countRows, int beforeDataBytes, int afterDataBytes, String caller, boolean isBackendTriggered) {
        /* Collect network statistics. */
        String eventMsg = String.format(Locale.US, "%d,%s,%s,%d,%d,%d,%d,%s,%s", durationInMillis, networkType, result, txBytes, countRows, beforeDataBytes, afterDataBytes, caller, (isBackendTriggered) ? "T" : "F");
        LogFileWriter.logWithThread(TAG, String.format("[rawdata] PR,%d,%s", postTimeInUtcSeconds,
                eventMsg));
        ContextStore.addEvent(postTimeInUtcSeconds, ContextStore.ContextKeys.PR, eventMsg);

        /* Collect network statistics for analytics. */
        if (EventManager.isInitialized()) {
            try {
                JSONObject content = new JSONObject();
                content.put("network", networkType);
                content.put("result", result);
                content.put("count", String.valueOf(countRows));
                content.put("content_bytes", String.valueOf(beforeDataBytes));
                content.put("sent_bytes", String.valueOf(txBytes));
                content.put("duration_in_ms", String.valueOf(durationInMillis));
                content.put("initiator", caller);
                content.put("backend", String.valueOf(isBackendTriggered));

                UploadRawDataEvent event = UploadRawDataEvent.create(content);
                EventManager.getInstance().recordEvent(event);
            } catch (JSONException e) {
                /* Skip analytics. */
                LogFileWriter.logDebug(TAG, "[rawdata] packaging JSON for analytics failed.");
            }
        }
    }

    /**
     * Maps each outcome to the short code used in the event records; a RequestException uses its
     * own type code instead.
     */
    private enum ResultCode {
        OK("s_ok"),
        SERVER_RESPONDED_ERROR("f_sre"),
        SERVER_RESPONSE_INVALID("f_sri"),
        JSON_ERROR("f_cjs");

        private final String code;

        ResultCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }
}
