package com.ixnoria.context.api;

import static com.ixnoria.context.internal.Preconditions.requireNonEmpty;
import static com.ixnoria.context.internal.Preconditions.requireNonNull;
import static com.ixnoria.context.internal.Preconditions.requirePositive;

import android.content.Context;

import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxDomain;
import com.ixnoria.context.core.CoreInfo;
import com.ixnoria.context.core.CoreServiceManager;
import com.ixnoria.context.internal.DeviceUpdater;
import com.ixnoria.context.internal.MotionStateObserver;

/**
 * Controls sign in/out, starting/stopping the ACX-related services,
 * uploading data, and provides access to Location, Place,
 * and UserStay managers.
 *
 * <p>AcxServiceManager is a singleton. To use the singleton, it must first be initialized
 * by calling {@link #initialize(android.content.Context, int, String)}.
 * Use {@link #getInstance()} to retrieve the instance.
 *
 * <p>The instance is valid until {@link #terminate()} is called.
 */
public class AcxServiceManager {
    /**
     * Holds the single instance; it is set only by initialize and cleared by terminate.
     */
    private static AcxServiceManager instance;
    private int appId;
    private String apiKey;
    private CoreServiceManager coreService;
    private AcxLocationManager locationManager;
    private AcxUserStayManager userStayManager;
    private AcxPlaceManager placeManager;

    /**
     * Initializes the ACX sdk.
     * @param appId the app id.
     * @param apiKey the api key.
     * @throws java.lang.IllegalArgumentException if appId is invalid or apiKey is null or empty.
     * @throws java.lang.IllegalStateException if it is already initialized.
     */
    public static void initialize(Context context, int appId, String apiKey)
            throws IllegalArgumentException {
        // The arguments are checked before the already-initialized test, so bad arguments give an
        // argument error even after a successful initialize.
        requireNonNull(context, "context");
        requirePositive(appId, "appId");
        requireNonEmpty(apiKey, "apiKey");


        // A second initialize is refused rather than replacing the instance; call terminate first
        // to initialize again.
        if (instance != null)
            throw new IllegalStateException(AcxServiceManager.class.getSimpleName() + " is already initialized.");
        // The domain starts as AcxConfig.SERVICE_DOMAIN; setServiceDomain can change it later.
        instance = new AcxServiceManager(context, appId, apiKey, AcxConfig.SERVICE_DOMAIN);
    }

    /**
     * Terminates the singleton instance.
     */
    public static void terminate() {
        // Only clears the static reference; the core service and any listeners already registered
        // are left as they are.
        instance = null;
    }

    /**
     * Gets the sole instance of the AcxServiceManager class.
     *
     * @throws java.lang.IllegalStateException if it has not been initialized
     *              through {@link #initialize(android.content.Context, int, String)}.
     */
    public static AcxServiceManager getInstance() throws IllegalStateException {
        // getInstance fails after terminate as well as before the first initialize.
        if (instance == null)
            throw new IllegalStateException(AcxServiceManager.class.getSimpleName() + " is not initialized.");
        return instance;
    }

    /**
     * Private constructor.
     */
    private AcxServiceManager(Context context, int appId, String apiKey, AcxDomain serviceDomain) {
        this.appId = appId;
        this.apiKey = apiKey;
        // The core service must be initialized before getInstance is called on it; the three
        // managers below all share that one instance.
        CoreServiceManager.initialize(context, serviceDomain);
        coreService = CoreServiceManager.getInstance();
        // Runs once for each new AcxServiceManager, before any manager can be handed out.
        coreService.resetLocationSource();
        locationManager = new AcxLocationManager(coreService);
        userStayManager = new AcxUserStayManager(coreService);
        placeManager = new AcxPlaceManager(coreService);

        // Keeps the application context rather than the given one, so that the object held does
        // not tie itself to a shorter-lived context.
        DeviceUpdater.setContext(context.getApplicationContext());
    }

    /**
     * Checks the signed state, and throws a {@link java.lang.IllegalStateException} if it is
     * not in the requisite state.
     *
     * @param signedInRequired True if being signed in is required.
     *                         False if not being signed in is required.
     */
    private void checkSignedState(boolean signedInRequired) {
        // true requires signed in and false requires signed out; either mismatch throws
        // IllegalStateException.
        if (signedInRequired) {
            if (!coreService.isSignedIn())
                throw new IllegalStateException("Not signed in, must be signed in.");
        } else {
            if (coreService.isSignedIn())
                throw new IllegalStateException("Not signed out, must be signed out.");
        }
    }

