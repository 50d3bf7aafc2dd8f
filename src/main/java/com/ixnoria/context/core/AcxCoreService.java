/*
 * Runs the SDK's background location sensing as an Android service: it registers GPS, passive and
 * network listeners whose callbacks arrive on the worker thread's looper, and keeps the GPS
 * request alive only while the current state or a pending single update needs it. Every state
 * change goes through announceGpsState, which holds the instance lock and registers or removes GPS
 * to match. Hot GPS, the repeating tick and status requests are asked for by numbered messages to
 * the worker thread. onCreate must have both worker threads' handlers ready before any listener or
 * message uses them. After shutdown, the public send and post methods silently drop their work.
 */
package com.ixnoria.context.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Message;

import com.ixnoria.context.internal.DeviceMonitor;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.RawDataManager;

/**
 * The SDK's sensing service. It owns the location listeners and the GPS power state that the
 * GpsStateController decides, feeds every fix through the worker thread to the ArrivalDetector,
 * and runs the TaskScheduler on a timer.
 */
public class AcxCoreService extends Service {

    private static final String TAG = AcxCoreService.class.getSimpleName();

    public enum LocationSource { GPS, PASSIVE, NETWORK, EXTERNAL }

    /**
     * Static and volatile so that getGpsState can be read from any thread without a service
     * reference. Writes happen only in announceGpsState, under the instance lock.
     */
    private static volatile CoreInfo.ServiceState gpsState = CoreConfig.defaultState;

    public static CoreInfo.ServiceState getGpsState() {
        return gpsState;
    }

    public Context context;
    LocationCallbackObserver gpsListener;
    LocationCallbackObserver passiveListener;
    LocationCallbackObserver networkListener;
    Location fallbackLocation;
    TaskScheduler autoCheckinController;
    DistanceJumpFilter placeTracker = new DistanceJumpFilter();
    /**
     * Mirrors whether gpsListener currently holds a GPS request. Every register and remove path
     * updates it, so callers never register twice.
     */
    boolean gpsRegistered;
    long gpsRegisterTime;
    public long stateTimestamp;

    private LocationManager locationManager;
    private GpsStateController gpsController;
    private CoreThreads.WorkerThread worker;
    private CoreThreads.ApsWorkerThread apsWorker;

    private Location lastLocation;
    private Location lastNetworkLocation;
    private long lastTimeMark;
    private long lastGpsDataTime;
    private long lastOffTime;
    private long lastUpdateTime;
    private long hotGpsOffTime;
    private long hotGpsSampleRate;
    private float maxWakeupSpeed = -1.0f;
    private boolean firstGpsWake;
    private boolean networkRegistered;
    /**
     * Keeps GPS registered after requestGpsSingleUpdate, even in states that do not need GPS,
     * until onGpsData clears it.
     */
    private boolean singleGpsPending;
    private boolean shutDown;

