/*
 * Uploads one log file as a multipart POST through the shared HTTP client and reports whether it
 * succeeded. The target path carries the account's uid as a query parameter, and the request uses
 * 60-second connect and read timeouts with caching off. Every outcome writes one result line with
 * an S or F flag, the file name, bytes sent and received, and elapsed time.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AccountManager;

import java.io.File;
import java.util.Locale;

/**
 * Uploads log files to the server.
 */
public final class LogUploader {
    static final String TAG = LogUploader.class.getSimpleName();

    /**
     * Private constructor.
     */
    private LogUploader() {
        // Throwing here also blocks creation through reflection, not just through ordinary calls.
        throw new IllegalStateException("Cannot instantiate this class.");
    }

    /**
     * Uploads a log file to the server.
     *
     * @param file The file to post. It cannot be null.
     * @return True on successfully uploading the log file to server; otherwise false.
     */
    public static boolean uploadLog(File file) {

        /* Validates the input. */
        Preconditions.requireNonNull(file, "file");

        /* Network transaction. */
        long postTimeInUtcMillis = System.currentTimeMillis();
        // This lookup and getInstance below sit outside the try, so an account failure or an
        // uninitialized connection manager reaches the caller instead of returning false.
        String ixnoriaUid = AccountManager.getInstance().getAccount().getIxnoriaUid();
        // For example, uid "u1" gives "/upload/log/?aloharUid=u1".
        String path = String.format("%s?aloharUid=%s", "/upload/log/", ixnoriaUid);
        HttpClient2 httpClient = HttpConnectionManager.getInstance().getHttpClient();
        String fileName = file.getName();

        try {
            // Both timeouts are 60000 ms (60 s).
            HttpRequest request = httpClient.post(path).body(file).readTimeout(
                    60000).connectTimeout(
                    60000).useCaches(false).multipart();
            HttpResponse2 response = HttpConnectionManager.getInstance().execute(request);
            // Measured from the timestamp taken before the account lookup, so the duration
            // includes request setup as well as the network time.
            long durationInMillis = System.currentTimeMillis() - postTimeInUtcMillis;
            LogFileWriter.logWithThread(TAG, "[postlog] post duration=" + durationInMillis + "ms.");
            if (response.isSuccessful()) {
                logUploadResult("S", fileName, response.getBytesSent(),
                        response.getBytesReceived(), durationInMillis);
                return true;
            } else {
                LogFileWriter.logDebug(TAG, "[postlog] failed. body=" + response.getBody());
                LogFileWriter.logDebug(TAG, "[postlog] failed. error=" + response.getErrorBody());
                logUploadResult("F", fileName, response.getBytesSent(),
                        response.getBytesReceived(), durationInMillis);
                return false;
            }
        } catch (RequestException exception) {
            LogFileWriter.logDebug(TAG, "[postlog] failed. exception=" + exception.getMessage());
            long durationInMillis = System.currentTimeMillis() - postTimeInUtcMillis;
            // Byte counts are 0 because no response is available on this path.
            logUploadResult("F", fileName, 0, 0, durationInMillis);
            return false;
        }
    }

    /**
     * Writes one line such as "PL,S,log1.txt,1200,80,350", where the fields are result, file,
     * bytes sent, bytes received and milliseconds.
     */
    private static void logUploadResult(String result, String fileName, int txBytes, int rxBytes,
            long durationInMillis) {

        /* Collect network statistics. */
        String eventMsg = String.format(Locale.US, "%s,%s,%d,%d,%d", result, fileName, txBytes,
                rxBytes, durationInMillis);
        LogFileWriter.logWithThread(TAG, String.format("[postlog] PL,%s", eventMsg));
    }
}
