package com.ixnoria.context.internal;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a single HTTP request along with any request-specific settings that were configured using the builder
 * methods.
 */
public class HttpRequest {

    public enum HttpMethod {GET, POST, PUT, PATCH, DELETE}

    private final HttpClient2 client;

    final HttpMethod method;

    final String uri;

    Map<String, Object> queryParams;

    Map<String, Object> headers;

    boolean hasStreamBody;

    /**
     * File or InputStream is streamed; any other object is encoded into bytes.
     */
    Object body; // File or InputStream is streamed; any other object is encoded into bytes

    boolean compress;

    boolean multipart;

    Boolean followRedirects;

    boolean useCaches;

    Integer connectTimeout;

    Integer readTimeout;

    Long ifModifiedSince;

    /**
     * 0 means a single attempt with no retry policy; n means up to n + 1 attempts.
     */
    int retryCount;

    boolean sleepBetweenRetries;

    /**
     * Creates a new HttpRequest with the specified method and URI.
     *
     */
    HttpRequest(HttpClient2 client, HttpMethod method, String uri) {
        this.client = client;
        this.method = method;
        this.uri = uri;
        // The client's setting is copied now, so later changes to the client don't reach this
        // request.
        this.followRedirects = client.followRedirects;
    }

    /**
     * Adds a name/value pair to the query portion of the URI for GET requests and as parameter in the body for all
     * other request methods.
     */
    public HttpRequest param(String name, Object value) {
        if (queryParams == null) {
            queryParams = new LinkedHashMap<String, Object>();
        }
        queryParams.put(name, value);
        return this;
    }

    /**
     * Adds a collection of parameters to the URI for GET requests and in the body for all other request methods.
     *
     * @param params Collection of {@code String} name and {@link Object} pairs
     * @return this request
     */
    public HttpRequest params(Map<String, Object> params) {
        Preconditions.requireNonNull(params, "params");
        if (queryParams == null) {
            queryParams = new LinkedHashMap<String, Object>();
        }
        queryParams.putAll(params);
        return this;
    }

    /**
     * Adds a header to the request where the header is the key, and the {@code Object} value is formatted using
     * {@code toString()}
     *
     * @param headers Collection of {@code String} name and {@link Object} value pairs
     * @return this request
     */
    public HttpRequest headers(Map<String, Object> headers) {
        if (this.headers == null) {
            this.headers = new LinkedHashMap<String, Object>();
        }
        // Adding the same name twice keeps the last value; a null map throws NullPointerException.
        this.headers.putAll(headers);
        return this;
    }

    /**
     * Sets the request body. A {@code java.io.File} or {@code java.io.InputStream} body is streamed.
     * <br>
     * Not allowed for GET and DELETE methods.
     */
    public HttpRequest body(Object body) {
        // Checked only here; compress() and multipart() do not check the method.
        if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
            throw new IllegalStateException("body not allowed for request method " + method);
        }

        this.body = body;
        // Decides which of the stream or encoded-bytes paths executeRequest takes.
        this.hasStreamBody = (body instanceof File || body instanceof InputStream);

        return this;
    }

    /**
     * Enables GZIP compression on the request body entity. Only applicable to POST, PUT and PATCH methods.
     */
    public HttpRequest compress() {
        this.compress = true;
        return this;
    }

    /**
     * Enables sending a File or InputStream request body as a multi-part form post.
     */
    public HttpRequest multipart() {
        this.multipart = true;
        return this;
    }

    /**
     * Set whether or not to use the local response cache. See {@link java.net.HttpURLConnection#setUseCaches(boolean)}
     */
    public HttpRequest useCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    /**
     * Set the timeout when connecting. See {@link java.net.HttpURLConnection#setConnectTimeout(int)} for details
     */
    public HttpRequest connectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Set the timeout for waiting for the response. See {@link java.net.HttpURLConnection#setReadTimeout(int)} for
     * details
     */
    public HttpRequest readTimeout(int readTimeoutInMillis) {
        this.readTimeout = readTimeoutInMillis;
        return this;
    }

    public HttpResponse2 execute() throws RequestException {
        return client.send(this);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(HttpRequest.class.getSimpleName());
        sb.append("[");
        sb.append("method=").append(method.name());
        sb.append(",uri=").append(uri);
        sb.append(",params=").append(queryParams);
        sb.append(",headers=").append(headers);
        sb.append(",compress=").append(compress);
        sb.append(",multipart=").append(multipart);
        sb.append(",retryCount=").append(retryCount);
        sb.append("]");
        return sb.toString();
    }
}
