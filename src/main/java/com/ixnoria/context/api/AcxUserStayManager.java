package com.ixnoria.context.api;

import static com.ixnoria.context.internal.Preconditions.requireNonEmpty;
import static com.ixnoria.context.internal.Preconditions.requireNonNull;
import static com.ixnoria.context.internal.Preconditions.requirePositive;

import com.ixnoria.context.api.model.AcxPlace;
import com.ixnoria.context.api.model.AcxUserStay;
import com.ixnoria.context.core.CoreServiceManager;
import com.ixnoria.context.internal.UserStayRestApi;

import java.util.List;

/**
 * Allows an application to register for user stay event updates, to correct events after they occur.
 */
public class AcxUserStayManager {
    /**
     * Shared with the other managers; it is never replaced after construction.
     */
    private final CoreServiceManager coreService;

    /**
     * Constructor.
     * @param coreServiceManager a core service manager.
     */
    AcxUserStayManager(CoreServiceManager coreServiceManager) {
        coreService = coreServiceManager;
    }

    /**
     * Checks the signed state, and throw {@link IllegalStateException} if it is not signed in.
     */
    private void checkSignedIn() {
        // The null test makes a manager built with null fail here with IllegalStateException
        // rather than with NullPointerException.
        if (coreService == null || !coreService.isSignedIn())
            throw new IllegalStateException("Not signed in, must be signed in.");
    }

    /**
     * Starts listening for user stay event updates.
     *
     * @param callback Callback for receiving stay updates.
     * @throws java.lang.IllegalStateException if user is not signed in.
     */
    public void requestUserStayUpdates(AcxUserStayCallback callback) {
        // The listener is registered in the core service, so it stays registered until
        // removeUserStayUpdates is called, even if this manager is no longer used.
        requireNonNull(callback, "callback");
        checkSignedIn();
        coreService.addUserStayListener(callback);
    }

    /**
     * Stops listening for user stay event updates.
     *
     * @throws java.lang.IllegalStateException if user is not signed in.
     */
    public void removeUserStayUpdates() {
        // Requires sign-in even to unregister, so the updates should be removed before signing
        // out.
        checkSignedIn();
        coreService.stopUserStayUpdates();
    }

    /**
     * Fetches a list of user stay events within a specified time interval.
     *
     * <p>The caller must be signed into the user whose stays are being fetched.
     *
     * @param minTimeInUtcMillis Start of the time interval.
     * @param maxTimeInUtcMillis End of the time interval.
     * @param callback Callback for receiving user stays.
     * @throws java.lang.NullPointerException if {@code callback} is null.
     * @throws java.lang.IllegalArgumentException if {@code minTimeInUtcMillis} or {@code maxTimeInUtcMillis} is not positive.
     * @throws java.lang.IllegalStateException if user is not signed in.
     */
    public void fetchUserStayList(long minTimeInUtcMillis, long maxTimeInUtcMillis, AcxServiceManager.AcxServerCallback<List<AcxUserStay>> callback) {
        // Both bounds must be greater than zero, so a time of 0 (the epoch) is refused. The order
        // of the two bounds is not checked here, so min greater than max goes to the server as
        // given.
        requirePositive(minTimeInUtcMillis, "minTimeInUtcMillis");
        requirePositive(maxTimeInUtcMillis, "maxTimeInUtcMillis");
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        // The user id and the token are read from the session at call time, after every check has
        // passed.
        UserStayRestApi.getUserStays(userId, token, minTimeInUtcMillis, maxTimeInUtcMillis, callback);
    }

    /**
     * Deletes a user stay.
     * Note: You can still re-fetch user stay list of corresponding period to get the updated
     * stay list.
     *
     * @param userStayId a user stay id which is obtained by calling {@link AcxUserStayManager#fetchUserStayList}.
     * @param callback a callback for receiving a success/error response.
     * @throws java.lang.NullPointerException if {@code callback} is null.
     * @throws java.lang.IllegalArgumentException if {@code userStayId} is not positive.
     * @throws java.lang.IllegalStateException if user is not signed in.
     */
    public void deleteUserStay(long userStayId, AcxServiceManager.AcxServerCallback<Void> callback) {
        // The stay id must be positive; ids come from fetchUserStayList. The result carries no
        // data (Void) and only reports success or error.
        requirePositive(userStayId, "userStayId");
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        UserStayRestApi.deleteUserStay(userId, token, userStayId, callback);
    }
    
