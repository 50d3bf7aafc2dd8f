/*
 * Contract for objects that can render themselves as an org.json JSONObject, which may throw
 * JSONException while building it.
 */
package com.ixnoria.context.internal;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson() throws JSONException;
}
