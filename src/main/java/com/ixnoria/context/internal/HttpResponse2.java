/*
 * Holds the outcome of one HTTP request, filled in field by field by HttpClient2.executeRequest
 * and read through the public getters. The response is created before the connection opens, so a
 * RequestException can carry it even when the status and bodies are still unset. Success bytes go
 * to body and failure bytes to errorBody.
 */
package com.ixnoria.context.internal;

import java.net.HttpURLConnection;

public class HttpResponse2 {
    final HttpRequest request;
    HttpURLConnection connection;
    
    int statusCode;
    String responseMessage;
    
    String body;
    String errorBody;

    boolean gzipped = false;
    int bytesSent;
    int bytesReceived;
    /**
     * Set only when a File or InputStream body is streamed; other requests leave it at 0.
     */
    int contentLength = 0;
    int compressedLength = 0;

    HttpResponse2(HttpRequest request) {
        this.request = request;
    }

    void setBody(String body) {
        this.body = body;
    }
    
    public String getBody() {
        return body;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Integer division keeps only the hundreds digit: 204 gives 2 and is a success, while 304
     * gives 3 and 0, the value before any status is read, gives 0.
     */
    public boolean isSuccessful() {
        return (statusCode / 100) == 2;
    }

    public int getBytesSent() {
        return bytesSent;
    }

    public int getBytesReceived() {
        return bytesReceived;
    }

    public int getContentLength() {
        return contentLength;
    }

    public int getCompressedLength() {
        return compressedLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(HttpResponse2.class.getSimpleName());
        sb.append("[");
        sb.append("statusCode=").append(statusCode);
        sb.append(",tx=").append(bytesSent);
        sb.append(",rx=").append(bytesReceived);
        sb.append(",cont=").append(contentLength);
        sb.append(",comp=").append(compressedLength);
        sb.append(",responseMessage=").append(responseMessage);
        sb.append(",body=").append(body);
        sb.append(",errorBody=").append(errorBody);
        sb.append("]");
        return sb.toString();
    }
}
