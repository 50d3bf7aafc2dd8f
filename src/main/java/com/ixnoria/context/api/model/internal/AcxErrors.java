package com.ixnoria.context.api.model.internal;

import com.ixnoria.context.api.model.AcxError;

/**
 * Factory helpers for the error values returned when parsing a response fails.
 */
public            class AcxErrors
{
    /**
     * Constructs a type of JSON error.
     * 
     * @param message
     *            The error message.
     * @return A new instance of <code>AcxError</code>
     */
    public static AcxError createJsonError(String message)
    {
        return new AcxError.Builder(AcxError.AcxErrorType.JSON_EXCEPTION).message(message).build();
    }
    
    /**
     * Constructs a type of error when parsing the JSON object with a missing key.
     * 
     * @param keyName
     *            The name of key value.
     * @return A new instance of <code>AcxError</code>
     */
    public static AcxError createMissingKeyError(String keyName) {
    	// For example, a keyName of "token" gives "Response body is missing token."
    	String msg = String.format("Response body is missing %s.", keyName);
    	// Uses the same error type as createJsonError, so callers can tell the two apart only by
    	// the message.
    	return new AcxError.Builder(AcxError.AcxErrorType.JSON_EXCEPTION).message(msg).build();
    }
}
