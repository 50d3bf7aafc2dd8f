package com.ixnoria.context.api;

import static com.ixnoria.context.internal.Preconditions.requireNonNull;

import com.ixnoria.context.api.model.AcxImportantPlaceSuggestion;
import com.ixnoria.context.api.model.AcxImportantPlaces;
import com.ixnoria.context.api.model.AcxPlaceStatistics;
import com.ixnoria.context.core.CoreServiceManager;
import com.ixnoria.context.internal.ImportantPlaceSuggestionApi;
import com.ixnoria.context.internal.ImportantPlacesApi;
import com.ixnoria.context.internal.UserStayRestApi;

import java.util.List;

/**
 * Fetches and modifies user's places.
 */
public class AcxPlaceManager {
    /**
     * Not null-checked in the constructor, unlike AcxLocationManager; every public method relies
     * on it through checkSignedIn.
     */
    private final CoreServiceManager coreService;
    
    /**
     * Constructor.
     * @param coreServiceManager a core service manager.
     */
    AcxPlaceManager(CoreServiceManager coreServiceManager) {
        coreService = coreServiceManager;
    }
    
    /**
     * Checks the signed state.
     *
     * @throws java.lang.IllegalStateException if it is not signed in
     */
    private void checkSignedIn() {
        // Every public method calls this after its argument checks and before reading the user id
        // or the token, so no request is built without a session.
        if (!coreService.isSignedIn())
            throw new IllegalStateException("Not signed in, must be signed in.");
    }

    /**
     * Fetches the statistics of the most-stayed places.
     * Answers are delivered through the {@code callback} when they are ready.
     * <p>
     * Failure may be due to invalid arguments (runtime exception), network error (see
     * {@link AcxServiceManager.AcxServerCallback#onError}), etc.
     *
     * @param callback  Callback for receiving a list of the most-stayed places.
     * @see AcxServiceManager.AcxServerCallback
     */
    public void fetchTopStayedPlaceStatisticsList(AcxServiceManager.AcxServerCallback<List<AcxPlaceStatistics>> callback) {
        // The callback is checked before the session, so a null callback gives
        // NullPointerException whatever the sign-in state.
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        // Only this request sends ixnoriaUid as well as the user id and the access token.
        String ixnoriaUid = coreService.getIxnoriaUid();
        UserStayRestApi.getTopPlaces(userId, token, ixnoriaUid, callback);
    }


    /**
     * Fetches a list of pending important place suggestions.
     * <p>
     * See {@link AcxImportantPlaceSuggestion} for more information.
     *
     * @param callback Callback for receiving an list of important place suggestions.
     *                 Note: application must be signed in.
     */
    public void fetchPendingImportantPlaceSuggestionList(AcxServiceManager.AcxServerCallback<List<AcxImportantPlaceSuggestion>> callback) {
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        // The result comes back through the callback on a later call; nothing is returned here.
        ImportantPlaceSuggestionApi.getImportantPlaceSuggestions(userId, token, callback);
    }

    /**
     * Accepts an important place suggestion.
     * <p>
     * Success reply is delivered through
     * {@link AcxServiceManager.AcxServerCallback#onSuccess}.
     *
     * @param suggestion an important place suggestion object.
     * @param placeName  Name for the saved place.
     * @param callback Callback for receiving a success/error.
     */
    public void acceptImportantPlaceSuggestion(AcxImportantPlaceSuggestion suggestion, String placeName,
                                               AcxServiceManager.AcxServerCallback<AcxImportantPlaceSuggestion> callback) {
        // suggestion must not be null because both its type and its place id are read below;
        // placeName is passed on without any check.
        requireNonNull(suggestion, "suggestion");
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        // The server identifies the suggestion by its type and its place id together, not by the
        // suggestion object.
        ImportantPlaceSuggestionApi.acceptSuggestion(userId, token, suggestion.getType(),
                suggestion.getPlace().getId(), placeName, callback);
    }

    /**
     * Rejects an important place suggestion.
     * @param suggestion an important place suggestion object.
     * @param callback Callback for receiving a success/error.
     */
    public void rejectImportantPlaceSuggestion(AcxImportantPlaceSuggestion suggestion,
                                               AcxServiceManager.AcxServerCallback<AcxImportantPlaceSuggestion> callback) {
        // Same checks as accepting a suggestion, except that no place name is sent.
        requireNonNull(suggestion, "suggestion");
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        ImportantPlaceSuggestionApi.rejectSuggestion(userId, token, suggestion.getType(),
                suggestion.getPlace().getId(), callback);
    }


    /**
     * Fetches the user's important places.
     *
     * @param callback Callback for receiving important places.
     */
    public void fetchImportantPlaces(AcxServiceManager.AcxServerCallback<AcxImportantPlaces> callback) {
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        // Like the other fetches, this needs only the user id and the token taken from the
        // signed-in session.
        ImportantPlacesApi.getImportantPlaces(userId, token, callback);
    }
}