    /**
     * Returns the app id.
     * @return app id.
     */
    public int getAppId() {
        return appId;
    }

    /**
     * Returns the version of the underlying sdk implementation.
     */
    public String getSdkVersion() {
        return CoreInfo.getVersion();
    }

    /**
     * Returns the current service domain.
     * @return the service domain.
     */
    public AcxDomain getServiceDomain() {
        // Read from the core service each time, so it reflects the last saveDomain call rather
        // than the value given to the constructor.
        return coreService.loadDomain();
    }

    /**
     * Sets the service domain.
     * @param serviceDomain the service domain to use.
     */
    public void setServiceDomain(AcxDomain serviceDomain) {
        requireNonNull(serviceDomain, "serviceDomain");
        coreService.saveDomain(serviceDomain);
    }

    /**
     * Creates a user. This method is asynchronous.
     *
     * <p>After the operation completes, the success callback is passed the generated user id
     * (ixnoriaUid). Failure may be due to a network issue (see {@link AcxServerCallback#onError(com.ixnoria.context.api.model.AcxError)}).
     *
     * <p>Restrictions: Before creating a user, the user must not be signed in, otherwise
     * IllegalStateException is thrown.
     *
     * @param callback Callback for receiving a user id.
     * @throws java.lang.IllegalStateException if user is signed in.
     * @throws java.lang.NullPointerException if callback is null.
     * @see AcxServerCallback
     */
    public void createUser(AcxServerCallback<String> callback) {
        requireNonNull(callback, "callback");
        // createUser and signIn both require a signed-out state, so a second account cannot be
        // started over an existing session.
        checkSignedState(false);
        coreService.createUser(appId, apiKey, callback);
    }

    /**
     * Signs in to an existing user. This method is asynchronous.
     *
     * <p>Success reply is through the callback onSuccess.
     * Failure may be due to an invalid {@code ixnoriaUid} or a network issue.
     *
     * <p>Restrictions: Before sign in, the user must not be signed in, otherwise
     * IllegalStateException is thrown.
     *
     * @param ixnoriaUid The user to sign in to.
     * @param callback Callback for receiving the ixnoriaUid.
     * @throws java.lang.IllegalStateException if user is signed in.
     * @throws java.lang.NullPointerException if {@code callback} is null.
     */
    public void signIn(String ixnoriaUid, AcxServerCallback<String> callback) {
        // ixnoriaUid must be non-null and non-empty; the check runs before the callback and sign-in
        // checks.
        requireNonEmpty(ixnoriaUid, "ixnoriaUid");
        requireNonNull(callback, "callback");
        checkSignedState(false);
        coreService.signIn(ixnoriaUid, appId, apiKey, callback);
    }

    /**
     * Signs out of the user.
     *
     * <p>Restrictions: Before sign out, the user must be signed in,
     * otherwise IllegalStateException is thrown.
     * In addition, the context service must not be on, otherwise IllegalStateException is
     * thrown.
     *
     * @throws java.lang.IllegalStateException if user is not signed in or if the context service
     *                                         is on.
     */
    public void signOut() {
        // Sign-out needs a signed-in user and a stopped context service; the service check uses
        // the requested state from isOnRequested.
        checkSignedState(true);
        if (isContextServiceOn())
            throw new IllegalStateException("Cannot sign out when context service is started.");
        coreService.signOut();
    }

    /**
     * Returns whether the SDK is signed in.
     */
    public boolean isSignedIn() {
        return coreService.isSignedIn();
    }

    /**
     * Gets the user id.
     *
     * <p>Restrictions: The user must be signed in,
     * otherwise IllegalStateException is thrown.
     *
     * @return The user id.
     * @throws java.lang.IllegalStateException if user is not signed in.
     */
    public String getIxnoriaUid() throws IllegalStateException {
        checkSignedState(true);
        return coreService.getIxnoriaUid();
    }

    /**
     * Gets the device id.
     *
     * <p>Restrictions: The user must be signed in, otherwise IllegalStateException is thrown.
     *
     * @return The device id.
     * @throws java.lang.IllegalStateException if user is not signed in.
     */
    public long getDeviceId() {
        checkSignedState(true);
        return coreService.getDeviceId();
    }

