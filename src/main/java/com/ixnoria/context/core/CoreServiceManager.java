/*
 * Owns the SDK's singleton engine. It wires up storage, account, domain, logging and alarm setup,
 * keeps the signed-in account consistent with the saved server domain, and starts or stops the
 * core monitoring service. Either initialize or the boot path creates the instance, after which
 * getInstance serves callers. The constructor resumes monitoring when a user is signed in and the
 * saved on-state is true. Start, stop and domain state persist in default SharedPreferences so
 * they survive restarts, and stay and location callbacks are routed to the StayObserver it
 * registers with ObserverRegistry.
 */
package com.ixnoria.context.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ixnoria.context.api.AcxLocationManager;
import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.AcxUserStayManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxAccount;
import com.ixnoria.context.api.model.internal.AcxDomain;
import com.ixnoria.context.api.model.internal.AcxSession;
import com.ixnoria.context.internal.DeviceUpdater;
import com.ixnoria.context.internal.EventManager;
import com.ixnoria.context.internal.HttpConnectionManager;
import com.ixnoria.context.internal.IntentBroadcaster;
import com.ixnoria.context.internal.LocationChangeListener;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.LogPoster;
import com.ixnoria.context.internal.MotionStateObserver;
import com.ixnoria.context.internal.NetworkRunner;
import com.ixnoria.context.internal.AlNetworkClient;
import com.ixnoria.context.internal.Preconditions;
import com.ixnoria.context.internal.RawDataManager;
import com.ixnoria.context.internal.SettingsStore;
import com.ixnoria.context.internal.StayObserver;
import com.ixnoria.context.internal.UserRestApi;

public class CoreServiceManager {

    private static final String TAG = CoreServiceManager.class.getSimpleName();

    // Singleton instance.
    private static volatile CoreServiceManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final AlarmManager alarmManager;
    /**
     * Built in the constructor and used by scheduleRepeatingAlarm and cancelAlarm.
     */
    private PendingIntent alarmIntent;
    private final AccountManager authManager;
    /**
     * Set and cleared on the worker threads of startCoreService and stopCoreService, and checked
     * to skip repeated start or stop requests.
     */
    private boolean started = false;

    private StayObserver locationManager;
    private MotionStateObserver stayManager;
    private NetworkRunner networkRunner;
    private AcxCoreService coreService;
    private Runnable pendingRunnable = null;

