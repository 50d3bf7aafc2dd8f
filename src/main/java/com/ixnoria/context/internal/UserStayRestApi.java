/*
 * Reaches the REST endpoints for a user's stays. These cover listing stays over a time range,
 * fetching the latest one and listing candidate places for a stay. They also cover correcting a
 * stay to a place, creating a personal place, deleting a stay and listing top places with
 * statistics. Most methods check their arguments, build a path and send either an Authorization
 * header or userId and token query parameters through RestClient. An anonymous ResponseCallback
 * then reads one key from the response and hands the parsed result, or an AcxError, to the caller.
 * List parsers drop entries that fail to parse instead of failing the whole response.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.AcxPlace;
import com.ixnoria.context.api.model.AcxPlaceStatistics;
import com.ixnoria.context.api.model.AcxUserStay;
import com.ixnoria.context.api.model.internal.AcxErrors;
import com.ixnoria.context.api.model.internal.AcxPlaceStatisticsParser;
import com.ixnoria.context.api.model.internal.AcxUserStayInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserStayRestApi accesses a user's stays, candidate places and top places
 * through the REST API.
 */
public class UserStayRestApi {
    static final String TAG = UserStayRestApi.class.getSimpleName();


    /**
     * Fetches stays between two UTC millisecond times, which are sent as whole seconds in time_min
     * and time_max.
     */
    public static void getUserStays(long userId, String token,
                               long minTimeInUtcMillis, long maxTimeInUtcMillis, AcxServiceManager.AcxServerCallback<List<AcxUserStay>> callback) {
        LogFileWriter.logWithThread(TAG, "[restapi] GET user stays by start and end time.");
        Preconditions.requireNonNegative(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requireNonNegative(minTimeInUtcMillis, "minTimeInUtcMillis");
        Preconditions.requireNonNegative(maxTimeInUtcMillis, "maxTimeInUtcMillis");
        Preconditions.requireNonNull(callback, "callback");

        String path = String.format(Locale.US, "/users/%d/userstays/", userId);

        Map<String, Object> queryParams = new HashMap<String, Object>();
        // Integer division truncates, so 1999 ms becomes 1 s and any sub-second part is dropped
        // from both bounds.
        long minTimeInUtcSeconds = minTimeInUtcMillis/1000;
        long maxTimeInUtcSeconds = maxTimeInUtcMillis/1000;
        queryParams.put("time_min", String.valueOf(minTimeInUtcSeconds));
        queryParams.put("time_max", String.valueOf(maxTimeInUtcSeconds));

        Map<String, Object> headerParams = new HashMap<String, Object>();
        // getUserStays, getLastUserStay, getCandidates and deleteUserStay all authenticate through
        // this header.
        headerParams.put("Authorization", "TOKEN " + token);

        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // optJSONArray returns null both when the key is absent and when it is not an
                // array, and both cases report a missing-key error.
                JSONArray jArr = jsonResponse.optJSONArray("userstays");
                if (jArr != null) {
                    // Entries that fail to parse are dropped, so the list can be shorter than the
                    // array, or empty.
                    callback.onSuccess(parseUserStays(jArr));
                } else {
                    callback.onError(AcxErrors.createMissingKeyError("userstays"));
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
     * A null array gives an empty list. Each element that is not an object, or that
     * AcxUserStay.fromJson rejects, is logged and skipped while the loop continues.
     */
    private static List<AcxUserStay> parseUserStays(JSONArray jArr) {
        List<AcxUserStay> userStayList = new ArrayList<AcxUserStay>();
        if (jArr != null) {
            for (int i=0; i<jArr.length(); i++) {
                try {
                    JSONObject jObj = jArr.getJSONObject(i);
                    AcxUserStay userStay = AcxUserStay.fromJson(jObj);
                    userStayList.add(userStay);
                } catch (JSONException e) {
                    LogFileWriter.logError(TAG, "[restapi] JSON error, skip: " + e.getMessage());
                    LogFileWriter.logWithThread(TAG, "[restapi] JSON : ");
                    continue;
                }
            }
            return userStayList;
        }
        return userStayList;
    }

    /**
     * Queries the last 30 minutes and reports one stay, or null when the server returns none.
     */
    public static void getLastUserStay(long userId, String token,
                                     final AcxServiceManager.AcxServerCallback<AcxUserStayInternal> callback) {
        LogFileWriter.logWithThread(TAG, "[restapi] GET last user stay.");
        Preconditions.requireNonNegative(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requireNonNull(callback, "callback");

        String path = String.format(Locale.US, "/users/%d/userstays/", userId);

        Map<String, Object> queryParams = new HashMap<String, Object>();
        // The window is 1800 seconds wide and ends now: at 10000 s it spans 8200 to 10000.
        long minTimeInUtcSeconds = System.currentTimeMillis()/1000 - 1800;
        long maxTimeInUtcSeconds = System.currentTimeMillis()/1000;
        queryParams.put("time_min", String.valueOf(minTimeInUtcSeconds));
        queryParams.put("time_max", String.valueOf(maxTimeInUtcSeconds));

        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("Authorization", "TOKEN " + token);

        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                JSONArray jArr = jsonResponse.optJSONArray("userstays");
                if (jArr != null) {
                    try {
                        // Unlike getUserStays, a malformed first entry fails the whole call with a
                        // JSON error.
                        callback.onSuccess(parseLastUserStay(jArr));
                    } catch (JSONException e) {
                        callback.onError(AcxErrors.createJsonError(e.getMessage()));
                    }
                } else {
                    callback.onError(AcxErrors.createMissingKeyError("userstays"));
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
     * Takes element 0 in the order the server returned. A null or empty array yields null rather
     * than an error, and a parse failure propagates as JSONException.
     */
    private static AcxUserStayInternal parseLastUserStay(JSONArray jArr) throws JSONException {
        AcxUserStayInternal lastUserStay = null;
        if (jArr != null) {
            if (jArr.length()>0) {
                lastUserStay = AcxUserStayInternal.parseInternal(jArr.getJSONObject(0));
            }
        }
        return lastUserStay;
    }

    /**
     * Lists candidate places for one stay. Zero is accepted for both IDs.
     */
    public static void getCandidates(long userId, String token,
                               long userStayId, AcxServiceManager.AcxServerCallback<List<AcxPlace>> callback) {
        LogFileWriter.logWithThread(TAG, "[restapi] GET candidates.");

        Preconditions.requireNonNegative(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requireNonNegative(userStayId, "userStayId");
        Preconditions.requireNonNull(callback, "callback");

        // userId 3 and userStayId 12 give /users/3/userstays/12/candidates/.
        String path = String.format(Locale.US, "/users/%d/userstays/%d/candidates/",
                userId, userStayId);

        Map<String, Object> queryParams = new HashMap<String, Object>();
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("Authorization", "TOKEN " + token);

        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // Candidates are read from full_candidate_places, and bad entries are skipped by
                // parsePlaces.
                JSONArray jArr = jsonResponse.optJSONArray("full_candidate_places");
                if (jArr != null) {
                    callback.onSuccess(parsePlaces(jArr));
                } else {
                    callback.onError(AcxErrors.createMissingKeyError("userstays"));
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
     * Uses the same skip-on-error rule as parseUserStays, but the log line records the whole array
     * instead of the failing entry.
     */
    private static List<AcxPlace> parsePlaces(JSONArray jArr) {
        List<AcxPlace> placeList = new ArrayList<AcxPlace>();
        if (jArr != null) {
            for (int i=0; i<jArr.length(); i++) {
                try {
                    JSONObject jObj = jArr.getJSONObject(i);
                    AcxPlace place = AcxPlace.fromJson(jObj);
                    placeList.add(place);
                    continue;
                } catch (JSONException e) {
                    LogFileWriter.logWithThread(TAG, "[restapi] skip place : " + jArr.toString());
                    continue;
                }
            }
            return placeList;
        } else {
            LogFileWriter.logDebug(TAG, "[restapi] parsePlaceList, jArr is empty.");
            return placeList;
        }
    }

    /**
     * Posts to the groundtruth correct endpoint for a stay and a place, and passes back the stay
     * the server returns under userStay.
     */
    public static void correctUserStay(long userId, String token, long userStayId, long poiId,
                         final AcxServiceManager.AcxServerCallback<AcxUserStay> listener) {
        // Every ID here must be positive, while the GET calls above accept zero.
        Preconditions.requirePositive(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requirePositive(userStayId, "userStayId");
        Preconditions.requirePositive(poiId, "placeId");
        Preconditions.requireNonNull(listener, "listener");

        // userStayId 12 and poiId 34 give /userstay/12/groundtruth/correct/34/. The user appears
        // only in the query parameters.
        String path = String.format(Locale.US, "/userstay/%d/groundtruth/correct/%d/",
                userStayId, poiId);

        Map<String, Object> queryParams = new HashMap<String, Object>();
        // userId and token go out as query parameters, not as an Authorization header as in the
        // /users/ calls.
        queryParams.put("userId", userId);
        queryParams.put("token", token);
        RestClient.ResponseCallback callback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // A missing or non-object userStay reports a missing-key error, and a userStay
                // that fails to parse reports a JSON error.
                JSONObject jObj = jsonResponse.optJSONObject("userStay");
                if (jObj != null) {
                    try {
                        AcxUserStay userStay = AcxUserStay.fromJson(jObj);
                        listener.onSuccess(userStay);
                    } catch (JSONException e) {
                        listener.onError(AcxErrors.createJsonError(e.getMessage()));
                    }
                } else {
                    listener.onError(AcxErrors.createMissingKeyError("userStay"));
                }
            }

            @Override
            public void onError(AcxError error) {
                listener.onError(error);
            }
        };
        RestClient.postQuery(path, queryParams, null, callback);
    }

    /**
     * Creates a personal place for a stay from a name, an address and coordinates, and passes back
     * the stay the server returns under userStay.
     */
    public static void createPersonalPlace(long userId, String token, long userStayId, String poiName, String address,
                               double lat, double lng, final AcxServiceManager.AcxServerCallback<AcxUserStay> listener) {

        Preconditions.requirePositive(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requirePositive(userStayId, "userStayId");
        Preconditions.requireNonNull(poiName, "placeName");
        Preconditions.requireNonNull(address, "placeAddress");
        Preconditions.requireNonNull(listener, "listener");

        String path = String.format(Locale.US, "/userstay/%d/createPersonalPOI/", userStayId);

        Map<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("userId", userId);
        queryParams.put("token", token);
        queryParams.put("name", poiName);
        queryParams.put("address", address);
        // The category is always the literal string None.
        queryParams.put("category", "None");
        // Locale.US forces a dot as the decimal separator, and %.6f keeps six places, so 37.5
        // becomes 37.500000 and extra digits are rounded.
        queryParams.put("lat", String.format(Locale.US, "%.6f", lat));
        queryParams.put("lng", String.format(Locale.US, "%.6f", lng));

        RestClient.ResponseCallback callback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // Response handling is identical to correctUserStay.
                JSONObject jObj = jsonResponse.optJSONObject("userStay");
                if (jObj != null) {
                    try {
                        AcxUserStay userStay = AcxUserStay.fromJson(jObj);
                        listener.onSuccess(userStay);
                    } catch (JSONException e) {
                        listener.onError(AcxErrors.createJsonError(e.getMessage()));
                    }
                } else {
                    listener.onError(AcxErrors.createMissingKeyError("userStay"));
                }
            }

            @Override
            public void onError(AcxError error) {
                listener.onError(error);
            }
        };
        RestClient.postQuery(path, queryParams, null, callback);
    }

    /**
     * Deletes a user stay.
     */
    public static void deleteUserStay(long userId, String token, long userStayId,
                                final AcxServiceManager.AcxServerCallback<Void> callback) {
        // Both IDs must be positive, and the token goes in the header as for the other /users/
        // paths.
        Preconditions.requirePositive(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requirePositive(userStayId, "userStayId");
        Preconditions.requireNonNull(callback, "callback");

        String path = String.format(Locale.US, "/users/%d/userstays/%d/",
                userId, userStayId);

        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("Authorization", "TOKEN " + token);
        Map<String, Object> queryParams = new HashMap<String, Object>();

        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // The response body is ignored, and success carries null as the Void result.
                callback.onSuccess(null);
            }

            @Override
            public void onError(AcxError error) {
                callback.onError(error);
            }
        };
        // Sent as an HTTP DELETE with the token header and an empty query map.
        RestClient.delete(path, headerParams, queryParams, httpCallback);
    }

    /**
     * Lists the user's top places with statistics. uid is used both in the path and as the userId
     * query parameter, and the token travels as a query parameter.
     */
    public static void getTopPlaces(long uid, String token, String ixnoriaUid,
                               final AcxServiceManager.AcxServerCallback<List<AcxPlaceStatistics>> listener) {
        String path = String.format(Locale.US, "/user/%d/places/top/", uid);

        Map<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("connectionUid", ixnoriaUid);
        // givemeall is sent as the string 1.
        queryParams.put("givemeall", "1");
        queryParams.put("userId", uid);
        queryParams.put("token", token);

        RestClient.ResponseCallback callback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // Entries are read from top_places. A missing or non-array value reports a
                // missing-key error.
                JSONArray jArr = jsonResponse.optJSONArray("top_places");
                if (jArr != null) {
                    listener.onSuccess(parsePlaceStatistics(jArr));
                } else {
                    listener.onError(AcxErrors.createMissingKeyError("top_places"));
                }
            }

            @Override
            public void onError(AcxError error) {
                listener.onError(error);
            }

        };
        RestClient.getQuery(path, queryParams, callback);
    }

    /**
     * Parses each entry with AcxPlaceStatisticsParser, logging and skipping any that fail. A null
     * array gives an empty list.
     */
    private static List<AcxPlaceStatistics> parsePlaceStatistics(JSONArray jArr) {
        List<AcxPlaceStatistics> statsList = new ArrayList<AcxPlaceStatistics>();
        if (jArr != null) {
            for (int i = 0; i < jArr.length(); i++) {
                try {
                    JSONObject jObj = jArr.getJSONObject(i);
                    AcxPlaceStatistics placeStats = AcxPlaceStatisticsParser.parse(jObj);
                    statsList.add(placeStats);
                    continue;
                } catch (JSONException e) {
                    LogFileWriter.logWithThread(TAG, "[restapi] skip : " + e.getMessage());
                    LogFileWriter.logWithThread(TAG, "[restapi] skip entry : " + jArr.toString());
                    continue;
                }
            }
            return statsList;
        } else {
            return statsList;
        }
    }


}
