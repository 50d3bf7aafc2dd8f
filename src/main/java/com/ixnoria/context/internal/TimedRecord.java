/*
 * Abstract base for records stamped with a UTC millisecond time and a type string, optionally
 * carrying a JSON payload. Subclasses set all three values once through the protected constructor
 * and can use checkKey to validate incoming JSON. toJson and toString both render the same three
 * fields.
 */
package com.ixnoria.context.internal;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimedRecord implements JsonSerializable {
    private final long timeInUtcMillis;
    private final String type;
    private final JSONObject content;

    /**
     * Throws IllegalArgumentException when the key is absent, or when optString with a null
     * fallback yields null for the key's value.
     */
    protected static void checkKey(JSONObject jObj, String key) {
        if (!jObj.has(key)) {
            throw new IllegalArgumentException("missing a key: " + key);
        }

        if (jObj.optString(key, null) == null) {
            throw new IllegalArgumentException("value as to be string.");
        }
    }

    protected TimedRecord(long timeInUtcMillis, String type, JSONObject content) {
        this.timeInUtcMillis = timeInUtcMillis;
        this.type = type;
        this.content = content;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("time", timeInUtcMillis);
        jObj.put("type", type);
        // A null content is left out of the JSON entirely, so anything reading this output has to
        // treat a missing content key as no content.
        if (content != null) {
            jObj.put("content", content);
        }
        return jObj;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("time=");
        sb.append(timeInUtcMillis);
        sb.append(",type=");
        sb.append(type);
        sb.append(",content=");
        // For example, time 5, type visit and no content print as
        // [time=5,type=visit,content=null].
        if (content != null) {
            sb.append(content.toString());
        } else {
            sb.append("null");
        }
        sb.append("]");
        return sb.toString();
    }
}