    private long tickMillis;
    private long tickEndTime;
    /**
     * Runs the controller, then reposts itself every tickMillis on the worker thread, where 0 in
     * tickEndTime means no end. Example: rate 60000 ms and duration 300000 ms started at T run
     * near T, T+60s and so on; the first run after T+300s still runs the controller, then stops
     * instead of reposting.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (autoCheckinController != null) {
                autoCheckinController.run();
            }
            if (tickEndTime > 0 && System.currentTimeMillis() > tickEndTime) {
                stopAutoCheckinImpl(false);
            } else {
                worker.workerHandler.postDelayed(this, tickMillis);
            }
        }
    };

    private final Runnable controller = new Runnable() {
        @Override
        public void run() {
            gpsController.checkAndSwitch();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        CoreServiceManager.getInstance().setCoreService(this);
        AcxBroadcastReceiver.setCoreService(this);
        AppFlags.resetAllFlags(context);
        RawDataManager.initialize(context);
        DeviceMonitor.initialize(context);
        DeviceMonitor.getInstance().start();

        worker = new CoreThreads.WorkerThread(this);
        worker.start();
        apsWorker = new CoreThreads.ApsWorkerThread(this);
        apsWorker.start();
        // Spins until both threads have created their handlers, because every registration and
        // message below dereferences them.
        while (worker.workerHandler == null || apsWorker.apsHandler == null) {
            Thread.yield();
        }

        gpsListener = newListener(LocationSource.GPS);
        passiveListener = newListener(LocationSource.PASSIVE);
        networkListener = newListener(LocationSource.NETWORK);
        ArrivalDetector.getInstance(this).addObserver(ObserverRegistry.getInstance());
        gpsController = new GpsStateController(this);

        registerPassive();
        startNetworkListening();
        // gpsState already starts at defaultState, so force is needed to run the GPS registration
        // logic once.
        announceGpsState(CoreConfig.defaultState, true);

        sendWorkerMessage(Message.obtain(null, 3));
        // Carries rate intervalA and duration 0; startAutoCheckinImpl treats a zero duration as a
        // tick that never ends.
        Message start = Message.obtain(null, 4);
        start.getData().putLong("auto_checkin_sample_rate", CoreConfig.intervalA);
        start.getData().putLong("auto_checkin_duration", 0L);
        sendWorkerMessage(start);
        LogFileWriter.logWithThread(TAG, "[engine] core service created.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The repeating alarm of CoreServiceManager wakes the service with action 2.
        if (intent != null && intent.getIntExtra("action", 0) == 2) {
            runControllerNow();
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    /**
     * Stops sensing and the worker threads; safe to call more than once.
     */
    public synchronized void shutdown() {
        // The flag makes a second call, such as onDestroy after an explicit shutdown, return at
        // once.
        if (shutDown) {
            return;
        }
        shutDown = true;
        // Drops pending messages and the tick and controller posts before listeners are removed.
        // quitSafely lets messages already due finish and discards later ones.
        worker.workerHandler.removeCallbacksAndMessages(null);
        removeUpdates(gpsListener);
        removeUpdates(networkListener);
        removeUpdates(passiveListener);
        gpsRegistered = false;
        networkRegistered = false;
        if (autoCheckinController != null) {
            autoCheckinController.onStop();
        }
        DeviceMonitor.getInstance().stop();
        RawDataManager.close();
        worker.workerHandler.getLooper().quitSafely();
        apsWorker.apsHandler.getLooper().quitSafely();
        LogFileWriter.logWithThread(TAG, "[engine] core service shut down.");
    }

    public void onExternalLocation(Location location) {
        // arg1 carries the source ordinal, so the worker can tell injected fixes from the listener
        // sources.
        Message msg = Message.obtain(null, 1, LocationSource.EXTERNAL.ordinal(), 0, location);
        sendWorkerMessage(msg);
    }

    public void sendWorkerMessage(Message msg) {
        if (!shutDown) {
            worker.workerHandler.sendMessage(msg);
        }
    }

    /**
     * Writes a timer row: the last fix again, with the motion and Wi-Fi state of now.
     */
    public void logTimerLocation() {
        // Falls back to fallbackLocation when no fix has arrived yet, and writes nothing if both
        // are null. Errors are only logged, so one bad row never breaks the timer.
        Location location = lastLocation != null ? lastLocation : fallbackLocation;
        if (location == null) {
            return;
        }
        try {
            ArrivalDetector.getInstance(this).processLocation2(location, true);
        } catch (Exception e) {
            LogFileWriter.logError(TAG, "timer row: " + e.getMessage());
        }
    }

    // ------------- GPS state -------------- //

    /**
     * Moves to the given state and registers or removes the GPS listener to match: GPS runs in
     * WAKEUP, ON2, ON and HOT.
     */
    public synchronized void announceGpsState(CoreInfo.ServiceState newState, boolean force) {
        CoreInfo.ServiceState old = gpsState;
        if (old == newState && !force) {
            return;
        }
        long now = System.currentTimeMillis();
        gpsState = newState;
        LogFileWriter.logWithThread(TAG, "[autocheckin] GPS state " + old + " => " + newState);
        // States whose value is at or below OFF2 stamp lastOffTime; all others stamp
        // lastUpdateTime.
        if (newState.getValue() <= CoreInfo.ServiceState.OFF2.getValue()) {
            lastOffTime = now;
        } else {
            lastUpdateTime = now;
        }
        if (newState == CoreInfo.ServiceState.WAKEUP) {
            firstGpsWake = true;
        }
        // Removal runs before registration, so a move to a non-GPS state drops the listener. A
        // move between two GPS states keeps the existing request and its old rate, which is why
        // startHotGpsImpl removes it first.
        turnOffGpsWhenNotNeeded();
        if (needsGps(newState) && !gpsRegistered) {
            // A failed request leaves gpsRegistered false, so the next announce tries again.
            long rate = newState == CoreInfo.ServiceState.HOT ? hotGpsSampleRate : CoreConfig.shortIntervalMs;
            if (requestUpdates(LocationManager.GPS_PROVIDER, rate, gpsListener)) {
                gpsRegistered = true;
                gpsRegisterTime = now;
            }
        }
    }

