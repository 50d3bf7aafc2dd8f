/*
 * Holds the stateless steps that HttpClient2 runs around an HttpURLConnection. encodeBody picks a
 * body and content type from an HttpRequest, gzips it when asked, and records sizes and flags on
 * the HttpResponse2. The prepare methods only set headers and chunked streaming for bodies written
 * elsewhere, and multipartHeader and multipartFooter frame a single file part. On the way back,
 * decodeStream unwraps the content encoding, readBytes drains the stream, and setBody or
 * setErrorBody store the text.
 */
package com.ixnoria.context.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Encoding and decoding of request and response bodies for HttpClient2.
 */
class HttpUtils {

    /**
     * The multipart Content-Type header and the part framing must use this same boundary.
     */
    private static final String BOUNDARY = "----AcxBoundary7MA4YWxkTrZu0gW";

    /**
     * Null values are sent as the text "null". Entries appear in the map's iteration order.
     */
    static String encodeParams(Map<String, Object> params) throws RequestException {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RequestException(e, RequestException.ErrorType.ENCODING, null);
        }
        return sb.toString();
    }

    static void applyHeaders(HttpURLConnection connection, Map<String, Object> headers) {
        // A null header map is allowed and sets nothing.
        if (headers == null) return;
        for (Map.Entry<String, Object> e : headers.entrySet()) {
            connection.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    static void prepareMultipart(HttpURLConnection connection, HttpRequest request) {
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // Chunk length 0 selects the default chunk size, so a body of unknown length streams
        // without buffering.
        connection.setChunkedStreamingMode(0);
    }

    /**
     * Sets Content-Encoding: gzip only when asked; the stream written later must then actually be
     * gzipped.
     */
    static void prepareStreamBody(HttpURLConnection connection, HttpRequest request, boolean compress) {
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        if (compress) {
            connection.setRequestProperty("Content-Encoding", "gzip");
        }
        connection.setChunkedStreamingMode(0);
    }

    /**
     * Returns the bytes to send, or null when there is nothing to send. A JSON object body takes
     * the request's params as extra keys; without a body the params are sent form-encoded.
     * maxBytes below 0 means no limit.
     */
    static byte[] encodeBody(HttpURLConnection connection, HttpRequest request, HttpResponse2 response,
                             boolean compress, int maxBytes) throws RequestException {
        String text;
        String contentType;
        if (request.body != null) {
            // Merges the params into the request's own JSON object, so the body object is changed
            // in place. A key already in the body keeps its value.
            if (request.body instanceof JSONObject && request.queryParams != null) {
                JSONObject jObj = (JSONObject) request.body;
                try {
                    for (Map.Entry<String, Object> e : request.queryParams.entrySet()) {
                        if (!jObj.has(e.getKey())) jObj.put(e.getKey(), e.getValue());
                    }
                } catch (JSONException e) {
                    throw new RequestException(e, RequestException.ErrorType.JSON, response);
                }
            }
            text = request.body.toString();
            // A String body is labeled plain text, and any other object, such as a JSONObject or
            // JSONArray, is labeled JSON.
            contentType = request.body instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8";
        } else if (request.queryParams != null && !request.queryParams.isEmpty()) {
            text = encodeParams(request.queryParams);
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        } else {
            // With no body and no params, nothing is sent and the response's size fields stay
            // untouched.
            return null;
        }

        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // This is the uncompressed size; compressedLength is set only when gzip runs.
        response.contentLength = bytes.length;
        // The limit applies before compression: with maxBytes 100, a 120-byte body throws even if
        // it would gzip to 40 bytes. A limit of 0 lets no body through.
        if (maxBytes >= 0 && bytes.length > maxBytes) {
            throw new RequestException("body of " + bytes.length + " bytes exceeds " + maxBytes,
                    RequestException.ErrorType.ENCODING, response);
        }
        connection.setRequestProperty("Content-Type", contentType);
        if (compress) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(bos);
                gz.write(bytes);
                // Closing the gzip stream writes its trailer, so toByteArray must come after
                // close.
                gz.close();
                bytes = bos.toByteArray();
            } catch (IOException e) {
                throw new RequestException(e, RequestException.ErrorType.GZIP_IO, response);
            }
            connection.setRequestProperty("Content-Encoding", "gzip");
            response.gzipped = true;
            response.compressedLength = bytes.length;
        }
        return bytes;
    }

    static InputStream decodeStream(String contentEncoding, InputStream is) throws IOException, RequestException {
        // A null stream is passed through unchanged, and so is a missing or identity encoding.
        if (is == null || contentEncoding == null || contentEncoding.equalsIgnoreCase("identity")) {
            return is;
        }
        if (contentEncoding.equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(is);
        }
        if (contentEncoding.equalsIgnoreCase("deflate")) {
            return new InflaterInputStream(is);
        }
        // Any encoding other than identity, gzip or deflate is rejected, not read as raw bytes.
        throw new RequestException("content encoding " + contentEncoding,
                RequestException.ErrorType.UNSUPPORTED_CONTENT_ENCODING, null);
    }

    static byte[] readBytes(InputStream is) throws IOException {
        // A null stream gives null, which setBody and setErrorBody store as a null body.
        if (is == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(is, bos);
        return bos.toByteArray();
    }

    static void setBody(HttpResponse2 response, byte[] bytes) {
        response.setBody(bytes == null ? null : new String(bytes, StandardCharsets.UTF_8));
    }

    static void setErrorBody(HttpResponse2 response, byte[] bytes) {
        response.errorBody = bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Reads until end of stream and returns the number of bytes copied; the streams are left open.
     */
    static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Only the last path element is sent as the filename. The part headers end with a blank line,
     * so the file bytes must follow directly.
     */
    static String multipartHeader(String path) {
        return "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + new File(path).getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
    }

    /**
     * The leading CRLF ends the file bytes; the closing "--" marks the last part.
     */
    static String multipartFooter() {
        return "\r\n--" + BOUNDARY + "--\r\n";
    }
}