    /**
     * Fetches a list of candidate places for a user stay event.
     * Same as {@link #fetchUserStayFullCandidatePlaceList}.
     *
     * @param userStayId a user stay ID obtained from {@link AcxUserStayManager#fetchUserStayList}
     * @param callback a callback to receive a list of candidates.
     * @throws java.lang.NullPointerException if {@code callback} is null.
     * @throws java.lang.IllegalArgumentException if {@code userStayId} is not positive.
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @see AcxPlace
     * @see AcxServiceManager.AcxServerCallback
     */
    public void fetchUserStayPlaceCandidateList(long userStayId, AcxServiceManager.AcxServerCallback<List<AcxPlace>> callback) {
        // Pure delegation: it has the same checks and exceptions as the full candidate list
        // method.
        fetchUserStayFullCandidatePlaceList(userStayId, callback);
    }

    /**
     * Fetches a list of candidate places for a user stay event.
     *
     * @param userStayId a user stay ID obtained from {@link AcxUserStayManager#fetchUserStayList}.
     * @param callback a callback to receive a list of candidates.
     *
     * @throws java.lang.NullPointerException if {@code callback} is null.
     * @throws java.lang.IllegalArgumentException if {@code userStayId} is not positive.
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @see AcxPlace
     * @see AcxServiceManager.AcxServerCallback
     */
    public void fetchUserStayFullCandidatePlaceList(long userStayId, AcxServiceManager.AcxServerCallback<List<AcxPlace>> callback) {
        requirePositive(userStayId, "userStayId");
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        // Candidates are fetched per stay; one of their ids can then be passed to
        // correctUserStay(long, long, ...).
        UserStayRestApi.getCandidates(userId, token, userStayId, callback);
    }

    /**
     * Corrects a user stay place by choosing an existing place.
     *
     * @param userStayId a user stay ID obtained from {@link AcxUserStayManager#fetchUserStayList}.
     * @param placeId a place ID obtained from {@link AcxUserStayManager#fetchUserStayPlaceCandidateList}.
     * @param callback a callback to receive a newly corrected user stay or an error.
     * @throws java.lang.NullPointerException if {@code callback} is null.
     * @throws java.lang.IllegalArgumentException if {@code userStayId} or {@code placeId} is not positive.
     * @throws java.lang.IllegalStateException if user is not signed in.
     */
    public void correctUserStay(long userStayId, long placeId, AcxServiceManager.AcxServerCallback<AcxUserStay> callback) {
        // Both ids must be greater than zero; the check runs before the callback and session
        // checks.
        requirePositive(userStayId, "userStayId");
        requirePositive(placeId, "placeId");
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        UserStayRestApi.correctUserStay(userId, token, userStayId, placeId, callback);
    }

    /**
     * Creates a new place based on manually provided information and corrects
     * a user stay with it.
     *
     * @param userStayId a user stay ID obtained from {@link com.ixnoria.context.api.AcxUserStayManager#fetchUserStayList}.
     * @param placeName name for the created place
     * @param placeAddress address for the created place
     * @param placeLatitude latitude of the created place
     * @param placeLongitude longitude of the created place
     * @param callback a callback for receiving a newly corrected user stay or an error.
     * @throws java.lang.NullPointerException if {@code callback} is null.
     * @throws java.lang.IllegalArgumentException if {@code userStayId} is not positive or {@code placeName} or {@code placeAddress} is null or empty.
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @see com.ixnoria.context.api.AcxUserStayManager#fetchUserStayList
     */
    public void correctUserStay(long userStayId, String placeName, String placeAddress,
                                      double placeLatitude, double placeLongitude, AcxServiceManager.AcxServerCallback<AcxUserStay> callback) {
        // The name and the address must be non-empty, but the latitude and longitude are not
        // range-checked and are sent as given.
        requirePositive(userStayId, "userStayId");
        requireNonEmpty(placeName, "placeName");
        requireNonEmpty(placeAddress, "placeAddress");
        requireNonNull(callback, "callback");
        checkSignedIn();
        long userId = coreService.getUserId();
        String token = coreService.getAccessToken();
        // This call creates a new place on the server and links it to the stay, unlike the
        // overload that picks an existing place id.
        UserStayRestApi.createPersonalPlace(userId, token, userStayId, placeName, placeAddress, placeLatitude, placeLongitude, callback);
    }

    /**
     * Callback for receiving user stay event updates.
     */
    public interface AcxUserStayCallback {

        /**
         * Called when a user stay update event occurs.
         *
         * @param userStay the corresponding user stay which is updated.
         */
        void onUserStayUpdate(AcxUserStay userStay);
    }
}