    private static boolean needsGps(CoreInfo.ServiceState state) {
        // Relies on the ordering of state values: WAKEUP and every state above it need GPS.
        return state.getValue() >= CoreInfo.ServiceState.WAKEUP.getValue();
    }

    public synchronized void turnOffGpsWhenNotNeeded() {
        // All three checks matter: a pending single update holds GPS even in a state that does not
        // need it.
        if (!needsGps(gpsState) && !singleGpsPending && gpsRegistered) {
            removeUpdates(gpsListener);
            gpsRegistered = false;
        }
    }

    /**
     * Called on every real GPS fix; ends a single-update request.
     */
    public synchronized void onGpsData() {
        // Only the first fix after a single-update request turns GPS off again, and only if the
        // state does not need it.
        if (singleGpsPending) {
            singleGpsPending = false;
            turnOffGpsWhenNotNeeded();
        }
    }

    public void requestGpsIfStale(long now) {
        // Before any GPS data, lastGpsDataTime is 0, so any wall-clock now exceeds intervalB and
        // triggers a request.
        if (now - lastGpsDataTime > CoreConfig.intervalB) {
            requestGpsSingleUpdate();
        }
    }

    public synchronized void requestGpsSingleUpdate() {
        // Does nothing while GPS is already registered, so a state-driven request is never turned
        // into a single one.
        if (gpsRegistered) {
            return;
        }
        if (requestUpdates(LocationManager.GPS_PROVIDER, CoreConfig.shortIntervalMs, gpsListener)) {
            gpsRegistered = true;
            singleGpsPending = true;
            gpsRegisterTime = System.currentTimeMillis();
        }
    }

    public void startHotGpsForAWhile() {
        Message msg = Message.obtain(null, 6);
        msg.getData().putLong("hot_gps_sample_rate", CoreConfig.shortIntervalMs);
        msg.getData().putLong("hot_gps_duration", CoreConfig.windowMs);
        sendWorkerMessage(msg);
    }

    public void sendHotGpsOff() {
        sendWorkerMessage(Message.obtain(null, 7));
    }

    void startHotGpsImpl(long sampleRateMillis, long durationMillis) {
        // Clears any existing registration first so that announceGpsState re-registers at
        // sampleRateMillis. Example: a rate of 1000 ms replaces whatever rate the previous state
        // used.
        hotGpsSampleRate = sampleRateMillis;
        hotGpsOffTime = System.currentTimeMillis() + durationMillis;
        synchronized (this) {
            if (gpsRegistered) {
                removeUpdates(gpsListener);
                gpsRegistered = false;
            }
        }
        announceGpsState(CoreInfo.ServiceState.HOT, true);
    }

    void stopHotGpsImpl() {
        // A hotGpsOffTime of 0 marks that no hot period is running.
        hotGpsOffTime = 0;
        synchronized (this) {
            removeUpdates(gpsListener);
            gpsRegistered = false;
        }
        announceGpsState(CoreInfo.ServiceState.ON, true);
    }

    public void runControllerNow() {
        if (!shutDown) {
            // Posted rather than called, so checkAndSwitch always runs on the worker thread.
            worker.workerHandler.post(controller);
        }
    }

    public void triggerApsTask() {
        if (!shutDown) {
            apsWorker.apsHandler.sendEmptyMessage(1);
        }
    }

    void startAutoCheckinImpl(long sampleRateMillis, long durationMillis, boolean isTriggerBackend) {
        // A non-positive rate falls back to intervalA. A non-positive duration gives tickEndTime
        // 0, meaning the tick never ends.
        tickMillis = sampleRateMillis > 0 ? sampleRateMillis : CoreConfig.intervalA;
        tickEndTime = durationMillis > 0 ? System.currentTimeMillis() + durationMillis : 0;
        // Removing before posting keeps a single tick chain when auto-checkin is restarted.
        worker.workerHandler.removeCallbacks(tick);
        worker.workerHandler.post(tick);
        if (isTriggerBackend) {
            RawDataManager.getInstance().upload(RawDataManager.CallerType.APPLICATION, true, true, null);
        }
    }

