package com.ixnoria.context.internal;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.ixnoria.context.core.ContextStore;

/*
 * Main class for making HTTP requests to a target URL using HttpURLConnection.
 *
 * Provides methods for making requests and getting the responses.
 */
public class HttpClient2 {
  final static String TAG = HttpClient2.class.getSimpleName();

  final static byte[] EMPTY_BYTES = new byte[0];
    final static Class BYTE_ARRAY_CLASS = EMPTY_BYTES.getClass();

    Boolean followRedirects;
    String baseUri;
    RetryPolicy retryPolicy;
    Map<String, Object> headers;
    HostnameVerifier hostnameVerifier;
    SSLSocketFactory sslSocketFactory;

    static String defaultBaseUri;
    /**
     * Shared by every client and changed by each constructor call; insertion order is kept for
     * sending.
     */
    final static Map<String, Object> defaultHeaders = new LinkedHashMap<>();
    static Integer defaultConnectTimeout = 10_000; // 10 seconds
    static Integer defaultReadTimeout = 180_000; // 3 minutes
    /**
     * -1 is passed to HttpUtils.encodeBody as the body size limit.
     */
    static int maxBodyBytes = -1;

    private HttpClient2() {
        // Writes the static default map, so this header applies to every client, not just this
        // one.
        setDefaultHeader("User-Agent", "com.ixnoria.sdk/1.0");
    }

    /**
     * Create a new instance of this class with default request headers.
     *
     * @return a new HttpClient with default configuration values.
     */
    public static HttpClient2 create() {
        return new HttpClient2();
    }

    /**
     * Set a default header for each new HttpClient
     *
     * @param name the header name.
     * @param value an Object whose toString() value is used as the header value. If the Object value is null, the
     * default header is removed.
     */
    public static void setDefaultHeader(String name, Object value) {
        if (value != null) {
            defaultHeaders.put(name, value);
        } else {
            defaultHeaders.remove(name);
        }
    }

    /**
     * Sets a base URI for each HTTP request. When set, this URI is prepended to the pathOrUri argument for each
     * HttpRequest initiated with HttpClient2.get, HttpClient2.post, etc.
     */
    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * Gets the base URI for each HTTP request.
     */
    public String getBaseUri() {
        return baseUri;
    }

    /**
     * initiate a HTTP get request
     *
     * @param pathOrUri path relative to the base URI, or an absolute URI
     * @return the new request
     */
    public HttpRequest get(String pathOrUri) {
        Preconditions.requireNonNull(pathOrUri, "pathOrUri");
        String statKey = ContextStore.ContextKeys.HTTP_GET;
        long timestamp = System.currentTimeMillis();
        // Only GET and POST are recorded in ContextStore; PUT and DELETE are not.
        ContextStore.addEvent(timestamp, statKey, pathOrUri);
        return new HttpRequest(this, HttpRequest.HttpMethod.GET, resolveUri(pathOrUri));
    }

    /**
     * initiate a HTTP post request
     *
     * @param pathOrUri path relative to the base URI, or an absolute URI
     * @return the new request
     */
    public HttpRequest post(String pathOrUri) {
        Preconditions.requireNonNull(pathOrUri, "pathOrUri");
        String statKey = ContextStore.ContextKeys.HTTP_POST;
        long timestamp = System.currentTimeMillis();
        ContextStore.addEvent(timestamp, statKey, pathOrUri);
        return new HttpRequest(this, HttpRequest.HttpMethod.POST, resolveUri(pathOrUri));
    }

    public HttpRequest put(String pathOrUri) {
        Preconditions.requireNonNull(pathOrUri, "pathOrUri");
        return new HttpRequest(this, HttpRequest.HttpMethod.PUT, resolveUri(pathOrUri));
    }

    public HttpRequest delete(String pathOrUri) {
        Preconditions.requireNonNull(pathOrUri, "pathOrUri");
        return new HttpRequest(this, HttpRequest.HttpMethod.DELETE, resolveUri(pathOrUri));
    }

    private String resolveUri(String pathOrUri) {
        Preconditions.assertNonNull(pathOrUri, "pathOrUri");
        String uri = pathOrUri;

        // if the pathOrUri doesn't start with an HTTP(s) prefix, use the Base URI as the scheme + authority + path.
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            String baseUri = (this.baseUri != null) ? this.baseUri : defaultBaseUri;
            if (baseUri != null) {
                // Plain string concatenation with no separator, so the base must end with "/" or
                // the path start with one. Left unchanged when no base URI is set.
                uri = baseUri + uri;
            }
        }