    /**
     * Initializes the CoreServiceManager singleton instance with the given service domain.
     * If an instance already exists, its domain is updated when it has changed.
     *
     * @param context Android application context.
     * @param serviceDomain service domain to use.
     */
    public static synchronized void initialize(Context context, AcxDomain serviceDomain) {
        Preconditions.requireNonNull(context, "context");
        Preconditions.requireNonNull(serviceDomain, "serviceDomain");
        if (instance == null) {
            instance = new CoreServiceManager(context, serviceDomain);
        } else if (instance.isDomainChanged(serviceDomain)) {
            LogFileWriter.logWithThread(TAG, "[engine] core service manager is already initialized, update base URL.");
            if (instance.isSignedIn()) {
                // Sign out if base URL changed.
                LogFileWriter.logWithThread(TAG, "[engine] new domain, sign out.");
                instance.signOut();
            }
            instance.saveDomain(serviceDomain);
            instance.updateDomain(serviceDomain);
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] core service manager is already initialized, base URL is same.");
        }
    }

    /**
     * Used by the boot receiver, which has no domain to pass, so the constructor receives null. An
     * IllegalStateException from the constructor is logged, and because instance stays null a
     * later call can try again.
     */
    static synchronized void initializeIfNeeded(Context context) {
        Preconditions.requireNonNull(context, "context");
        if (instance == null) {
            try {
                instance = new CoreServiceManager(context, null);
            } catch (IllegalStateException e) {
                LogFileWriter.logWithThread(TAG, "[engine] initializing core service failed : " + e.getMessage());
            }
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] core service manager is already initialized.");
        }
    }

    /**
     * Gets the {@link CoreServiceManager} singleton instance.
     *
     * @throws IllegalStateException thrown if the {@link #initialize} method has not been called prior to this.
     */
    public static synchronized CoreServiceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("The ALCoreServiceManager is not initialized.");
        }
        return instance;
    }

    private CoreServiceManager(Context context, AcxDomain serviceDomain) {

        Preconditions.assertNonNull(context, "context");
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        // AccountManager.initialize runs before AccountManager.getInstance below, and the domain
        // is configured before the network client is built further down.
        initStorage();
        // Clears AppFlags.flagZ and flagA each time the manager is built. setEnabled later sets
        // flagZ.
        resetFlags();
        initAuth();
        initDomain(serviceDomain);
        initLogging();
        initDatabase();
        createAlarmIntent();

        authManager = AccountManager.getInstance();

        // Compares against the URL saved by an earlier run. A changed domain signs out the stored
        // account so it is not carried over to a different server.
        if (isDomainChanged(serviceDomain)) {
            if (isSignedIn()) {
                // Sign out if base URL changed.
                LogFileWriter.logWithThread(TAG, "[engine] new domain, sign out.");
                signOut();
            } else {
                LogFileWriter.logWithThread(TAG, "[engine] new domain, but not signed in.");
            }
            saveDomain(serviceDomain);
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] same domain as set.");
        }

        startPersistentService(this.context);

        AlNetworkClient nc = new AlNetworkClient(AccountManager.getInstance());
        networkRunner = NetworkRunner.getInstance(nc);

        // Register in delegate.
        locationManager = new StayObserver(context, networkRunner);
        stayManager = new MotionStateObserver();
        ObserverRegistry delegate = ObserverRegistry.getInstance();

        delegate.addObserver(locationManager);
        delegate.addObserver(stayManager);

        // Resumes monitoring after a process restart when the previous session left the on-state
        // saved as true.
        if (isSignedIn() && isOnRequested()) {
            LogFileWriter.logWithThread(TAG, "[engine] resume saved status (start core service).");
            startCoreService();
        }
    }

    private void resetFlags() {
        AppFlags.flagZ = false;
        AppFlags.flagA = false;
    }

    private void initStorage() {
        SettingsStore.initialize(this.context);
    }

    private void initAuth() {
        AccountManager.initialize(this.context);
    }

    private void initDomain(AcxDomain serviceDomain) {
        HttpConnectionManager.init(serviceDomain);
        AlNetworkClient.setDomain(serviceDomain.toDomain());
    }

    private void updateDomain(AcxDomain serviceDomain) {
        HttpConnectionManager.getInstance().setDomain(serviceDomain);
        AlNetworkClient.setDomain(serviceDomain.toDomain());
    }

    private void initLogging() {
        LogFileWriter.setDirectoryName(context.getPackageName());
        LogPoster.init();
    }

    private void initDatabase() {
        IntentBroadcaster.init(context);
    }

    /**
     * The "action" extra is 2. FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent so
     * this one replaces it.
     */
    private void createAlarmIntent() {
        Intent intent = new Intent(context, AcxCoreService.class);
        intent.putExtra("action", 2);
        alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private boolean isDomainChanged(AcxDomain serviceDomain) {
        // Returns true if the base URL has changed.
        String savedBaseUrl = prefs.getString("IXNORIA_SERVER_DOMAIN_BASE_URL", "");
        LogFileWriter.logWithThread(TAG, "[engine] saved:" + savedBaseUrl + " new:" + serviceDomain.getUrl());
        return !serviceDomain.getUrl().equals(savedBaseUrl);
    }

    /**
     * A null domain is skipped, leaving the saved URL as it was. commit writes the value
     * synchronously.
     */
    public void saveDomain(AcxDomain serviceDomain) throws IllegalStateException {
        if (serviceDomain != null) {
            LogFileWriter.logWithThread(TAG, "[engine] set base URL to : " + serviceDomain.getUrl());
            prefs.edit().putString("IXNORIA_SERVER_DOMAIN_BASE_URL", serviceDomain.getUrl()).commit();
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] skip set base URL.");
        }
    }

    /**
     * A stored value of the form base/api becomes base before matching, because the /api$ pattern
     * removes only a trailing suffix.
     */
    public AcxDomain loadDomain() {
        String baseUrl = prefs.getString("IXNORIA_SERVER_DOMAIN_BASE_URL", "");
        // Stored as getUrl(), with its "/api"; fromUrl takes the bare base URL.
        AcxDomain serviceDomain = AcxDomain.fromUrl(baseUrl.replaceFirst("/api$", ""));
        // An empty stored value is never cleared. Only a non-empty URL that fromUrl cannot match,
        // and so maps to NONE, is removed.
        if (!baseUrl.isEmpty() && serviceDomain == AcxDomain.NONE) {
            // Clear if URL is not empty, but is invalid due to URL changes.
            LogFileWriter.logDebug(TAG, String.format("[engine] baseUrl=%s, URL may have changed, delete.", baseUrl));
            clearSavedDomain();
        }
        return serviceDomain;
    }

    private void clearSavedDomain() {
        prefs.edit().remove("IXNORIA_SERVER_DOMAIN_BASE_URL").commit();
    }

    /**
     * Started on every construction, whether or not monitoring is on.
     */
    private void startPersistentService(Context context) {
        Preconditions.assertNonNull(context, "context");
        Intent serviceIntent = new Intent(context, AcxPersistentService.class);
        context.startService(serviceIntent);
    }

    /**
     * Until this is called, stopCoreService cannot shut the service down and onExternalLocation
     * forwards nothing.
     */
    void setCoreService(AcxCoreService service) {
        Preconditions.assertNonNull(service, "service");
        this.coreService = service;
    }

    // ------------- Auth Management -------------- //

    public void createUser(final int appId, final String apiKey, final AcxServiceManager.AcxServerCallback<String> callback) {

        LogFileWriter.logWithThread(TAG, "[engine] create new user.");

        // If local sign-in throws, the local state is rolled back with signOut and the caller
        // receives ENCRYPTION_EXCEPTION carrying the exception's message.
        AcxServiceManager.AcxServerCallback<AcxSession> restCallback = new AcxServiceManager.AcxServerCallback<AcxSession>() {
            @Override
            public void onSuccess(AcxSession result) {
                try {
                    LogFileWriter.logWithThread(TAG, "[users] onSuccess, locally signing in.");
                    signInUser(appId, result);
                    callback.onSuccess(result.getIxnoriaUid());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFileWriter.logWithThread(TAG, "[users] onSuccess, exception, error: " + e.getMessage());

                    signOut();
                    callback.onError(new AcxError.Builder(AcxError.AcxErrorType.ENCRYPTION_EXCEPTION).message(e.getMessage()).build());
                }
            }

            @Override
            public void onError(AcxError error) {
                LogFileWriter.logWithThread(TAG, "[users] onError : " + error.getMessage());
                callback.onError(error);
            }
        };

        UserRestApi.createUser(context, appId, apiKey, restCallback);
    }

    /**
     * Builds the account from the server session, using the session id as the user id and the
     * device's id as the device id. Any account already signed in is signed out first, so only the
     * new one remains.
     */
    private void signInUser(int appId, AcxSession user) throws Exception {
        AcxAccount userAccount = new AcxAccount.AcxAccountBuilder()
                .setAppId(appId)
                .setIxnoriaUid(user.getIxnoriaUid())
                .setToken(user.getToken())
                .setUserId(user.getSessionId())
                .setDeviceId(user.getDevice().getId())
                .build();


        if (!authManager.isSignedIn()) {
            LogFileWriter.logWithThread(TAG, "[users] Signing in : userAccount=" + userAccount.toString());
            authManager.signIn(userAccount);
        } else {
            LogFileWriter.logWithThread(TAG, "[users][warning] Signing out before sign-in: userAccount=" + userAccount.toString());
            authManager.signOut();
            authManager.signIn(userAccount);
        }

        // EventManager is asked to migrate from the temporary device id to the server-assigned one
        // only when it is initialized. The temporary id is cleared in either case.
        if (EventManager.isInitialized()) {
            String tempDeviceId = authManager.getTempDeviceId();
            long deviceId = user.getDevice().getId();
            EventManager.getInstance().onDeviceIdMigration(tempDeviceId, deviceId);
        }
        authManager.clearTempDeviceId();

    }

    public void signIn(String ixnoriaUid, final int appId, String apiKey, final AcxServiceManager.AcxServerCallback<String> callback) {
        LogFileWriter.logWithThread(TAG, "[engine] sign in user.");

        // Unlike createUser, a failure here reports ENCRYPTION_EXCEPTION without signing out.
        AcxServiceManager.AcxServerCallback<AcxSession> restCallback = new AcxServiceManager.AcxServerCallback<AcxSession>() {
            @Override
            public void onSuccess(AcxSession result) {
                try {
                    signInUser(appId, result);
                    callback.onSuccess(result.getIxnoriaUid());
                } catch (Exception e) {
                    callback.onError(new AcxError.Builder(AcxError.AcxErrorType.ENCRYPTION_EXCEPTION).message(e.getMessage()).build());
                }
            }

            @Override
            public void onError(AcxError error) {
                callback.onError(error);
            }
        };

        UserRestApi.signIn(context, appId, apiKey, ixnoriaUid, restCallback);

    }

    public void signOut() {
        LogFileWriter.logWithThread(TAG, "[engine] sign out.");

        // User id and token are captured before the local sign-out, because afterwards the getters
        // would return -1 and "".
        final long userId = getUserId();
        final String token = getAccessToken();

        AcxServiceManager.AcxServerCallback<Void> restCallback = new AcxServiceManager.AcxServerCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                LogFileWriter.logDebug(TAG, "[engine] sign out server call succeeded.");
            }

            @Override
            public void onError(AcxError error) {
                LogFileWriter.logDebug(TAG, "[engine] sign out server call failed.");
            }
        };

        // The local account is cleared right after the server request is issued, whatever its
        // outcome. The callback only logs the result.
        if (authManager.isSignedIn()) {
            UserRestApi.signOut(context, userId, token, restCallback);
            try {
                authManager.signOut();
            } catch (IllegalStateException e) {
                LogFileWriter.logWithThread(TAG, "[engine] already signed out.");
            }
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] already signed out.");
        }
    }

    public boolean isSignedIn() {
        return authManager.isSignedIn();
    }

    public String getIxnoriaUid() {
        // Returns "" rather than failing when signed out. The getters below follow the same
        // pattern, using -1 for the device and user ids and "" for the token.
        return authManager.isSignedIn() ? authManager.getAccount().getIxnoriaUid() : "";
    }

    public long getDeviceId() {
        if (authManager.isSignedIn()) {
            return authManager.getAccount().getDeviceId();
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] [warning] getDeviceId (not signed in).");
            return -1;
        }
    }

    public long getUserId() {
        if (authManager.isSignedIn()) {
            return authManager.getAccount().getUserId();
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] [warning] getUserId (not signed in).");
            return -1;
        }
    }

    public String getAccessToken() {
        if (authManager.isSignedIn()) {
            return authManager.getAccount().getToken();
        } else {
            LogFileWriter.logWithThread(TAG, "[engine] [warning] getToken (not signed in).");
            return "";
        }
    }

    // ------------- Motion Management -------------- //

    public void startCoreService() {
        LogFileWriter.logWithThread(TAG, "[engine] start core service.");

        if (started) {
            LogFileWriter.logWithThread(TAG, "[engine] core service is already started.");
            return;
        }

        // The on-state is saved before the worker thread runs, so it is persisted even if the
        // start does not complete. Saving it also turns on restore after boot.
        saveOnState(true);
        // Service start, the START_MONITORING device update, observer registration and alarm
        // scheduling all run off the calling thread, in that order.
        new Thread() {
            public void run() {
                context.startService(new Intent(context, AcxCoreService.class));
                started = true;

                final long userId = getUserId();
                final long deviceId = getDeviceId();
                final String token = getAccessToken();
                DeviceUpdater.updateDevice(userId, deviceId, token, DeviceUpdater.LifeCycleEvent.START_MONITORING);
                registerDelegates();
                scheduleRepeatingAlarm();
            }
        }.start();

    }

    private void registerDelegates() {
        ObserverRegistry delegate = ObserverRegistry.getInstance();

        delegate.addObserver(locationManager);
        delegate.addObserver(stayManager);
    }

    /**
     * Only sets AppFlags.flagZ, which the constructor resets to false.
     */
    public void setEnabled(boolean isEnabled) {
        AppFlags.flagZ = isEnabled;
    }

    public void stopCoreService() {
        LogFileWriter.logWithThread(TAG, "[engine] stop core service.");

        if (!started) {
            LogFileWriter.logWithThread(TAG, "[engine] core service is already stopped.");
            return;
        }

        // Read on the calling thread before the worker starts, so the STOP_MONITORING update
        // carries the account as it is at the time of the call.
        final long userId = getUserId();
        final long deviceId = getDeviceId();
        final String token = getAccessToken();

        saveOnState(false);
        new Thread() {
            public void run() {

                // The service is shut down before stopService. When setCoreService was never
                // called, the service is only stopped.
                if (coreService != null) {
                    coreService.shutdown();
                }
                context.stopService(new Intent(context, AcxCoreService.class));
                started = false;
                DeviceUpdater.updateDevice(userId, deviceId, token, DeviceUpdater.LifeCycleEvent.STOP_MONITORING);
                unregisterDelegates();
                cancelAlarm();
            }
        }.start();

    }

    private void unregisterDelegates() {
        ObserverRegistry.getInstance().clearObservers();
    }

    private void scheduleRepeatingAlarm() {
        // Repeating interval: 10 min.
        // Trigger at: now + 10 min.

        long registerTime = prefs.getLong("register_time", 0);

        LogFileWriter.logDebug(TAG, "[engine] @@@@@@@@ register time = " + registerTime);
        // No alarm is set when register_time is missing (read as 0) or the on-state is false. For
        // example, at elapsed time 5,000 ms the first alarm fires at 605,000 ms and then every
        // 600,000 ms, waking the device.
        if (registerTime > 0 && isOnRequested()) {
            final long DEFAULT_TRIGGER_AT_MS = 600000L;
            long triggerAtMillis = SystemClock.elapsedRealtime() + DEFAULT_TRIGGER_AT_MS;

            alarmManager.setRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, DEFAULT_TRIGGER_AT_MS, alarmIntent);
        }
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }

    }

    /**
     * Defaults to false, so a fresh install does not auto-start monitoring.
     */
    public boolean isOnRequested() {
        return prefs.getBoolean("IXNORIA_ON_OR_EXTERNAL", false);
    }

    /**
     * Writes both keys in one commit: the on-state read by isOnRequested and the boot flag read by
     * AcxBroadcastReceiver. As a result, stopping also disables restart after boot.
     */
    private void saveOnState(boolean isOnRequested) {
        prefs.edit()
                .putBoolean("IXNORIA_ON_OR_EXTERNAL", isOnRequested)
                .putBoolean("PREF_AUTO_REBOOT_ON", isOnRequested)
                .commit();
    }

    // for location shifts

    public void addLocationListener(final AcxLocationManager.AcxLocationCallback listener) {
        // Only the first location is forwarded to the caller; the second argument is dropped.
        LocationChangeListener shifter = new LocationChangeListener() {
            @Override
            public void onLocationChanged(Location internalLocation, Location internalLocationCGJ) {
                listener.onLocationUpdate(internalLocation);
            }
        };
        locationManager.setLocationShifter(shifter);
    }

    public void startLocationUpdates() {
        // Clears the shifter that addLocationListener installs.
        locationManager.clearLocationShifter();
    }

    public void addPotentialStayListener(AcxLocationManager.AcxPotentialUserStayCallback listener) {
        locationManager.setPotentialUserStayCallback(listener);
    }

    public void stopPotentialStay() {
        locationManager.clearPotentialUserStayCallback();
    }

    public void addUserStayListener(AcxUserStayManager.AcxUserStayCallback listener) {
        locationManager.setUserStayCallback(listener);
    }

    public void stopUserStayUpdates() {
        locationManager.clearUserStayCallback();
    }

    public StayObserver getLocationManager() {
        return locationManager;
    }

    public MotionStateObserver getStayManager() {
        return stayManager;
    }

    public void uploadRawData(final AcxServiceManager.AcxServerCallback<Void> listener) {
        try {
            // Any upload error reaches the listener as a generic HTTP_EXCEPTION, and the original
            // error is not passed on. A null listener is allowed.
            AcxServiceManager.AcxServerCallback<Void> callback = new AcxServiceManager.AcxServerCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (listener != null) {
                        listener.onSuccess(null);
                    }
                }

                @Override
                public void onError(AcxError error) {
                    if (listener != null) {
                        String message =  "Uploading raw data failed.";
                        listener.onError(new AcxError.Builder(AcxError.AcxErrorType.HTTP_EXCEPTION)
                                .message(message).build());
                    }
                }
            };
            // Uploads as APPLICATION. If the manager has shut down, the IllegalStateException is
            // logged and the listener is never called.
            RawDataManager.getInstance().upload(RawDataManager.CallerType.APPLICATION, true, false, callback);
        } catch (IllegalStateException e) {
            // Raw data manager is already shut.
            LogFileWriter.logWithThread(TAG, "[rawdata][WARNING] manager closed: " + e.getMessage());
        }
    }

    public void onExternalLocation(Location location) {
        // External locations are dropped until setCoreService has been called.
        if (coreService != null) {
            coreService.onExternalLocation(location);

            LogFileWriter.logDebug(TAG, "got external location: (" + location.getLatitude()	+ "," + location.getLongitude()
                    	+ "," + location.getAccuracy() + "):" + location.getProvider());

        }
    }

    /**
     * Disables location sampling, marks the external location source as none
     * and enables the external location flag.
     */
    public void resetLocationSource() {
        // Sampling is turned off first, which also clears flagT but leaves the sample count
        // unchanged. The stored source is then set to "None", and finally externalLocationDisabled
        // is set to false.
        setLocationEnabled(false);
        markExternalLocationSource();
        setLocationSourceFlag(true);
    }

    private void setLocationSourceFlag(boolean isUse) {
        // The flag is inverted, so passing true sets externalLocationDisabled to false.
        CoreConfig.externalLocationDisabled = !isUse;
    }

    /**
     * Enabling also sets locationSampleCount to 100, while disabling leaves the count as it was.
     * flagT always mirrors the argument.
     */
    public void setLocationEnabled(boolean isUse) {
        CoreConfig.locationEnabled = isUse;
        if( isUse ){
            CoreConfig.locationSampleCount = 100;
        }
        
        CoreConfig.flagT = isUse;
    }

    private void markExternalLocationSource(){
            SettingsStore.getInstance().putString2(
                "externalLocationSource",
                "None");        
    }
}
