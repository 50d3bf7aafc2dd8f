package com.ixnoria.context.internal;

import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxDomain;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle REST API calls.
 * Requests are built here and executed through {@link HttpConnectionManager};
 * responses are delivered as JSON or as an {@link AcxError}.
 */
public final class RestClient {

    /** Class tag for debug logging. */
    static final String TAG = RestClient.class.getSimpleName();

    /**
     * Listener to receive API call response.
     */
    public interface ResponseCallback {
        /**
         * Method called when the API call is responded from server.
         * This method provides response body in JSON.
         *
         * @param jsonResponse JSON body.
         */
        void onSuccess(JSONObject jsonResponse);

        /**
         * Method called when the API call encountered an error.
         *
         * @param error {@link AcxError} indicating the error details.
         */
        void onError(AcxError error);
    }

    /**
     * Call RESTful GET through the connection manager's HTTP client, adding its auth parameters.
     *
     * @param uriOrPath URI or path for this GET request.
     * @param queryParams Mapping between query parameter key and value.
     * @param listener Listener to receive the result.
     */
    public static void getQuery(final String uriOrPath, final Map<String, Object> queryParams,
                                final ResponseCallback listener) {
        Preconditions.requireNonNull(uriOrPath, "uriOrPath");
        Preconditions.requireNonNull(queryParams, "queryParams");
        Preconditions.requireNonNull(listener, "listener");

        // Uses the connection manager's shared client instead of createClient(), so the request
        // carries whatever base URI and settings that client already has.
        HttpClient2 httpClient = HttpConnectionManager.getInstance().getHttpClient();
        // Read and connect timeouts are both in milliseconds: 60 * 1000 = 60000 ms, one minute
        // each.
        HttpRequest request = httpClient.get(uriOrPath).readTimeout(60 * 1000).connectTimeout(60 * 1000);
        // Auth parameters go on before the caller's query parameters, so a caller key with the
        // same name is applied after them.
        HttpConnectionManager.getInstance().addAuthParams(request);
        // queryParams was checked non-null above, so an empty map is the only way to send no query
        // parameters.
        request.params(queryParams); // add query parameters

        HttpConnectionManager.getInstance().send(request, createCallback(listener));
    }

    /**
     * Builds a fresh client per request, based on the V1 URL of the manager's current domain, so a
     * domain change applies to the next call.
     */
    private static HttpClient2 createClient() {
        AcxDomain serviceDomain = HttpConnectionManager.getInstance().getDomain();
        String uri = serviceDomain.getV1Url();
        HttpClient2 httpClient = HttpClient2.create();
        httpClient.setBaseUri(uri);
        return httpClient;
    }

    /**
     * Call RESTful GET.
     *
     * @param uriOrPath URI or path for this GET request.
     * @param headerParams Mapping between header key and value.
     * @param queryParams Mapping between query parameter key and value.
     * @param callback Callback to receive the result.
     */
    public static void get(final String uriOrPath, final Map<String, Object> headerParams, final Map<String, Object> queryParams,
                           final ResponseCallback callback) {
        // Logged before validation, so a null URI still appears in the log as "uri=null".
        LogFileWriter.logWithThread(TAG, "[restapi] GET uri=" + uriOrPath);
        Preconditions.requireNonNull(uriOrPath, "uriOrPath");
        Preconditions.requireNonNull(callback, "callback");

        // This variant adds no auth parameters; callers supply any Authorization header themselves
        // in headerParams.
        HttpClient2 httpClient = createClient();
        HttpRequest request = httpClient.get(uriOrPath).readTimeout(60 * 1000).connectTimeout(60 * 1000);
        // Header and query maps are optional here; null skips them, unlike getQuery where
        // queryParams is required.
        if (headerParams != null) {
            request.headers(headerParams); // add header parameters
        }
        if (queryParams != null) {
            request.params(queryParams); // add query parameters
        }

        HttpConnectionManager.getInstance().send(request, createCallback(callback));
    }