        return uri;
    }

    /**
     * Sends the HTTP request, retrying according to the retry policy
     */
    HttpResponse2 send(HttpRequest request) throws RequestException {
        HttpResponse2 response = null;

        // With zero retries, exceptions pass straight up and no policy is consulted. An
        // InputStream body can be read only once, so it is sent once too.
        if (request.retryCount == 0 || request.body instanceof InputStream) {
            response = executeRequest(request);
        } else {

            if (retryPolicy == null) {
                retryPolicy = RetryPolicy.DEFAULT;
            }

            // Runs retryCount + 1 attempts. The last response is returned even if it is retryable;
            // the last exception is rethrown.
            for (int i = 0; i <= request.retryCount; i++) {
                try {
                    response = executeRequest(request);
                    if (i >= request.retryCount || !retryPolicy.isRetryableResponse(response)) {
                        break;
                    }

                } catch (RequestException e) {
                    if (i >= request.retryCount || !retryPolicy.isRetryableException(e)) {
                        throw e;
                    }
                }

                if (request.sleepBetweenRetries) {
                    // Delay index is the attempt number, e.g. after the third failed attempt (i =
                    // 2) it waits 4 s.
                    retryPolicy.waitBeforeRetry(i);
                }
            }
        }

        if (response == null) {
            // Guards against having no response and no exception; not reached by the loop above in
            // normal flow.
            throw new IllegalStateException();
        }

        return response;
    }

    /**
     * Do the actual sending of the HTTP request
     */
    private HttpResponse2 executeRequest(HttpRequest request) throws RequestException {

        HttpResponse2 response = new HttpResponse2(request);
        LogFileWriter.logDebug(TAG, String.format("[rawdata,serverapi,postlog] _execute: %s ", request.toString()));
        HttpURLConnection connection = null;
        InputStream is = null;

        try {
            String uri = request.uri;
            // Query params go on the URI for GET, joined with "&" when the URI already has a "?";
            // otherwise HttpUtils.encodeBody handles them.
            if (request.method == HttpRequest.HttpMethod.GET) {
                if (request.queryParams != null && !request.queryParams.isEmpty()) {
                    uri += (uri.contains("?") ? "&" : "?") + HttpUtils.encodeParams(request.queryParams);
                }
            }

            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            applySslSettings(connection);
            // Plain setRequestMethod can reject names such as PATCH; this falls back to
            // reflection.
            setRequestMethodWorkaround(connection, request.method.name());

            if (request.followRedirects != null) {
                connection.setInstanceFollowRedirects(request.followRedirects);
            }

            connection.setUseCaches(request.useCaches);

            applyTimeouts(request, connection);

            if (request.ifModifiedSince != null) {
                connection.setIfModifiedSince(request.ifModifiedSince);
            }

            // Later levels override earlier ones: defaults, then client headers, then request
            // headers.
            Map<String, Object> headers = mergeHeaders(request.headers);
            HttpUtils.applyHeaders(connection, headers);

            LogFileWriter.logDebug(TAG, "[rawdata,serverapi,postlog] uri=" + uri);
            LogFileWriter.logDebug(TAG, "[rawdata,serverapi,postlog] method=" + request.method);

            // GET and DELETE never send a body, so bytesSent stays 0.
            if (request.method == HttpRequest.HttpMethod.GET || request.method == HttpRequest.HttpMethod.DELETE) {
                response.bytesSent = 0;
                connection.connect();

            } else {
                if (request.hasStreamBody) {
                    connection.setDoOutput(true);

                    int contentLength;
                    if (request.multipart) {
                        HttpUtils.prepareMultipart(connection, request);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        contentLength = writeMultipart(connection, request.body);

                    } else {
                        HttpUtils.prepareStreamBody(connection, request, request.compress);
                        contentLength = writeStream(connection, request.body, request.compress);
                    }

                    // For streams, contentLength is what copy reports before gzip, or the whole
                    // multipart size including header and footer.
                    response.contentLength = contentLength;
                    response.bytesSent = contentLength;

                } else {
                    byte[] bodyBytes = HttpUtils.encodeBody(connection, request, response, request.compress, maxBodyBytes);
                    if (bodyBytes != null) {
                        connection.setDoOutput(true);
                        writeBody(connection, bodyBytes);
                        response.bytesSent = bodyBytes.length;
                    }
                }
            }

            response.connection = connection;
            response.statusCode = connection.getResponseCode();
            response.responseMessage = connection.getResponseMessage();

            // Error statuses have no input stream, so the body is read from the error stream
            // instead.
            if (response.isSuccessful()) {
                is = connection.getInputStream();
            } else {
                is = connection.getErrorStream();
            }

            is = HttpUtils.decodeStream(connection.getContentEncoding(), is);
            // bytesReceived counts decoded bytes, not wire bytes, when the response is compressed.
            byte[] bytes = HttpUtils.readBytes(is);
            if (bytes != null) {
                response.bytesReceived = bytes.length;
            }

            if (response.isSuccessful()) {
                HttpUtils.setBody(response, bytes);
                LogFileWriter.logDebug(TAG, "[rawdata,restapi] success: " + response.toString());
            } else {
                HttpUtils.setErrorBody(response, bytes);
                LogFileWriter.logDebug(TAG, "[rawdata,restapi] error: " + response.toString());
            }

        } catch (RequestException e) {
            LogFileWriter.logDebug(TAG, "[rawdata,restapi] HTTP exception : " + e.getMessage());
            throw e;

        } catch (MalformedURLException e) {
            LogFileWriter.logDebug(TAG, "[rawdata,restapi] MALFORMED exception : " + e.getMessage());
            // The partly filled response goes with the exception so callers can see status and
            // sizes.
            throw new RequestException(e, RequestException.ErrorType.MALFORMED_URL, response);

        } catch (IOException e) {
            LogFileWriter.logDebug(TAG, "[rawdata,restapi] IO exception : " + e.getMessage());
            throw new RequestException(e, RequestException.ErrorType.NETWORK_IO, response);

        } finally {
            // Close failures are ignored so they don't mask the real result or exception.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }

        return response;
    }

    private void applyTimeouts(HttpRequest request, HttpURLConnection connection) {
        // A per-request timeout wins over the static default; if both are null, the connection
        // default is kept.
        if (request.connectTimeout != null || defaultConnectTimeout != null) {
            int connectTimeout = (request.connectTimeout != null) ? request.connectTimeout : defaultConnectTimeout;
            connection.setConnectTimeout(connectTimeout);
        }

        if (request.readTimeout != null || defaultReadTimeout != null) {
            int readTimeout = (request.readTimeout != null) ? request.readTimeout : defaultReadTimeout;
            connection.setReadTimeout(readTimeout);
        }
    }

    private void writeBody(HttpURLConnection connection, byte[] bodyBytes) throws IOException {
        OutputStream os = null;

        try {
            os = connection.getOutputStream();
            os.write(bodyBytes);
            os.flush();

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes the body stream to the request output stream, gzipping if compress==true
     */
    private int writeStream(HttpURLConnection connection, Object body, boolean compress) throws IOException {
        int count;
        InputStream input;
        boolean closeInput;

        // A File is opened and closed here; an InputStream belongs to the caller and is left open.
        if (body instanceof File) {
            File file = (File) body;
            input = new FileInputStream(file);
            closeInput = true;
        } else {
            input = (InputStream) body;
            closeInput = false;
        }

        OutputStream output = null;

        try {
            output = connection.getOutputStream();
            if (compress) {
                // GZIP wraps the connection stream, so closing it finishes the gzip trailer before
                // the connection stream closes.
                output = new GZIPOutputStream(output);
            }

            count = HttpUtils.copy(input, output);
            output.flush();

        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }

            if (input != null && closeInput) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }

        return count;
    }

    /**
     * Writes the body as a multi-part stream to the request output stream
     */
    private int writeMultipart(HttpURLConnection connection, Object body) throws IOException {
        String filePath = "";
        InputStream input;
        boolean closeInput;
        if (body instanceof File) {
            File file = (File) body;
            filePath = file.getAbsolutePath();
            input = new FileInputStream(file);
            closeInput = true;
        } else {
            input = (InputStream) body;
            closeInput = false;
        }

        int count;
        DataOutputStream output = null;

        try {
            output = new DataOutputStream(connection.getOutputStream());
            // Header, raw body, footer must go in this order to form one multipart part. An
            // InputStream body gets an empty file path in the header.
            output.writeBytes(HttpUtils.multipartHeader(filePath));
            HttpUtils.copy(input, output);
            output.writeBytes(HttpUtils.multipartFooter());
            // Taken from DataOutputStream.size() so the count includes header and footer bytes.
            count = output.size();
            output.flush();

        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }

            if (input != null && closeInput) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }

        return count;
    }

    /**
     * Applies any custom SSL socket factory and hostname verifier to the connection
     */
    private void applySslSettings(HttpURLConnection connection) {
        // Only HTTPS connections get these settings; plain HTTP ignores them.
        if (hostnameVerifier != null || sslSocketFactory != null) {
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
                if (hostnameVerifier != null) {
                    secureConnection.setHostnameVerifier(hostnameVerifier);
                }

                if (sslSocketFactory != null) {
                    secureConnection.setSSLSocketFactory(sslSocketFactory);
                }
            }
        }
    }

    /**
     * Combine all headers that will be sent to server. The header from the lowest level can be overwritten by header
     * from higher level.
     * 1. default headers specific to the library;
     * 2. headers set in the HttpClient;
     * 3. headers set in the HttpRequest;
     * @return List of all headers
     */
    Map<String, Object> mergeHeaders(Map<String, Object> requestHeaders) {
        Map<String, Object> all = null;

        if (!defaultHeaders.isEmpty()) {
            all = new LinkedHashMap<>();
            all.putAll(defaultHeaders);
        }

        if (headers != null) {
            if (all == null) {
                all = new LinkedHashMap<>();
            }
            all.putAll(headers);
        }

        if (requestHeaders != null) {
            if (all == null) {
                // With no defaults or client headers, the request's own map is returned, not a
                // copy. Returns null when there are no headers at all.
                all = requestHeaders;
            } else {
                all.putAll(requestHeaders);
            }
        }

        return all;
    }

    /**
     * Sets the request method on the connection. If setRequestMethod rejects the method, falls back to setting the
     * method through reflection, on a wrapped delegate connection and on the "method" field of the connection's class
     * hierarchy.
     */
    private static void setRequestMethodWorkaround(final HttpURLConnection connection, final String method){
      LogFileWriter.logDebug(TAG,"[test] setRequestMethodViaJreBugWorkaround.");
    	  try {
    	  	// first try the normal way
	        connection.setRequestMethod(method);
        } catch (ProtocolException protocolError) {
          try {
        	  LogFileWriter.logDebug(TAG,"[test] protocol exception.");
              AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws NoSuchFieldException, IllegalAccessException {
                  try {
                      connection.setRequestMethod(method);

                  } catch (ProtocolException ignored) {
                    // the method was rejected; change the method field using reflection
                    // first check to see if the connection is using a wrapper
                    Class<?> connectionClass = connection.getClass();
                    Field delegateField = null;
                    try {
                        // Some connection types wrap a delegate; its method is set too, and
                        // recursion reaches nested wrappers.
                        delegateField = connectionClass.getDeclaredField("delegate");
                        delegateField.setAccessible(true);
                        HttpURLConnection delegateConnection = (HttpURLConnection) delegateField.get(connection);
                        setRequestMethodWorkaround(delegateConnection, method);
                    } catch (NoSuchFieldException ignored2) {
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }

                    // now walk the class hierarchy to start trying to set the method field
                    while (connectionClass != null) {
                        try {
                            Field methodField;
                            try {
                                // Walks up to the first class that declares "method"; if none
                                // does, the loop ends and nothing is changed.
                                methodField = connectionClass.getDeclaredField("method");
                            } catch (NoSuchFieldException ignored3) {
                                connectionClass = connectionClass.getSuperclass();
                                continue;
                            }

                            methodField.setAccessible(true);
                            methodField.set(connection, method);
                            break;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                  }
                  return null;
                }
              });
          } catch(PrivilegedActionException privilegedError) {

            Throwable cause = privilegedError.getCause();
            // Reflection failures come back as RuntimeException, unwrapped when possible.
            if (cause instanceof RuntimeException) {
              throw (RuntimeException)cause;
            } else {
              throw new RuntimeException(cause);
            }
          }
        }
      }   
}
