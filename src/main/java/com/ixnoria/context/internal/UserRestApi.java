/*
 * Issues the user-account REST calls: creating a user, signing in and signing out. Each call goes
 * out asynchronously through RestClient.post, and the outcome is delivered to an
 * AcxServerCallback. Create and sign-in authenticate with a salt and signature: the current
 * millisecond time is the salt, and computeSignature hashes the app ID, the key and the salt with
 * SHA-1, rendered as hex by toHex. Every request body also carries a device snapshot from
 * buildDevice, tagged with the matching lifecycle event, while sign-out authenticates with a token
 * header instead. Failures while building a body, and response parsing failures, both reach the
 * callback's onError.
 */
package com.ixnoria.context.internal;

import android.content.Context;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxDevice;
import com.ixnoria.context.api.model.internal.AcxSession;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserRestApi uses REST API to access information of a user.
 */
public class UserRestApi {
    static final String TAG = UserRestApi.class.getSimpleName();

    /**
     * Creates a user for the given app and calls back with the user received from the server.
     */
    public static void createUser(Context context, int appId, String appKey,
                         final AcxServiceManager.AcxServerCallback<AcxSession> callback) {
        Preconditions.requireNonNull(context, "context");
        Preconditions.requirePositive(appId, "appId");
        Preconditions.requireNonNull(appKey, "apiKey");
        Preconditions.requireNonNull(callback, "callback");

        LogFileWriter.logDebugFormat(TAG, "[restapi] createUser: appId=%d", appId);
        // Locale.US keeps the number in ASCII digits, so appId 7 gives /apps/7/users/.
        String path = String.format(Locale.US, "/apps/%d/users/", appId);

        JSONObject body = new JSONObject();
        try {
            // The same timestamp string is both signed and sent as the salt field, so the salt and
            // the signature in one request always match.
            String currentTimestamp = UserRestApi.currentTimestamp();
            String sig = UserRestApi.computeSignature(appId, appKey, currentTimestamp);
            // Device snapshot tagged CREATE_USER. Its JSON is built twice, once for the log line
            // and once for the body.
            AcxDevice device = UserRestApi.buildDevice(context, DeviceUpdater.LifeCycleEvent.CREATE_USER);
            LogFileWriter.logDebug(TAG, "[restapi] createUser: device=" + device.toJson().toString());

            body.put("salt", currentTimestamp);
            body.put("sig", sig);
            body.put("device", device.toJson());
        } catch (JSONException e) {
            AcxError error = new AcxError.Builder(AcxError.AcxErrorType.JSON_EXCEPTION).message(e.getMessage()).build();
            callback.onError(error);
            return;
        } catch (NoSuchAlgorithmException e) {
            AcxError error = new AcxError.Builder(AcxError.AcxErrorType.ENCRYPTION_EXCEPTION).message(e.getMessage()).build();
            callback.onError(error);
            return;
        } catch (UnsupportedEncodingException e) {
            AcxError error = new AcxError.Builder(AcxError.AcxErrorType.ENCRYPTION_EXCEPTION).message(e.getMessage()).build();
            callback.onError(error);
            return;
        }

        // Adapts the HTTP outcome. A user key that is missing or is not an object becomes a
        // JSON_EXCEPTION error, and HTTP errors pass through after logging.
        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    AcxSession user = AcxSession.fromJson(jsonResponse.getJSONObject("user"));
                    LogFileWriter.logDebug(TAG, "[restapi] createUser onSuccess: user=" + user.toString());
                    callback.onSuccess(user);
                } catch (JSONException e) {
                    AcxError error = new AcxError.Builder
                            (AcxError.AcxErrorType.JSON_EXCEPTION).message(e.getMessage()).build();
                    LogFileWriter.logDebug(TAG, "[restapi] createUser onError: json=" + error.getMessage());
                    callback.onError(error);
                }

            }

            @Override
            public void onError(AcxError error) {
                LogFileWriter.logDebug(TAG, "[restapi] createUser onError: " + error.getMessage());
                callback.onError(error);
            }
        };

        // No header or query parameters are sent. The app is identified by the path and the signed
        // body alone.
        RestClient.post(path, null, null, body, httpCallback);
    }

    private static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * SHA-1 hex digest over the app ID, the API key and the salt.
     */
    private static String computeSignature(int appId, String apiKey, String currentTimestamp) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Hashes the decimal app ID, then the key, then the timestamp, one after another. For
        // appId 7, key k and timestamp 1000, the digested input is the bytes of 7k1000, so any
        // change in order or format changes the signature.
        String appIdString = String.valueOf(appId);
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(appIdString.getBytes(), 0, appIdString.length());
        md.update(apiKey.getBytes(),0, apiKey.length());
        md.update(currentTimestamp.getBytes(), 0, currentTimestamp.length());
        // SHA-1 yields 20 bytes, which toHex turns into 40 lowercase hex characters.
        byte[] sha1hash = md.digest();
        String hex = toHex(sha1hash);
        return hex;
    }

    /**
     * Converting a byte array into a hex string.
     */
    private static String toHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        // Each byte produces two characters, high nibble first, so the output is always twice the
        // input length.
        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended before the unsigned shift, so it is the mask that keeps
            // the value in 0..15. Byte 0xFF (-1) becomes 0x0FFFFFFF after the shift, masks to 15,
            // and prints f.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // two_halfs++ < 1 lets the body run exactly twice, once for each nibble.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // The second pass prints the low nibble, so byte 0x3A comes out as 3 then a.
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Shared by all three calls, which differ only in the lifecycle event they pass.
     */
    private static AcxDevice buildDevice(Context context, DeviceUpdater.LifeCycleEvent lifeCycle) {
        AcxDevice device = AcxDevice.create(context, lifeCycle);
        return device;
    }

    /**
     * Signs in a user and calls back with the user received from the server.
     *
     * @param appId   an integer as the application ID
     * @param apiKey  a string as the API key that is used to sign the request
     */

    public static void signIn(Context context, int appId, String apiKey,
                         String ixnoriaUid, final AcxServiceManager.AcxServerCallback<AcxSession> callback) {
        // Unlike createUser, an existing user's ixnoriaUid is required.
        Preconditions.requireNonNull(context, "context");
        Preconditions.requirePositive(appId, "appId");
        Preconditions.requireNonNull(apiKey, "apiKey");
        Preconditions.requireNonNull(ixnoriaUid, "ixnoriaUid");
        Preconditions.requireNonNull(callback, "callback");

        LogFileWriter.logDebugFormat(TAG, "[restapi] signIn: appId=%d ixnoriaUid=%s", appId, ixnoriaUid);
        // appId 7 gives /apps/7/sign-in/.
        String path = String.format(Locale.US, "/apps/%d/sign-in/", appId);

        JSONObject body = new JSONObject();
        try {
            String currentTimestamp = UserRestApi.currentTimestamp();
            String sig = UserRestApi.computeSignature(appId, apiKey, currentTimestamp);
            AcxDevice device = buildDevice(context, DeviceUpdater.LifeCycleEvent.SIGN_IN);
            // Unlike createUser, this sends the caller-supplied ixnoriaUid to sign in to an
            // existing user.
            LogFileWriter.logWithThread(TAG, "[signIn] device=" + device.toJson().toString());

            // The signature covers only the app ID, key and salt; ixnoria_uid is sent alongside it
            // but is not part of the hashed input.
            body.put("ixnoria_uid", ixnoriaUid);
            body.put("salt", currentTimestamp);
            body.put("sig", sig);
            body.put("device", device.toJson());
        } catch (JSONException e) {
            AcxError error = new AcxError.Builder(AcxError.AcxErrorType.JSON_EXCEPTION).message(e.getMessage()).build();
            callback.onError(error);
            return;
        } catch (NoSuchAlgorithmException e) {
            AcxError error = new AcxError.Builder(AcxError.AcxErrorType.ENCRYPTION_EXCEPTION).message(e.getMessage()).build();
            callback.onError(error);
            return;
        } catch (UnsupportedEncodingException e) {
            AcxError error = new AcxError.Builder(AcxError.AcxErrorType.ENCRYPTION_EXCEPTION).message(e.getMessage()).build();
            callback.onError(error);
            return;
        }

        // Same response handling as createUser: the user object is parsed into an AcxSession, and
        // a parse failure becomes a JSON_EXCEPTION error.
        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    AcxSession user = AcxSession.fromJson(jsonResponse.getJSONObject("user"));
                    LogFileWriter.logDebug(TAG, "[restapi] signIn onSuccess: user=" + user.toString());
                    callback.onSuccess(user);
                } catch (JSONException e) {
                    AcxError error = new AcxError.Builder
                            (AcxError.AcxErrorType.JSON_EXCEPTION).message(e.getMessage()).build();
                    LogFileWriter.logDebug(TAG, "[restapi] signIn onError: json=" + error.getMessage());
                    callback.onError(error);
                }

            }

            @Override
            public void onError(AcxError error) {
                LogFileWriter.logDebug(TAG, "[restapi] signIn onError: " + error.getMessage());
                callback.onError(error);
            }
        };

        RestClient.post(path, null, null, body, httpCallback);
    }

    /**
     * Signs out a user. On success the callback receives null; otherwise
     * the error is called back.
     */
    public static void signOut(Context context, long userId, String token, final AcxServiceManager.AcxServerCallback<Void> callback) {
        Preconditions.requireNonNull(context, "context");
        // userId must be positive here. The token authenticates this request in place of a
        // signature.
        Preconditions.requirePositive(userId, "userId");
        Preconditions.requireNonNull(token, "token");
        Preconditions.requireNonNull(callback, "callback");

        LogFileWriter.logDebugFormat(TAG, "[restapi] signOut: userId=%d", userId);
        String path = String.format(Locale.US, "/users/%d/sign-out/", userId);

        Map<String, Object> headerParams = new HashMap<String, Object>();
        // The header value has the form TOKEN followed by a space and the token, the same scheme
        // the stay calls use.
        headerParams.put("Authorization", "TOKEN " + token);

        JSONObject body = new JSONObject();
        try {
            // Only the SIGN_OUT device snapshot goes in the body, with no salt or sig. A JSON
            // failure is reported and stops the request.
            AcxDevice device = buildDevice(context, DeviceUpdater.LifeCycleEvent.SIGN_OUT);
            body.put("device", device.toJson());
        } catch (JSONException e) {
            AcxError error = new AcxError.Builder(AcxError.AcxErrorType.JSON_EXCEPTION).message(e.getMessage()).build();
            callback.onError(error);
            return;
        }

        RestClient.ResponseCallback httpCallback = new RestClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                LogFileWriter.logDebug(TAG, "[restapi] signOut onSuccess");
                // The response body is ignored, and success carries null as the Void result.
                callback.onSuccess(null);
            }

            @Override
            public void onError(AcxError error) {
                LogFileWriter.logDebug(TAG, "[restapi] signOut onError: " + error.getMessage());
                callback.onError(error);
            }
        };
        // Unlike createUser and signIn, this post passes the Authorization header map.
        RestClient.post(path, headerParams, null, body, httpCallback);
    }
}
