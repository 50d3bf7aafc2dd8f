/*
 * Builds a TimedRecord of kind upload_rawdata, stamped with the current time in milliseconds, once
 * the content has been checked for eight required keys.
 */
package com.ixnoria.context.internal;

import org.json.JSONObject;

public class UploadRawDataEvent extends TimedRecord {

    /**
     * The only way to create the event: content goes through requireNonNull and then
     * validateContent before the private constructor runs.
     */
    public static UploadRawDataEvent create(JSONObject content) {
    	Preconditions.requireNonNull(content, "content");
        validateContent(content);
        return new UploadRawDataEvent(content);
    }

    private UploadRawDataEvent(JSONObject content) {
        super(System.currentTimeMillis(), "upload_rawdata", content);
    }
 
    /**
     * Passes each of the eight keys to checkKey in turn; other keys in content are not examined
     * here.
     */
    private static void validateContent(JSONObject content) {
        checkKey(content, "network");
        checkKey(content, "result");
        checkKey(content, "count");
        checkKey(content, "content_bytes");
        checkKey(content, "sent_bytes");
        checkKey(content, "duration_in_ms");
        checkKey(content, "initiator");
        checkKey(content, "backend");
    }
}