    /**
     * Call RESTful POST through the connection manager's HTTP client, adding its auth parameters.
     * {@code uriOrPath} must be set.
     *
     * @param uriOrPath URI or path for this POST request.
     * @param queryParams Mapping between query parameter key and value.
     * @param uploadBody Content for this request.
     * @param listener Listener to receive the result.
     */
    public static void postQuery(final String uriOrPath, final Map<String, Object> queryParams,
                               final Object uploadBody, final ResponseCallback listener) {
        Preconditions.requireNonNull(uriOrPath, "uriOrPath");
        Preconditions.requireNonNull(queryParams, "queryParams");
        Preconditions.requireNonNull(listener, "listener");

        // Same shared-client and auth path as getQuery, but with a POST and an optional body.
        HttpClient2 httpClient = HttpConnectionManager.getInstance().getHttpClient();
        HttpRequest request = httpClient.post(uriOrPath).readTimeout(60 * 1000).connectTimeout(60 * 1000);
        HttpConnectionManager.getInstance().addAuthParams(request);
        request.params(queryParams); // add query parameters
        // A null body sends the POST without content rather than failing.
        if (uploadBody != null) {
            request.body(uploadBody); // add upload body
        }

        HttpConnectionManager.getInstance().send(request, createCallback(listener));
    }

    /**
     * Call RESTful POST.
     *
     * @param uriOrPath URI or path for this POST request.
     * @param headerParams Mapping between header key and value.
     * @param queryParams Mapping between query parameter key and value.
     * @param uploadBody Content for this request.
     * @param listener Listener to receive the result.
     */
    public static void post(final String uriOrPath, final Map<String, Object> headerParams, final Map<String, Object> queryParams,
                            final Object uploadBody, final ResponseCallback listener) {
        LogFileWriter.logWithThread(TAG, "[restapi] POST uri=" + uriOrPath);
        Preconditions.requireNonNull(uriOrPath, "uriOrPath");
        Preconditions.requireNonNull(listener, "listener");

        HttpClient2 httpClient = createClient();
        HttpRequest request = httpClient.post(uriOrPath).readTimeout(60 * 1000).connectTimeout(60 * 1000);
        if (headerParams != null) {
            request.headers(headerParams); // add header parameters
        }
        if (queryParams != null) {
            request.params(queryParams); // add query parameters
        }
        if (uploadBody != null) {
            request.body(uploadBody); // add upload body
        }

        HttpConnectionManager.getInstance().send(request, createCallback(listener));
    }


    /**
     * Synchronous call of RESTful POST.
     *
     * @param uriOrPath URI or path for this POST request.
     * @param headerParams Mapping between header key and value.
     * @param queryParams Mapping between query parameter key and value.
     * @param uploadBody Content for this request.
     * @param isRequestCompressed Whether the request body should be compressed or not.
     * @return HttpResponse2.
     */
    public static HttpResponse2 postSync(final String uriOrPath, final Map<String, Object> headerParams, final Map<String, Object> queryParams,
                            final Object uploadBody, boolean isRequestCompressed)
            throws RequestException {
        LogFileWriter.logWithThread(TAG, "[restapi] POST uri=" + uriOrPath);
        Preconditions.requireNonNull(uriOrPath, "uriOrPath");

        // Blocks the calling thread until the response arrives or the one-minute timeouts expire.
        HttpClient2 httpClient = createClient();
        HttpRequest request = httpClient.post(uriOrPath).readTimeout(60 * 1000).connectTimeout(60 * 1000);
        if (headerParams != null) {
            request.headers(headerParams); // add header parameters
        }
        if (queryParams != null) {
            request.params(queryParams); // add query parameters
        }
        if (uploadBody != null) {
            request.body(uploadBody); // add upload body
        }
        // Compression is only set on request; the asynchronous post never compresses.
        if (isRequestCompressed) {
            request.compress();
        }

        // Returns the raw response without success checking or JSON parsing; HTTP failures surface
        // as RequestException.
        return HttpConnectionManager.getInstance().execute(request);
    }

