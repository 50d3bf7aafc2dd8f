/*
 * Reads a user's pending important-place suggestions from the server and records the user's
 * acceptance or rejection of one. The fetch is a GET whose reply list is parsed element by
 * element. Accept and reject each build a suggestion in the ACCEPTED or REJECTED state around a
 * place, serialize it, and hand it to a shared sender that picks the URL by suggestion type and
 * issues an uncompressed PUT. Results and JSON failures arrive through the caller's
 * AcxServerCallback, while input checks are not caught here, so whatever they raise reaches the
 * caller.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.AcxImportantPlaceSuggestion;
import com.ixnoria.context.api.model.AcxPlace;
import com.ixnoria.context.api.model.internal.AcxErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportantPlaceSuggestionApi {

    /** Class tag for debug logging. */
    static final String TAG = ImportantPlaceSuggestionApi.class.getSimpleName();

    /**
     * Fetches the user's suggestions, filtered to state "pending" by a query parameter; the reply
     * must carry an "important_place_suggestions" array. The input checks below are not caught, so
     * a failure raised there goes to the caller instead of the callback.
     */
    public static void getImportantPlaceSuggestions(long userId, String token,
                                                    final AcxServiceManager.AcxServerCallback<List<AcxImportantPlaceSuggestion>> callback) {
        // Validate inputs.
        Preconditions.requireNonNegative(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requireNonNull(callback, "callback");

        // Path.
        String path = String.format(Locale.US, "/users/%d/important-place-suggestions/", userId);

        // Header.
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("Authorization", "TOKEN " + token);

        // Query.
        Map<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("state", "pending");

        // Callback get suggestions.
        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // A missing or non-array value gives null and becomes a missing-key error; an
                // empty array gives an empty list.
                JSONArray jArr = jsonResponse.optJSONArray("important_place_suggestions");
                if (jArr != null) {
                    try {
                        callback.onSuccess(parseSuggestions(jArr));
                    } catch (JSONException e) {
                        callback.onError(AcxErrors.createJsonError(e.getMessage()));
                    }
                } else {
                    callback.onError(AcxErrors.createMissingKeyError("important_place_suggestions"));
                }
            }

            @Override
            public void onError(AcxError error) {
                callback.onError(error);
            }
        };

        RestClient.get(path, headerParams, queryParams, httpCallback);
    }

    /**
     * Sends an ACCEPTED suggestion whose place carries both the id and the name, whereas
     * rejectSuggestion sends only the id.
     */
    public static void acceptSuggestion(long userId, String token,
                                        AcxImportantPlaceSuggestion.AcxImportantPlaceSuggestionType suggestionType, long placeId, String placeName,
                                        final AcxServiceManager.AcxServerCallback<AcxImportantPlaceSuggestion> callback) {
        // Construct request body.
        AcxPlace place = new AcxPlace.Builder().id(placeId).name(placeName).build();
        AcxImportantPlaceSuggestion suggestionAccepted = new AcxImportantPlaceSuggestion.Builder(null, place,
                AcxImportantPlaceSuggestion.AcxImportantPlaceSuggestionState.ACCEPTED).build();

        // Only JSONException is caught here; a check failing inside sendSuggestionUpdate
        // propagates out of this method.
        try {
            JSONObject jObj = suggestionAccepted.toJson();
            sendSuggestionUpdate(userId, token, suggestionType, jObj, callback);
        } catch (JSONException e) {
            // JSON error.
            callback.onError(AcxErrors.createJsonError(e.getMessage()));
        }
    }

    /**
     * Same flow as acceptSuggestion, but with state REJECTED and a place that has only its id.
     */
    public static void rejectSuggestion(long userId, String token,
                                        AcxImportantPlaceSuggestion.AcxImportantPlaceSuggestionType suggestionType, long placeId,
                                        final AcxServiceManager.AcxServerCallback<AcxImportantPlaceSuggestion> callback) {
        // Construct request body.
        AcxPlace place = new AcxPlace.Builder().id(placeId).build();
        AcxImportantPlaceSuggestion suggestionRejected = new AcxImportantPlaceSuggestion.Builder(null, place,
                AcxImportantPlaceSuggestion.AcxImportantPlaceSuggestionState.REJECTED).build();

        try {
            JSONObject jObj = suggestionRejected.toJson();
            sendSuggestionUpdate(userId, token, suggestionType, jObj, callback);
        } catch (JSONException e) {
            // JSON error.
            callback.onError(AcxErrors.createJsonError(e.getMessage()));
        }
    }

    /**
     * Any element that is not a JSON object makes getJSONObject throw, so one bad entry fails the
     * whole list rather than being skipped; a null or empty array yields an empty list.
     */
    private static List<AcxImportantPlaceSuggestion> parseSuggestions(JSONArray jArr) throws JSONException {
        List<AcxImportantPlaceSuggestion> suggestions = new ArrayList<AcxImportantPlaceSuggestion>();
        if (jArr != null) {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObj = jArr.getJSONObject(i);
                suggestions.add(AcxImportantPlaceSuggestion.fromJson(jObj));
            }
            return suggestions;
        } else {
            return suggestions;
        }
    }

    /**
     * Shared by accept and reject: it validates, resolves the type-specific URL and PUTs the body
     * uncompressed. The reply is parsed as a whole suggestion object, not under a wrapper key as
     * in the fetch.
     */
    private static void sendSuggestionUpdate(long userId, String token,
                                             AcxImportantPlaceSuggestion.AcxImportantPlaceSuggestionType suggestionType,
                                             JSONObject body, final AcxServiceManager.AcxServerCallback<AcxImportantPlaceSuggestion> callback) {
        // Check inputs.
        Preconditions.requireNonNegative(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        // This check must run before suggestionPath, because a switch on a null enum throws
        // NullPointerException.
        Preconditions.requireNonNull(suggestionType, "suggestionType");
        Preconditions.requireNonNull(body, "body");
        Preconditions.requireNonNull(callback, "callback");

        // Path.
        String path = suggestionPath(userId, suggestionType);
        // suggestionPath returns null for any type other than HOME or WORKPLACE, so such types
        // stop here before any request is made.
        Preconditions.requireNonNull(path, "suggestion path");

        // Header.
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("Authorization", "TOKEN " + token);

        // Callback update suggestion.
        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    // An empty success body reaches here as an empty object, so whether it parses
                    // depends on AcxImportantPlaceSuggestion.fromJson.
                    callback.onSuccess(AcxImportantPlaceSuggestion.fromJson(jsonResponse));
                } catch (JSONException e) {
                    callback.onError(AcxErrors.createJsonError(e.getMessage()));
                }
            }

            @Override
            public void onError(final AcxError error) {
                callback.onError(error);
            }
        };

        // Send request.
        RestClient.put(path, headerParams, null, body, false, httpCallback);
    }

    /**
     * Maps a suggestion type to its update URL; for example, userId 7 with HOME gives
     * "/users/7/important-place-suggestions/home/", and other types give null.
     */
    private static String suggestionPath(long userId,
                                         AcxImportantPlaceSuggestion.AcxImportantPlaceSuggestionType suggestionType) {
        String path = null;
        switch (suggestionType) {
            case HOME:
                path = String.format(Locale.US, "/users/%d/important-place-suggestions/home/", userId);
                break;
            case WORKPLACE:
                path = String.format(Locale.US, "/users/%d/important-place-suggestions/workplace/", userId);
                break;
            default:
                // No path for other types.
                break;
        }

        return path;
    }
}
