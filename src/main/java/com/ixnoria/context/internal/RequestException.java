/*
 * Carries a failed request's ErrorType together with the response built so far. The response is
 * null when the failure came from an interrupted wait between retries.
 */
package com.ixnoria.context.internal;

public class RequestException extends Exception {

    public enum ErrorType {
        MALFORMED_URL("f_cmu"), 
        NETWORK_IO("f_cio"),
        GZIP_IO("f_czi"),
        JSON("f_cjs"),
        WAIT_INTERRUPT("f_cin"), 
        ENCODING("f_cen"), 
        UNSUPPORTED_CONTENT_ENCODING("f_cco");

        private final String code;

        ErrorType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
    
    private HttpResponse2 response;
    
    private ErrorType errorType;

    public RequestException(String message, ErrorType type, HttpResponse2 response) {
        super(message);
        this.errorType = type;
        this.response = response;
    }

    /**
     * Keeps the wrapped exception as the cause, which RetryPolicy.isRetryableException inspects to
     * decide on another attempt.
     */
    public RequestException(Throwable exception, ErrorType type, HttpResponse2 response) {
        super(exception);
        this.errorType = type;
        this.response = response;
    }

    public HttpResponse2 getResponse() {
        return response;
    }

    public ErrorType getType() {
        return errorType;
    }

    
}
