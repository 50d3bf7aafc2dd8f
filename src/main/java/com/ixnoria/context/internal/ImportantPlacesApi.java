/*
 * Fetches a user's important places with an asynchronous GET and hands them to the caller's
 * callback as an AcxImportantPlaces. getImportantPlaces builds the path and token header, and its
 * anonymous ResponseCallback unwraps the "important_places" object from the reply, turning a
 * missing key or a parse failure into an AcxError.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.AcxImportantPlaces;
import com.ixnoria.context.api.model.internal.AcxErrors;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportantPlacesApi {

    /** Class tag for debug logging. */
    static final String TAG = ImportantPlacesApi.class.getSimpleName();

    public static void getImportantPlaces(long userId, String token,
                                          final AcxServiceManager.AcxServerCallback<AcxImportantPlaces> callback) {
        LogFileWriter.logWithThread(TAG, "[restapi] GET important places.");

        // Check inputs.
        Preconditions.requireNonNegative(userId, "userId");
        // These checks are not caught, so a failure here reaches the caller directly rather than
        // the callback.
        Preconditions.requireNonNull(token, "token");

        // Path.
        String path = String.format(Locale.US, "/users/%d/important-places/", userId);

        // Header.
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("Authorization", "TOKEN " + token);

        // Callback get important places.
        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // optJSONObject yields null both when the key is absent and when it holds a
                // non-object, and RestClient delivers an empty success body as an empty object;
                // all three cases end in the missing-key error.
                JSONObject jObj = jsonResponse.optJSONObject("important_places");
                if (jObj != null) {
                    try {
                        callback.onSuccess(AcxImportantPlaces.fromJson(jObj));
                    } catch (JSONException e) {
                        callback.onError(AcxErrors.createJsonError(e.getMessage()));
                    }
                } else {
                    callback.onError(AcxErrors.createMissingKeyError("important_places"));
                }
            }

            @Override
            public void onError(AcxError error) {
                callback.onError(error);
            }
        };

        // Send request.
        RestClient.get(path, headerParams, null, httpCallback);
    }
}