    /**
     * Call RESTful PUT.
     *
     * @param uriOrPath URI or path for this PUT request.
     * @param headerParams Mapping between header key and value.
     * @param queryParams Mapping between query parameter key and value.
     * @param uploadBody Content for this request.
     * @param isRequestCompressed Whether the request body should be compressed or not.
     * @param callback Callback to receive the result.
     */
    public static void put(final String uriOrPath, final Map<String, Object> headerParams, final Map<String, Object> queryParams,
                           final Object uploadBody, boolean isRequestCompressed, final ResponseCallback callback) {
        LogFileWriter.logWithThread(TAG, "[restapi] PUT uri=" + uriOrPath);
        Preconditions.requireNonNull(uriOrPath, "uriOrPath");
        Preconditions.requireNonNull(callback, "callback");

        // Unlike post, PUT can compress its body, controlled by isRequestCompressed.
        HttpClient2 httpClient = createClient();
        HttpRequest request = httpClient.put(uriOrPath).readTimeout(60 * 1000).connectTimeout(60 * 1000);
        if (headerParams != null) {
            request.headers(headerParams); // add header parameters
        }
        if (queryParams != null) {
            request.params(queryParams); // add query parameters
        }
        if (uploadBody != null) {
            request.body(uploadBody); // add upload body
        }
        if (isRequestCompressed) {
            request.compress();
        }

        HttpConnectionManager.getInstance().send(request, createCallback(callback));
    }

    /**
     * Call RESTful DELETE.
     *
     * @param uriOrPath URI or path for this DELETE request.
     * @param headerParams Mapping between header key and value.
     * @param queryParams Mapping between query parameter key and value.
     * @param listener Listener to receive the result.
     */
    public static void delete(final String uriOrPath, final Map<String, Object> headerParams, final Map<String, Object> queryParams,
                              final ResponseCallback listener) {
        Preconditions.requireNonNull(uriOrPath, "uriOrPath");
        Preconditions.requireNonNull(listener, "listener");

        // DELETE takes no body; only headers and query parameters are attached.
        HttpClient2 httpClient = createClient();
        HttpRequest request = httpClient.delete(uriOrPath).readTimeout(60 * 1000).connectTimeout(60 * 1000);
        if (headerParams != null) {
            request.headers(headerParams); // add header parameters
        }
        if (queryParams != null) {
            request.params(queryParams); // add query parameters
        }

        HttpConnectionManager.getInstance().send(request, createCallback(listener));
    }

    /**
     * Create an {@link HttpConnectionManager.HttpCallback} out of a {@link ResponseCallback}.
     *
     * @param listener A RestClient callback.
     * @return An HttpCallback instance.
     */
    private static HttpConnectionManager.HttpCallback createCallback(final ResponseCallback listener) {
        // Adapts the manager's HTTP callback so every caller gets either parsed JSON or an
        // AcxError, never a raw response.
        return new HttpConnectionManager.HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                try {
                    if (response.isSuccessful()) {
                        // Server returned success.
                        String body = response.getBody();
                        // A successful response with a null or empty body becomes an empty
                        // JSONObject, so onSuccess never receives null.
                        if (body != null && !body.isEmpty()) {
                            // A body that is not a JSON object throws JSONException here and is
                            // reported through onError as JSON_EXCEPTION.
                            listener.onSuccess(new JSONObject(body)); // JSON body.
                        } else {
                            listener.onSuccess(new JSONObject()); // Empty JSON.
                        }
                    } else {
                        // Server returned an error.
                        String body = response.getErrorBody();
                        if (body != null) {
                            LogFileWriter.logDebug(TAG, "[restapi] error: " + body);
                        }
                        AcxError errorStatus =
                                new AcxError.Builder(AcxError.AcxErrorType.HTTP_EXCEPTION)
                                        .message("Server returned error.").build();
                        listener.onError(errorStatus);
                    }
                } catch (JSONException e) {
                    AcxError errorStatus =
                            new AcxError.Builder(AcxError.AcxErrorType.JSON_EXCEPTION)
                                    .message("Parsing response body failed : " + e.getMessage())
                                    .build();
                    listener.onError(errorStatus);
                }
            }

            @Override
            public void onError(RequestException exception) {
                // Transport failures map to the same HTTP_EXCEPTION type as server error statuses,
                // differing only in message.
                AcxError errorStatus = new AcxError.Builder(AcxError.AcxErrorType.HTTP_EXCEPTION)
                        .message(exception.getMessage()).build();
                listener.onError(errorStatus);
            }
        };
    }

}
