/*
 * Records device context (airplane mode, connectivity, location mode and providers, WiFi state) as
 * timestamped events in ContextStore. It also reacts to power and WiFi-connection changes.
 * initialize creates one shared instance that owns seven sub-monitors. start first saves a
 * snapshot of every setting, then registers a listener with each monitor; every listener writes
 * the matching event again when its monitor reports a change. The listeners for location providers
 * and WiFi state also ask IntentBroadcaster for a settings check. Connecting to WiFi may trigger a
 * raw-data upload, throttled by time and by access-point change.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.ixnoria.context.core.ContextStore;

import java.util.List;
import java.util.Locale;

public final class DeviceMonitor {

    static final String TAG = DeviceMonitor.class.getSimpleName();

    private final Context context;

    private final AirplaneModeMonitor airplaneModeMonitor;

    private final PowerMonitor powerMonitor;

    /**
     * Updated only by the power listener from battery status; it starts false until the first
     * power broadcast arrives.
     */
    private boolean charging = false;

    private final ConnectivityMonitor2 networkMonitor;

    private final LocationModeMonitor locationModeMonitor;

    private final LocationProviderMonitor locationProviderMonitor;

    private final WifiStateMonitor wifiStateMonitor;

    private final NetworkAvailabilityMonitor wifiConnectionMonitor;

    /**
     * Set and cleared by the WiFi availability listener; it starts false until the first
     * availability callback.
     */
    private boolean wifiConnected = false;

    private static DeviceMonitor instance;

    public static void initialize(Context context) {
        Preconditions.requireNonNull(context, "context");
        // Only the first call creates the instance; later calls, even with a different context,
        // keep the first context.
        if (instance == null) {
            instance = new DeviceMonitor(context);
        }
    }

    /**
     * Throws until initialize has run, so initialize must be called first.
     */
    public static DeviceMonitor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Not initialized.");
        }
        return instance;
    }

    /**
     * Creates the monitors but registers nothing; broadcasts are only received after start. The
     * listener fields below are initialized before this body runs.
     */
    private DeviceMonitor(Context context) {
        Preconditions.assertNonNull(context, "context");
        this.context = context;

        airplaneModeMonitor = AirplaneModeMonitor.create(context);
        powerMonitor = PowerMonitor.create(context);
        networkMonitor = ConnectivityMonitor2.create(context);
        locationModeMonitor = LocationModeMonitor.create(context);
        locationProviderMonitor = LocationProviderMonitor.create(context);
        wifiStateMonitor = WifiStateMonitor.create(context);
        wifiConnectionMonitor = NetworkAvailabilityMonitor.create(context);
    }

    public void start() {
        LogFileWriter.logDebug(TAG, "[dev_context] start device monitor.");
        // The snapshot goes first so the store has a baseline for each key before any change event
        // is recorded.
        saveCurrentState();
        airplaneModeMonitor.start(airplaneModeListener);
        powerMonitor.start(powerListener);
        networkMonitor.start(networkListener);
        locationModeMonitor.start(locationModeListener);
        locationProviderMonitor.start(locationProviderListener);
        wifiStateMonitor.start(wifiStateListener);
        wifiConnectionMonitor.start(wifiConnectionListener);
    }

    /**
     * Each sub-monitor's stop does nothing if that monitor was not started.
     */
    public void stop() {
        LogFileWriter.logDebug(TAG, "[dev_context] stop device monitor.");
        airplaneModeMonitor.stop();
        powerMonitor.stop();
        networkMonitor.stop();
        locationModeMonitor.stop();
        locationProviderMonitor.stop();
        wifiStateMonitor.stop();
        wifiConnectionMonitor.stop();
    }

    /**
     * Writes one event for each of five keys, each stamped with its own current time.
     */
    private void saveCurrentState() {
        LogFileWriter.logDebug(TAG, "[dev_context] save current state.");

        saveAirplaneMode(SystemSettings.isAirplaneModeOn(context));

        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo2(context);
        saveConnectivity(networkInfo);

        saveLocationMode();
        saveLocationProviders();

        WifiStates.WifiState wifiState = WifiStates.getWifiState2(context);
        saveWifiState(wifiState);
    }

    private void saveAirplaneMode(boolean isOn) {
        String status = isOn ? "on" : "off";
        LogFileWriter.logDebug(TAG, "[dev_context] save Airplane Mode (AM) : " + status);
        ContextStore.addEvent(now(), ContextStore.ContextKeys.AM, status);
    }

    private void saveConnectivity(NetworkInfo networkInfo) {
        String type;
        String extraInfo;
        String state;
        boolean mobileData = NetworkUtils.isMobileDataEnabled(context);
        // The roaming flag comes from the network info and is false when there is no network.
        boolean roaming = networkInfo != null && networkInfo.isRoaming();

        // Without an active network, type, extra info and state all become "N/A".
        type = networkInfo != null ? networkInfo.getTypeName() + ":" + networkInfo.getSubtypeName() : "N/A";
        extraInfo = networkInfo != null ? networkInfo.getExtraInfo() : "N/A";
        state = networkInfo != null ? networkInfo.getState().name() : "N/A";

        // Gives type:subtype,extra,state,mobileData,roaming; with no active network and mobile
        // data off, the value is "N/A,N/A,N/A,false,false".
        String value = String.format("%s,%s,%s,%b,%b", type, extraInfo, state, mobileData, roaming);
        LogFileWriter.logDebug(TAG, "[dev_context] save Connectivity (C) : " + value);
        ContextStore.addEvent(now(), ContextStore.ContextKeys.CONNECTIVITY, value);
    }

    private void saveLocationMode() {
        String mode = SystemSettings.getLocationMode(context);
        LogFileWriter.logDebug(TAG, "[dev_context] save Location Mode (LM) : " + mode);
        ContextStore.addEvent(now(), ContextStore.ContextKeys.LM, mode);
    }

    private void saveLocationProviders() {
        StringBuilder sb = new StringBuilder();
        List<String> providers = locationProviderMonitor.getProviders();

        // Each provider is appended as name=flag plus a trailing comma, e.g. two providers give
        // "gps=true,network=false,".
        for (String provider : providers) {
            boolean enabled = locationProviderMonitor.isProviderEnabled(provider);
            sb.append(String.format("%s=%b,", provider,enabled));
        }

        LogFileWriter.logDebug(TAG, "[dev_context] save Location Provider (LP) : " + sb.toString());
        ContextStore.addEvent(now(), ContextStore.ContextKeys.LP, sb.toString());
    }

    private void saveWifiState(final WifiStates.WifiState wifiState) {
        // Produces values such as "enabled,true": the lower-cased state name, then whether
        // scanning is always available.
        String state = wifiState.name().toLowerCase(Locale.US);
        boolean alwaysScan = WifiUtils.isScanAlwaysAvailable2(context);
        String value = state + "," + alwaysScan;
        LogFileWriter.logDebug(TAG, String.format("[dev_context] save Wifi StayStateType (WI) : %s", value));
        ContextStore.addEvent(now(), ContextStore.ContextKeys.WI, value);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Called by AirplaneModeMonitor with the value from the broadcast; it records that value
     * rather than reading the setting again.
     */
    private AirplaneModeMonitor.AirplaneModeListener airplaneModeListener = new AirplaneModeMonitor.AirplaneModeListener() {
        @Override
        public void onAirplaneModeChanged(boolean isOn) {
            LogFileWriter.logDebug(TAG, "[dev_context] [onChanged] Airplane Mode");
            saveAirplaneMode(isOn);
        }
    };

    /**
     * PowerMonitor picks these callbacks from the battery status, so they only update the charging
     * flag and write no event.
     */
    private PowerMonitor.PowerStateListener powerListener = new PowerMonitor.PowerStateListener() {
        @Override
        public void onPowerConnected() {
            LogFileWriter.logWithThread(TAG, "[event,sdk] charging conntected.");
            charging = true;
        }

        @Override
        public void onPowerDisconnected() {
            LogFileWriter.logWithThread(TAG, "[event,sdk] charging disconntected.");
            charging = false;
        }
    };

    private ConnectivityMonitor2.ConnectivityListener networkListener = new ConnectivityMonitor2.ConnectivityListener() {

        @Override
        public void onConnectivityChanged(NetworkInfo triggerNetwork,
                                          NetworkInfo otherNetwork,
                                          NetworkInfo activeNetwork,
                                          boolean isFailover,
                                          boolean noConnectivity,
                                          String extraInfo,
                                          String reason) {
            // Three cases: no trigger network is skipped; a network that is available but not
            // connected or connecting is skipped; anything else is saved.
            if (triggerNetwork == null) {
                LogFileWriter.logDebug(TAG, "[dev_context] connectivity changed, but triggerNetwork is null, skip.");
            } else if (!triggerNetwork.isConnectedOrConnecting() && triggerNetwork.isAvailable()) {
                LogFileWriter.logDebug(TAG, "[dev_context] connectivity changed, but trigger:" + triggerNetwork.toString());
            } else {
                LogFileWriter.logDebug(TAG, "[dev_context] connectivity changed, save. ");
                // Records the network that caused the broadcast, not the active network that the
                // startup snapshot uses.
                saveConnectivity(triggerNetwork);
            }
        }
    };

    private LocationModeMonitor.LocationModeListener locationModeListener = new LocationModeMonitor.LocationModeListener() {
        @Override
        public void onModeChanged() {
            LogFileWriter.logDebug(TAG,"[dev_context] Location Mode changed.");
            saveLocationMode();
        }
    };

    private LocationProviderMonitor.ProvidersChangedListener locationProviderListener = new LocationProviderMonitor.ProvidersChangedListener() {
        @Override
        public void onProvidersChanged() {
            LogFileWriter.logDebug(TAG, "[intent] Location Provider changed.");
            // The provider list is recorded first; then, if the network location provider is off,
            // IntentBroadcaster is asked for a system settings check.
            saveLocationProviders();

            boolean enabled = SystemSettings.isNetworkProviderEnabled(context);
            if (!enabled) {
                LogFileWriter.logWithThread(TAG,"[intent] required location settings NOT enabled.");
                IntentBroadcaster.getInstance().sendSystemSettingsCheck();
            } else {
                LogFileWriter.logWithThread(TAG,"[intent] required location settings are enabled.");
            }
        }
    };

    private WifiStateMonitor.WifiStateListener wifiStateListener = new WifiStateMonitor.WifiStateListener() {
        @Override
        public void onWifiStateChanged(WifiStates.WifiState wifiState) {
            LogFileWriter.logDebug(TAG, String.format("[intent] WiFi state changed to %s.", wifiState.name()));
            // The new state is recorded before the check, so an event is written even when the
            // settings check is then requested.
            saveWifiState(wifiState);

            boolean wifiEnabled = SystemSettings.isWifiSettingEnabled(context);
            if (!wifiEnabled) {
                LogFileWriter.logWithThread(TAG, "[intent] required WIFI settings NOT enabled.");
                IntentBroadcaster.getInstance().sendRecommendedSettingsCheck();
            } else {
                LogFileWriter.logWithThread(TAG, "[intent] required WIFI settings are enabled.");
            }
        }
    };

    private NetworkAvailabilityMonitor.AvailabilityListener wifiConnectionListener =
            new NetworkAvailabilityMonitor.AvailabilityListener() {

        // Last BSSID seen by this listener; it holds no real address at first, so the first
        // non-null BSSID after creation counts as a change.
        private String lastBssid = "";

        @Override
        public void onAvailable() {
            LogFileWriter.logWithThread(TAG, "[event,sdk] WIFI conntected.");
            wifiConnected = true;
            // Every WiFi availability callback reaches the upload check; only the elapsed time and
            // the access-point comparison decide whether an upload happens.
            uploadRawDataIfNeeded();
        }

        @Override
        public void onUnavailable() {
            LogFileWriter.logWithThread(TAG, "[event,sdk] WIFI disconntected.");
            wifiConnected = false;
        }

        private void uploadRawDataIfNeeded() {
            LogFileWriter.logDebug(TAG, String.format("[dev_context] [onConnected] WiFi Connectivity, upload raw data."));

            long lastUploadTime = RawDataManager.getInstance().getLastUploadTime();
            // The time since the last raw-data upload, taken from RawDataManager, measured in
            // milliseconds.
            long elapsed = System.currentTimeMillis() - lastUploadTime;

            boolean bssidChanged = checkBssidChanged();

            // Upload sooner when connected to a different access point
            long minTime;
            // A new access point lowers the wait to 600000 ms, otherwise it is 1800000 ms; with 15
            // minutes elapsed, a new BSSID uploads and the same BSSID skips.
            if (bssidChanged) {
                minTime = 600000L;
            } else {
                minTime = 1800000L;
            }

            // The comparison is strict, so an elapsed time exactly equal to the minimum is
            // skipped.
            if (minTime < elapsed) {
                LogFileWriter.logWithThread(TAG, String.format("[rawdata] WIFI upload: elapsed=%d (bssidChanged=%b, minTime=%dms)",
                        elapsed, bssidChanged, minTime));
                try {
                    // An IllegalStateException from upload is logged and swallowed, so a WiFi
                    // event never fails because of it.
                    RawDataManager.getInstance().upload(RawDataManager.CallerType.WIFI_CONNECT, true, false, null);
                } catch (IllegalStateException e) {
                    LogFileWriter.logDebug(TAG, "[autocheckin] raw data manager not initalized.");
                }
            } else {
                LogFileWriter.logWithThread(TAG, String.format("[rawdata] WIFI upload (skip): elapsed=%d (bssidChanged=%b, minTime=%dms)",
                        elapsed, bssidChanged, minTime));
            }
        }

        private boolean checkBssidChanged() {
            WifiInfo wifiInfo = WifiStates.getConnectionInfo2(context);
            if (wifiInfo != null) {
                String bssid = wifiInfo.getBSSID();
                // getBSSID can return null when not associated; that counts as no change.
                boolean changed = bssid != null && !bssid.equals(lastBssid);
                if (changed) {
                    // The stored BSSID only moves when a change is seen, so a null BSSID keeps the
                    // previous one for the next comparison.
                    lastBssid = bssid;
                }
                return changed;
            } else {
                LogFileWriter.logWithThread(TAG, "[rawdata] no WiFi info, assume it hasn't changed.");
                return false;
            }
        }
    };
}
