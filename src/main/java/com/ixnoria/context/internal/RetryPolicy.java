/*
 * Decides whether HttpClient2.send tries a request again and how long it sleeps first. The send
 * loop asks isRetryableResponse after each response and isRetryableException after each failure,
 * then calls waitBeforeRetry with the zero-based attempt index. DEFAULT is used when the client
 * has no policy of its own.
 */
package com.ixnoria.context.internal;

import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class RetryPolicy {

    static final RetryPolicy DEFAULT = new RetryPolicy();

    /**
     * Default retry wait times, in second, starting from 1s and increasing to 120s.
     */
    protected static final int[] RETRY_DELAYS = {1, 2, 4, 7, 12, 20, 30, 60, 120};

    public boolean isRetryableResponse(HttpResponse2 response) {
        // 503 Service Unavailable, 504 Gateway Timeout, 52x Edge Errors
        int statusCode = response.getStatusCode();
        // Every code from 520 up counts, so 599 is retried while 500 and 502 are not.
        return (statusCode == 503) || (statusCode == 504) || (statusCode >= 520);
    }

    public boolean isRetryableException(RequestException requestException) {
        Throwable e = requestException.getCause();
        if (e != null) {
            if (e instanceof SSLException) {
                SSLException sslException = (SSLException) e;
                // Only SSL failures whose text mentions a connection reset are retried.
                return sslException.toString().toLowerCase(Locale.US).contains("connection reset by peer");
            }

            if (e instanceof SocketTimeoutException) {
                return true;
            }
        }

        return false;
    }

    public void waitBeforeRetry(int retryNum) throws RequestException {
        // The index is capped at the last entry: attempt 0 waits 1 s, attempt 12 uses index 8 and
        // waits 120 s.
        long waitMillis = RETRY_DELAYS[Math.min(retryNum, RETRY_DELAYS.length - 1)] * 1_000L;

        try {
            Thread.sleep(waitMillis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before throwing so callers can still see it.
            Thread.currentThread().interrupt();
            throw new RequestException(e, RequestException.ErrorType.WAIT_INTERRUPT, null);
        }
    }
}