    void stopAutoCheckinImpl(boolean isForced) {
        worker.workerHandler.removeCallbacks(tick);
        // A forced stop also cancels a pending controller run. The natural end from the tick
        // leaves it in place.
        if (isForced) {
            worker.workerHandler.removeCallbacks(controller);
        }
    }

    // ------------- listeners -------------- //

    private LocationCallbackObserver newListener(LocationSource source) {
        LocationCallbackObserver listener = new LocationCallbackObserver(this);
        listener.setCheckinType(source);
        return listener;
    }

    /**
     * Returns false when the device lacks the provider or the request is rejected, and only logs
     * the failure. A minimum distance of 0 means only minTimeMillis throttles callbacks, which
     * arrive on the worker looper.
     */
    private boolean requestUpdates(String provider, long minTimeMillis, LocationCallbackObserver listener) {
        try {
            if (locationManager.getProvider(provider) == null) {
                return false;
            }
            locationManager.requestLocationUpdates(provider, minTimeMillis, 0f, listener, worker.workerHandler.getLooper());
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            LogFileWriter.logError(TAG, "requesting " + provider + " failed: " + e.getMessage());
            return false;
        }
    }

    private void removeUpdates(LocationCallbackObserver listener) {
        try {
            locationManager.removeUpdates(listener);
        } catch (SecurityException e) {
            LogFileWriter.logError(TAG, "removing updates failed: " + e.getMessage());
        }
    }

    private void registerPassive() {
        // A minimum time of 0 takes every fix other apps cause, without powering a provider
        // itself.
        requestUpdates(LocationManager.PASSIVE_PROVIDER, 0L, passiveListener);
    }

    public synchronized boolean isNetworkRegistered() {
        return networkRegistered;
    }

    public synchronized void startNetworkListening() {
        if (!networkRegistered) {
            // The flag takes the request's result, so a failed registration is retried on the next
            // call.
            networkRegistered = requestUpdates(LocationManager.NETWORK_PROVIDER, CoreConfig.longIntervalMs, networkListener);
        }
    }

    public synchronized void clearNetworkListener() {
        removeUpdates(networkListener);
        networkRegistered = false;
    }

    public synchronized void refreshNetworkListener() {
        clearNetworkListener();
        startNetworkListening();
    }

    public void logProviderStatus() {
        LogFileWriter.logDebug(TAG, "providers: gps=" + isGpsProviderEnabled() + " network="
                + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isGpsProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void sendStatusRequest() {
        sendWorkerMessage(Message.obtain(null, 8));
    }

    // ------------- last fixes and times -------------- //

    public synchronized boolean isSameAsLast(Location location) {
        // A fix counts as the same only if time, provider, latitude and longitude all match
        // exactly. With no last fix, the answer is false.
        return lastLocation != null && lastLocation.getTime() == location.getTime()
                && lastLocation.getProvider().equals(location.getProvider())
                && lastLocation.getLatitude() == location.getLatitude()
                && lastLocation.getLongitude() == location.getLongitude();
    }

    public synchronized void updateLastLocation(Location location) {
        lastLocation = location;
        // Network fixes are also kept apart, so distanceFromNetwork compares against the latest
        // network fix even after later GPS fixes.
        if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            lastNetworkLocation = location;
        }
    }

    /**
     * Metres from the last network fix, or 0 when there is none.
     */
    public synchronized float distanceFromNetwork(Location location) {
        return lastNetworkLocation == null ? 0f : lastNetworkLocation.distanceTo(location);
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public Location getLastKnownLocation(String provider) {
        // Returns null instead of throwing when permission is missing or the provider name is
        // unknown.
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public long getLastTimeMark() {
        return lastTimeMark;
    }

    public void setLastTimeMark(long lastTimeMark) {
        this.lastTimeMark = lastTimeMark;
    }

    public long getLastGpsDataTime() {
        return lastGpsDataTime;
    }

    public void setLastGpsDataTime(long lastGpsDataTime) {
        this.lastGpsDataTime = lastGpsDataTime;
    }

    public long getLastOffTime() {
        return lastOffTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getHotGpsOffTime() {
        return hotGpsOffTime;
    }

    public float getMaxWakeupSpeed() {
        return maxWakeupSpeed;
    }

    public void setMaxWakeupSpeed(float maxWakeupSpeed) {
        this.maxWakeupSpeed = maxWakeupSpeed;
    }

    public boolean isFirstGpsWake() {
        return firstGpsWake;
    }

    public void setFirstGpsWake(boolean firstGpsWake) {
        this.firstGpsWake = firstGpsWake;
    }
}
