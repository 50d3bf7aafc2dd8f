/*
 * Wraps a parsed public stay together with six SDK-only fields read from the same JSON record.
 * parseInternal is the only way to build one, and every field is fixed once it is built.
 */
package com.ixnoria.context.api.model.internal;

import com.ixnoria.context.api.model.AcxUserStay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user stay as the server sends it to the SDK: the public stay plus the fields that only the
 * SDK reads (owner, type, source, state, duration, wifi).
 */
public final class AcxUserStayInternal {

    private final AcxUserStay userStay;
    private final long userId;
    private final int stayType;
    private final int source;
    private final int stayState;
    private final long duration;
    private final boolean wifi;

    /**
     * Each opt call falls back to 0 or false when its key is absent or cannot be converted, so a
     * record without these keys still parses. Any JSONException can only come from
     * AcxUserStay.fromJson.
     */
    private AcxUserStayInternal(AcxUserStay userStay, JSONObject jObj) {
        this.userStay = userStay;
        this.userId = jObj.optLong("user_id");
        this.stayType = jObj.optInt("stay_type");
        this.source = jObj.optInt("source");
        this.stayState = jObj.optInt("stay_state");
        this.duration = jObj.optLong("duration");
        this.wifi = jObj.optBoolean("wifi");
    }

    /**
     * One JSON object feeds both the public stay and the extra fields, so a single server record
     * yields both views.
     */
    public static AcxUserStayInternal parseInternal(JSONObject jObj) throws JSONException {
        return new AcxUserStayInternal(AcxUserStay.fromJson(jObj), jObj);
    }

    public AcxUserStay getUserStay() {
        return userStay;
    }

    public long getUserId() {
        return userId;
    }

    public int getStayType() {
        return stayType;
    }

    public int getSource() {
        return source;
    }

    public int getStayState() {
        return stayState;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isWifi() {
        return wifi;
    }
}