    /**
     * {@link com.ixnoria.context.core.CoreServiceManager#startCoreService()}
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @see com.ixnoria.context.core.CoreServiceManager#startCoreService()
     */
    public void startContextService() throws IllegalStateException {
        checkSignedState(true);
        // Calling this again while the service is already on is not rejected here; only the
        // sign-in state is checked.
        coreService.startCoreService();
    }

    /**
     * {@link com.ixnoria.context.core.CoreServiceManager#stopCoreService()}
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @see com.ixnoria.context.core.CoreServiceManager#stopCoreService()
     */
    public void stopContextService() throws IllegalStateException {
        checkSignedState(true);
        coreService.stopCoreService();
    }

    /**
     * Is context service on?
     *
     * @return whether {@link #startContextService()} has been requested.
     * @see #startContextService()
     * @see #stopContextService()
     */
    public boolean isContextServiceOn() {
        // Reports whether a start was requested, not whether the service is actually running.
        return coreService.isOnRequested();
    }

    /**
     * Sets whether context data is uploaded only on Wi-Fi.
     * @see com.ixnoria.context.core.CoreServiceManager#setEnabled(boolean)
     */
    public void setUploadContextDataOnlyOnWifi(boolean isEnabled) {
        // Unlike most methods, no sign-in check is made here.
        coreService.setEnabled(isEnabled);
    }

    /**
     * Uploads recorded context data in background.
     *
     * <p>Restrictions: The user must be signed in, otherwise IllegalStateException is thrown.
     *
     * @param callback Callback for receiving a success/error.
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @see AcxServerCallback
     */
    public void uploadContextData(AcxServerCallback<Void> callback) {
        requireNonNull(callback, "callback");
        checkSignedState(true);
        coreService.uploadRawData(callback);
    }

    /**
     * {@link #uploadContextData(com.ixnoria.context.api.AcxServiceManager.AcxServerCallback)}.
     * @see #uploadContextData(com.ixnoria.context.api.AcxServiceManager.AcxServerCallback)
     */
    public void uploadSensorData(AcxServerCallback<Void> callback) {
        // Alias kept for older callers; it has the same checks and behavior as uploadContextData.
        uploadContextData(callback);
    }

    /**
     * Does nothing; diagnostic log upload is not supported.
     * @param callback not used.
     */
    public void uploadDiagnosticLogs(AcxServerCallback<Void> callback) {

    }

    /**
     * Gets the location manager.
     *
     * <p>Restrictions: The user must be signed in, otherwise IllegalStateException is thrown.
     *
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @return The location manager.
     */
    public AcxLocationManager getLocationManager() {
        // The manager itself exists from construction, but it is handed out only while signed in.
        checkSignedState(true);
        return locationManager;
    }

    /**
     * Gets the user stay manager.
     *
     * <p>Restrictions: The user must be signed in, otherwise IllegalStateException is thrown.
     *
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @return The user stay manager.
     */
    public AcxUserStayManager getUserStayManager() {
        checkSignedState(true);
        return userStayManager;
    }

    /**
     * Gets the place manager.
     *
     * <p>Restrictions: The user must be signed in, otherwise IllegalStateException is thrown.
     *
     * @throws java.lang.IllegalStateException if user is not signed in.
     * @return The place manager.
     */
    public AcxPlaceManager getPlaceManager() {
        checkSignedState(true);
        return placeManager;
    }

    /**
     * Gets the motion state manager.
     *
     * @return The motion state manager.
     */
    public MotionStateObserver getMotionManager() {
        // Needs no sign-in check and comes straight from the core service.
        return coreService.getStayManager();
    }

    /**
     * Callback for API calls.
     * onSuccess is invoked when the operation is completed from the server.
     * onError is called otherwise.
     *
     * @param <T> Data for success case.
     */
    public interface AcxServerCallback<T> {

        /**
         * Callback for API calls, see {@link AcxServerCallback}.
         *
         * @param error Error code.
         */
        void onError(AcxError error);

        /**
         * Callback for API calls, see {@link AcxServerCallback}.
         *
         * @param response Data for success case.
         */
        void onSuccess(T response);
    }
}
