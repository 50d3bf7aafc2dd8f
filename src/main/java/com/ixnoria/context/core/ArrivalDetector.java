/*
 * Turns each incoming Android location into a stored row and into arrival and departure decisions
 * for a place. processLocation2 is the entry point. It picks the location to use: a timer-driven
 * call uses the last accepted real reading. It then notifies observers with a copy and drops stale
 * or too-frequent real readings. Next it builds a LocationRow and a LocationRecord carrying reason
 * bits, battery, motion, wifi and event data, and hands it to RawDataManager and, when enabled, to
 * an in-memory queue. onLocation keeps a running centroid of good-accuracy readings: a long enough
 * stay within 240 m marks arrival, and later readings beyond 240 m of the arrival point mark
 * departure, each announced to observers with a PLACE value. Most of this state sits in static
 * fields and in AppFlags and ContextStore, so it persists across calls.
 */
package com.ixnoria.context.core;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.ixnoria.context.internal.BatteryState;
import com.ixnoria.context.internal.ContextType;
import com.ixnoria.context.internal.ExtraComponent;
import com.ixnoria.context.internal.LoggingComponent;
import com.ixnoria.context.internal.CellInfoManager;
import com.ixnoria.context.internal.ContextUtils;
import com.ixnoria.context.internal.LocationRow;
import com.ixnoria.context.internal.LocationHolder;
import com.ixnoria.context.internal.LocationRecord;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.MotionDetector;
import com.ixnoria.context.internal.RawDataManager;
import com.ixnoria.context.internal.ReasonCodec;
import com.ixnoria.context.internal.TypedValue2;
import com.ixnoria.context.internal.WifiContextManager;
import com.ixnoria.sdk.api.datatype.GeoPoint2;
import com.ixnoria.sdk.api.datatype.Place;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detects arrival at and departure from a place.
 */

public class ArrivalDetector extends Observable {

    private final String tag = ArrivalDetector.class.getSimpleName();
    /**
     * Single shared detector; getInstance builds it on the first call and ignores the service
     * argument on later calls.
     */
    private static ArrivalDetector instance = null;
    protected AcxCoreService service = null;
    private final WifiContextManager wifiScanner;
    /**
     * Tells whether a bad-accuracy reading during a stay is new, so only new ones are measured
     * against the arrival point; cleared on each arrival.
     */
    public LocationDeduplicator stayChecker = null;
    /**
     * Keeps recent records in memory when CoreConfig.flagQ is set; see submitRow.
     */
    private final FederatedRowQueue federatedQueue;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * called getInstance, and departureTask runs there.
     */
    private Handler handler = new Handler();

    /**
     * Running mean of good readings that stay within 240 m of it; a latitude of 0 together with
     * centroidCount 0 means no centroid yet, as in the initial values.
     */
    private static double centroidLat = 0, centroidLng = 0;
    private static int centroidCount = 0;
    /**
     * Readings beyond 240 m of the arrival point seen during a stay; zeroed only when the centroid
     * is first seeded and on arrival, and the third such reading ends the stay.
     */
    private static int departureCount = 0;
    /**
     * Bad-accuracy readings since the last good one while no stay is active; above 6, each further
     * one requests a GPS update.
     */
    private static int badAccuracyCount = 0;
    /**
     * Second at which the current centroid was started; dwell time is measured from it.
     */
    private static int centroidTimeSec = 0;
    private int lastLogTime = -1;

    /**
     * Position of the latest good-accuracy reading, published as the arrival point when no stay is
     * active and GPS is neither OFF nor OFF2.
     */
    private static GeoPoint2 recentPoint = new GeoPoint2(0, 0);
    /**
     * Up to the eight latest good-accuracy real readings, oldest first, for estimateSpeed.
     */
    private static ArrayList<Location> recentLocations = new ArrayList<>();
    /**
     * Time of the previous timer-driven call; it starts at -1, so the first call is never within
     * 60 s of it.
     */
    private static long lastStationaryCheck = -1;
    /**
     * Counts timer calls under 60 s apart while the controller is not running;
     * stationaryWindowStart holds the time the first of them was counted.
     */
    private static int stationaryCount = 0;
    private static long stationaryWindowStart = 0;
    /**
     * Consecutive good readings at 240 m or more from the centroid; any nearer good reading zeroes
     * it.
     */
    private static int farLocationCount = 0;
    // Last accepted (non-timer) fix; used to limit processing to one point per second.
    private static long lastAcceptedTime = 0;
    /**
     * Last real reading that passed the stale and one-second checks; timer calls and failed APS
     * readings substitute it.
     */
    private static Location lastKnownLocation = null;

    /**
     * Timestamp of the last wifi scan result attached to a row.
     */
    private long lastWifiTime = 0;

    /**
     * Takes the shared WifiContextManager for the service and starts with an empty federated queue
     * and a freshly reset deduplicator.
     */
    private ArrivalDetector(final AcxCoreService mService) {
        service = mService;
        wifiScanner = WifiContextManager.getInstance(mService.getApplicationContext(), mService);
        federatedQueue = new FederatedRowQueue();
        if (stayChecker == null) {
            stayChecker = new LocationDeduplicator();
            stayChecker.reset();
        }
    }

    public static ArrivalDetector getInstance(final AcxCoreService mService) {
        if (instance == null) {
            instance = new ArrivalDetector(mService);
        }
        return instance;
    }

    public ArrivalDetector peekInstance() {
        return instance;
    }

    /**
     * Order matters. Source flags are read from the extras, a failed APS reading or a timer call
     * is swapped for lastKnownLocation, and observers are notified. The stale and one-second
     * checks may then return early, before anything is stored. A timer call passes both checks and
     * updates neither lastAcceptedTime nor lastKnownLocation. It therefore repeats the last real
     * reading with fresh wifi, motion and timing data.
     */
    protected void processLocation2(Location androidLocation, boolean timeronly) throws JSONException {
        final long nowMs = System.currentTimeMillis();
        Location location = androidLocation;
        Bundle locBundle = androidLocation.getExtras();

        boolean APS = false;
        boolean APSFailed = false;
        boolean isSKYHOOK = false;
        int apsType = 0;
        // The extras key source selects APS or Skyhook handling, and apsType maps mem to -1, file
        // to 1 and anything else to 0 for providerPriority.
        if (locBundle != null && locBundle.containsKey("source")) {
            if (locBundle.get("source").equals("aps")) {
                APS = true;
            } else if (locBundle.get("source").equals("skyhook")) {
                isSKYHOOK = true;
            }
            if (locBundle.containsKey("apsType")) {
                if (locBundle.getString("apsType").equalsIgnoreCase("mem")) {
                    apsType = -1;
                } else if (locBundle.getString("apsType").equalsIgnoreCase("file")) {
                    apsType = 1;
                }
                LogFileWriter.logDebug(tag, locBundle.getString("source") + "," + locBundle.getString("apsType"));
            }
        }
        // An APS reading within 1e-6 degrees of (0,0) counts as failed. The warning event is added
        // only when it is not already the top event, so repeated failures do not pile up. After
        // that, only a timer call with a last known reading carries on, using that reading; every
        // other case returns.
        if (Math.abs(location.getLatitude()) < 1e-6f && Math.abs(location.getLongitude()) < 1e-6f && APS) {
            APSFailed = true; // APS failure
            boolean isTopEvent = ContextStore.isTopEvent("E,WARNING:APS null");
            LogFileWriter.logDebug(tag, "WARNING: APS is null" + Boolean.toString(isTopEvent));
            if (!isTopEvent) {
                ContextStore.addEvent(nowMs, ContextStore.ContextKeys.E, "WARNING:APS null");
            }
            if (!timeronly || lastKnownLocation == null) {
                if (lastKnownLocation == null) {
                    LogFileWriter.logDebug(tag, "processLocation() RETURN: lastKnownLocation is null");
                    return;
                } else {
                    LogFileWriter.logDebug(tag, "processLocation() RETURN: (0,0) location, last known location: " +
                            lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude());
                    return;
                }
            } else {
                location = lastKnownLocation;
            }
        }
        // Timer calls use the last real reading whenever there is one, whatever location they were
        // given.
        if (timeronly) {
            if (lastKnownLocation != null) {
                location = lastKnownLocation;
            }
        }
        // Observers get a copy and are told before the stale and one-second checks, so they also
        // see readings that are dropped below.
        Location curLocationToReport = new Location(location);
        setChanged();
        notifyObservers(curLocationToReport);

        // Handle stale location.
        boolean itsStale = nowMs - location.getTime() > CoreConfig.intervalB;
        // Only real readings older than CoreConfig.intervalB are dropped; a timer call may go on
        // with an old last known reading.
        if (!timeronly && itsStale) {
            LogFileWriter.logDebug(tag, "processLocation()"
                    + " RETURN: stale location: " + (nowMs - location.getTime()) + " ms old");
            return;
        }

        // Accuracy and speed are kept as fixed-point thousandths. For example, 12.5 m becomes
        // 12500.
        int accuracy = (int) (location.getAccuracy() * 1000);
        // Whole seconds; the millisecond part is truncated.
        long timeStampSeconds = location.getTime() / 1000;
        // Fixed-point thousandths like accuracy; toSpeed replaces any value at or below 0 with
        // estimateSpeed, which gives -1 when no estimate is possible.
        int speed = computeSpeedE3(location);
        float fSpeed = toSpeed(speed);

        // Runs before the one-second check, so every fresh reading and every timer call counts
        // toward the driving check.
        trackDriving(fSpeed, speed, accuracy);

        // Throttles real readings to one per second. For example, after a reading accepted at
        // 10.000 s, one arriving at 10.600 s returns here; timer calls skip this check.
        if (nowMs - lastAcceptedTime < 1000 && !timeronly) {
            LogFileWriter.logDebug(tag, "processLocation() RETURN: 1s filter and !timeronly");
            return;
        }

        // Only real readings move the throttle clock and the last known reading, so timer calls
        // never hold back the next real one.
        if (timeronly) {
            AppFlags.countStart();
        } else {
            lastAcceptedTime = nowMs;
            lastKnownLocation = location;
        }

        String provider = location.getProvider();
        onGpsFix(provider, timeronly, nowMs, location);

        // Provider class for the row; 20 is only logged here, while 10 later drives the location
        // jump check in handleProvider.
        int type = ContextUtils.providerPriority(provider, APS, isSKYHOOK, apsType);
        if (20 == type) {
            LogFileWriter.logDebug(tag, "Provider Fused: " + provider);
        }

        // timePosted is the wall-clock second of this call, and timeSampled is the reading's own
        // second.
        int timePosted = (int) (nowMs / 1000.);
        int timeSampled = (int) timeStampSeconds;
        // On a timer call the location may have been swapped for the last known reading, so a
        // successful APS reading is stamped with the posting second instead of that older time.
        if (APS && timeronly && !APSFailed) {
            timeSampled = timePosted;
        }

        // Runs the centroid, arrival and departure logic; for timer calls only the periodic
        // arrival re-trigger at its end applies.
        onLocation(location, timePosted, timeronly);

        // include "timer only" reading flag.
        int thread = timeronly ? 1 : 0;
        if (!AppFlags.shouldRunController()) thread += 2;

        // Degrees scaled by a million and truncated toward zero; for example, 12.3456789 becomes
        // 12345678.
        int latE6 = (int) (location.getLatitude() * 1e6);
        int lonE6 = (int) (location.getLongitude() * 1e6);

        // The first drained reason is merged into the flag bits of reason, the second becomes
        // reason2, and any further ones go unused.
        ArrayList<Integer> reasonList = ReasonCodec.drainReasons();
        int reason = buildReason(reasonList);
        int reason2 = extractSecondReason(reasonList);

        int clientState_ = resolveClientState();
        String event = ContextStore.pollEvent();

        LogFileWriter.logDebug(tag, "attach event: " + event);
        // No current reading is taken here; every row carries -1.
        int electric_current = -1;
        CoreInfo.ServiceState gpsState = AcxCoreService.getGpsState();

        int batteryLevel = BatteryState.getBatteryLevel(service.context);

        String motionString = "";
        String pendingWifiScanResult = "";
        // Motion data and the stationary counter are updated only on timer calls.
        if (timeronly) {
            MotionDetector motionDetector = MotionDetector.getInstance(service);
            motionString = motionDetector.getMotionString();
            LogFileWriter.logDebug(tag, "[motion] (add row) include motion : add motion");
            updateStationaryCount(nowMs);
        }
        LocationRow locationDataRow = buildLocationRow(type, timePosted, timeSampled, latE6, lonE6, accuracy, speed, gpsState);

        boolean isUpdateWifiScanResult = false;
        // A wifi scan is attached only on timer calls and only when its timestamp is newer than
        // the last one attached, so each scan appears in at most one row. Cell info is added only
        // when a CellInfoManager already exists.
        if (timeronly) {
            long timestampLatestScanResult = wifiScanner.getWifiTime();
            if (timestampLatestScanResult > lastWifiTime) {
                isUpdateWifiScanResult = true;
                lastWifiTime = timestampLatestScanResult;
            }
            if (isUpdateWifiScanResult) {
                CellInfoManager cellInfoManager = null;
                JSONObject cellInfoJson = null;
                if (CellInfoManager.isCreated()) {
                    cellInfoManager = CellInfoManager.getInstance(service);
                    cellInfoJson = cellInfoManager.getCellInfo();
                }
                pendingWifiScanResult = wifiScanner.buildScanJson(cellInfoJson);
                LogFileWriter.logDebug(tag, "[wifi] (add row) PendingWifiScan timeronly: fromTimer, latest wifi");
            } else
                LogFileWriter.logDebug(tag, "[wifi] (add row) PendingWifiScan timeronly: fromTimer, duplicate wifi");
        } else
            LogFileWriter.logDebug(tag, "[wifi] (add row) PendingWifiScan timeronly: !fromTimer, empty wifi");
        // Runs on every call, including those that attach no scan.
        wifiScanner.drainPendingScans();

        LogFileWriter.logDebug(tag, String.format("[wifi] (add row) wifi=%s", pendingWifiScanResult));

        // The row is stored before handleProvider changes wakeup speed or jump flags, so those
        // changes affect only later rows.
        submitRow(locationDataRow, reason, reason2, thread, electric_current, batteryLevel, pendingWifiScanResult,
                motionString, clientState_, event);

        handleProvider(provider, accuracy, fSpeed, speed, type,
                latE6, lonE6);

        lastLogTime = timePosted;
    }

    /**
     * With GPS OFF, the stored wakeup speed resets to -1. In WAKEUP, a gps reading raises it to
     * the reported speed in m/s when that speed beats the stored maximum but stays under 100 m/s,
     * accuracy is under 36 m, the service time mark is within intervalB, and this is not the first
     * reading of the wakeup. Any gps reading in WAKEUP clears the first-wake flag, so the first
     * one never counts.
     */
    private void handleProvider(String provider, int accuracy, float fSpeed, int speed, int type, int latE6, int lonE6) {
        if (AcxCoreService.getGpsState() == CoreInfo.ServiceState.OFF) {
            this.service.setMaxWakeupSpeed(-1.0f);
        } else if (AcxCoreService.getGpsState() == CoreInfo.ServiceState.WAKEUP && provider.equals("gps")) {
            long dataTime = service.getLastTimeMark();
            if (fSpeed > this.service.getMaxWakeupSpeed() && fSpeed < 100 && !this.service.isFirstGpsWake()) {
                if (dataTime > System.currentTimeMillis() - CoreConfig.intervalB
                        && ((float) accuracy) / 1000.0f < 36) {
                    this.service.setMaxWakeupSpeed(((float) speed) / 1000.0f);
                }
            }
            this.service.setFirstGpsWake(false);
        }

        // Only provider type 10 is checked for a jump; with GPS OFF, a jump sets leavingPoi and
        // counts an alarm.
        if (type == 10
                && service.placeTracker.isLocationJump(latE6, lonE6, service.getLastOffTime())) {
            LogFileWriter.logDebug(tag, "New nw loc at [" + latE6 + "," + lonE6 + "]");
            if (AcxCoreService.getGpsState() == CoreInfo.ServiceState.OFF) {
                AppFlags.leavingPoi.set(true);
                AppFlags.countAlarm(true);
            }
        }
    }

    /**
     * Wraps the row and its extras in a LocationRecord and queues a copy in memory when
     * CoreConfig.flagQ is set. It then stores the record; if RawDataManager throws
     * IllegalStateException, the record is only logged, not stored.
     */
    private void submitRow(LocationRow locationDataRow, int reason, int reason2, int thread, int electric_current, int batteryLevel, String pendingWifiScanResult, String motionString, int clientState_, String event) {
        LocationRecord madeData = new LocationRecord.LocationRecordBuilder(locationDataRow)
                .setReasonCode(reason)
                .setReason2(reason2)
                .setThread(thread)
                .setElectricCurrent(electric_current)
                .setBatteryLevel(batteryLevel)
                .setWifi(pendingWifiScanResult)
                .setMotion(motionString)
                .setClientState(clientState_)
                .setEvent(event)
                .build();
        if (CoreConfig.flagQ) {
            LocationHolder fedRow = new LocationHolder((madeData));
            if (federatedQueue != null && fedRow != null) federatedQueue.enqueue(fedRow);
        }
        try {
            RawDataManager.getInstance().storeRow(madeData);
        } catch (IllegalStateException e) {
            LogFileWriter.logWithThread(tag, "[rawdata] WARNING, manager closed: " + e.getMessage());
        }
    }

    private LocationRow buildLocationRow(int type, int timePosted, int timeSampled, int latE6, int lonE6, int accuracy, int speed, CoreInfo.ServiceState gpsState) {
        LocationRow locationDataRow = new LocationRow.Builder(type)
                .setLogTimeInUtcSeconds(timePosted)
                .setSampleTimeInUtcSeconds(timeSampled)
                .setLatE6(latE6)
                .setLonE6(lonE6)
                .setAccuracyE3(accuracy)
                .setSpeedE3(speed)
                .setGpsState(gpsState)
                .build();
        return locationDataRow;
    }

    /**
     * -1 means no state yet; it becomes 1, which is also saved. For 1, the network monitor is
     * updated first and AppFlags.lastState is read again afterwards; any other value is returned
     * as is.
     */
    private int resolveClientState() {
        //resolve client state.
        int clientState_ = AppFlags.lastState;
        if (clientState_ == -1) {
            clientState_ = 1;
            AppFlags.lastState = clientState_;
        } else if (clientState_ == 1) {
            NetworkMonitor.getInstance(service.context).updateState(true);
            clientState_ = AppFlags.lastState;
        }
        return clientState_;
    }

    /**
     * Returns -1 when fewer than two reasons were drained.
     */
    private int extractSecondReason(ArrayList<Integer> reasonList) {
        int reason2 = -1;
        if (reasonList.size() > 1) {
            reason2 = reasonList.get(1);
            LogFileWriter.logDebug(tag, "reason2=" + reason2);
        }
        return reason2;
    }

    /**
     * Bit 31 is the GPS provider state and bit 30 wifi scan availability, with the first drained
     * reason ORed into the low bits. For example, GPS on, no scan and reason 5 give 0x80000005,
     * which is negative as an int. Reason 520 is merged but not logged.
     */
    private int buildReason(ArrayList<Integer> reasonList) {
        // bit 31: GPS provider enabled, bit 30: wifi scan available
        int reason = service.isGpsProviderEnabled() ? 1 : 0;
        reason = (reason << 31) |
                (wifiScanner.isScanAvailable() ? 1 : 0) << 30;
        if (reasonList.size() > 0) {
            int tmpReason = reasonList.get(0);
            if (tmpReason != 520) {
                LogFileWriter.logDebug(tag, "reason=" + tmpReason);
            }
            reason |= tmpReason;
        }
        return reason;
    }

    /**
     * Counts readings whose speed is over 5 and under 100 m/s and whose accuracy is under 36 m or
     * whose speed came from estimateSpeed; nothing here resets the count. Once it is above 2, GPS
     * state is announced as OFF2 unless it already is OFF2.
     */
    private void trackDriving(float fSpeed, int speed, int accuracy) {
        if (fSpeed > 5 && fSpeed < 100 && (((float) accuracy) / 1000.0f < 36 || speed <= 0)) {
            AppFlags.stateCount++;
        }
        // switch local OFF to OFF2 if driving
        if (AppFlags.stateCount > 2) {
            CoreInfo.ServiceState localGpsState = AcxCoreService.getGpsState();
            if (localGpsState != CoreInfo.ServiceState.OFF2) {
                LogFileWriter.logDebug(tag, "switch by driving count");
                LogFileWriter.logDebug(tag, "[autocheckin] [processLocation] GpsState => OFF (driving count is large).");
                this.service.announceGpsState(CoreInfo.ServiceState.OFF2, false);
            }
        }
    }

    private float toSpeed(int speed) {
        float fSpeed = ((float) speed) / 1000.0f;
        //handle bad speed
        if (speed <= 0) {
            fSpeed = estimateSpeed();
        }
        return fSpeed;
    }

    /**
     * A network reading with speed 0 becomes -1000 so that toSpeed treats it as unknown; a gps
     * reading with speed 0 ends up on the same path, since toSpeed tests for 0 or less.
     */
    private int computeSpeedE3(Location location) {
        int speed = (int) (location.getSpeed() * 1000);
        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER) && speed == 0) {
            // network fixes carry no real speed
            speed = -1000;
        }
        return speed;
    }

    /**
     * Works only with CoreConfig.flagK, but the check time is updated on every call. While the
     * controller is stopped, each timer call within 60 s of the previous one raises the count, and
     * the window opens at the first counted call; a running controller zeroes the count. For
     * example, with 30 s calls the count reaches 16 about 480 s after the window opens, so event B
     * is added then and on each call until 600 s have passed.
     */
    private void updateStationaryCount(long nowMs) {
        if (CoreConfig.flagK) {
            if (nowMs - lastStationaryCheck < 60 * 1000) {
                if (!AppFlags.shouldRunController()) {
                    if (stationaryCount >= 16) {
                        if (nowMs - stationaryWindowStart < 600 * 1000) {
                            ContextStore.addEvent(nowMs, ContextStore.ContextKeys.B);
                        }
                    } else if (stationaryCount == 0) {
                        stationaryWindowStart = nowMs;
                    }
                    ++stationaryCount;
                } else {
                    stationaryCount = 0;
                }
            }
        }
        lastStationaryCheck = nowMs;
    }

    /**
     * Only real gps readings update the service. The first one after registration logs its delay
     * and clears the registered flag; then the GPS data time and time mark are set and onGpsData
     * runs. With CoreConfig.flagM, a reading more than 3000 m from the network position refreshes
     * the network listener.
     */
    private void onGpsFix(String provider, boolean timeronly, long nowMs, Location location) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (!timeronly) {
                //real GPS fixes
                if (this.service.gpsRegistered) {
                    this.service.gpsRegistered = false;
                    int delay = (int) (nowMs - this.service.gpsRegisterTime);
                    LogFileWriter.logDebug(tag, "gps data delay: " + delay + " ms");
                }
                this.service.setLastGpsDataTime(nowMs);
                this.service.setLastTimeMark(nowMs);
                this.service.onGpsData();

                if (CoreConfig.flagM) {
                    float dist = this.service.distanceFromNetwork(location);
                    if (dist > 3000) {
                        this.service.refreshNetworkListener();
                        LogFileWriter.logDebug(tag, "refresh nw: trigger");
                    }
                }
            }
        }
    }

    /**
     * Needs exactly 8 buffered fixes, and the newest must be under 30 s old. The speed is the
     * distance between the centroid of the older 4 and the centroid of the newer 4, divided by the
     * difference of their mean times. Times are in ms, so the result is scaled to m/s.
     * For example, 120 m over 60000 ms gives 2.0.
     */
    private float estimateSpeed() {
        // The first four entries are the older ones, because onLocation appends at the end and
        // trims from the front; sums are kept in float.
        if (recentLocations.size() == 8) {
            float lat1 = 0;
            float lng1 = 0;
            float lat2 = 0;
            float lng2 = 0;
            long t1 = 0;
            long t2 = 0;
            long maxTime = 0;
            for (int i = 0; i < 4; i++) {
                lat1 += recentLocations.get(i).getLatitude();
                lng1 += recentLocations.get(i).getLongitude();
                t1 += recentLocations.get(i).getTime();

                lat2 += recentLocations.get(i + 4).getLatitude();
                lng2 += recentLocations.get(i + 4).getLongitude();
                t2 += recentLocations.get(i + 4).getTime();

                // maxTime ends as the newest of all eight times.
                if (recentLocations.get(i).getTime() > maxTime) maxTime = recentLocations.get(i).getTime();
                if (recentLocations.get(i + 4).getTime() > maxTime) maxTime = recentLocations.get(i + 4).getTime();
            }
            long now = System.currentTimeMillis();
            if (now - maxTime > 30 * 1000) {
                //data too stale. don't know how fast we're traveling.
                return -1;
            }
            lat1 /= 4;
            lng1 /= 4;
            t1 /= 4;

            lat2 /= 4;
            lng2 /= 4;
            t2 /= 4;
            // Equal mean times would divide by zero, so the speed is reported as unknown, -1.
            if (t2 == t1) {
                return -1;
            }
            float[] ret = new float[5];
            Location.distanceBetween(lat1, lng1, lat2, lng2, ret);
            float dist = ret[0];
            float speed = Math.abs(dist * 1000f / (t2 - t1));
            return speed;
        } else return -1;
    }


    /**
     * Only real readings change the centroid and stay state. Every call, timer or not, then checks
     * the periodic arrival re-trigger and publishes the arrival point, except a call that detects
     * arrival, which returns early.
     */
    private void onLocation(Location loc, int timeInSec, boolean timeronly) {
        // Observers receive this PLACE value with no payload on arrival, on departure and on each
        // re-trigger.
        TypedValue2 pp = new TypedValue2(ContextType.PLACE, null);
        long now = System.currentTimeMillis();
        if (!timeronly) {
            //Process good and bad points
            if (loc.getAccuracy() < 180 && loc.getAccuracy() > 0) {
                badAccuracyCount = 0;
                float[] ret = new float[5];

                //runs whenever it gets a decent accuracy
                recentLocations.add(loc);
                //recentLocations maintained never to be more than 8 points

                while (recentLocations.size() > 8) recentLocations.remove(0);

                recentPoint.setLatitude(loc.getLatitude());
                recentPoint.setLongitude(loc.getLongitude());

                // Seeds the centroid from the first good reading; later restarts go through
                // resetCentroid, which sets the count to 1, so this branch runs only once.
                if (centroidCount == 0 && centroidLat == 0) {
                    centroidLat = loc.getLatitude();
                    centroidLng = loc.getLongitude();
                    centroidCount = 1;
                    centroidTimeSec = timeInSec;
                    departureCount = 0;
                    ContextStore.setCentroid(new GeoPoint2(loc.getLatitude(), loc.getLongitude()));
                } else {
                    //If distance between incoming location(loc) and centroid is lesser than 240 m
                    Location.distanceBetween(centroidLat, centroidLng,
                            loc.getLatitude(), loc.getLongitude(), ret);
                    final float ndist = ret[0];
                    LogFileWriter.logDebug(tag, ndist + "m from centroid ("
                            + centroidLat + "," + centroidLng + "), waiting time: " + (timeInSec - centroidTimeSec));
                    // Running mean weighted by count. For example, a centroid latitude of 10.0000
                    // over 3 readings plus a reading at 10.0004 gives (30.0000 + 10.0004) / 4 =
                    // 10.0001.
                    if (ndist < 240) {
                        centroidLat = (centroidLat * centroidCount + loc.getLatitude())
                                / (centroidCount + 1);
                        centroidLng = (centroidLng * centroidCount + loc.getLongitude())
                                / (centroidCount + 1);
                        centroidCount++;
                        farLocationCount = 0;

                        // A nearby saved place sets nearPersonalPlace, which stays set until the
                        // centroid is restarted.
                        Place named = CoreServiceManager.getInstance().getLocationManager().getContextManager().findNearbyPlace(loc);
                        LogFileWriter.logDebug(tag, "Checking personal place");
                        if (named != null) {
                            LogFileWriter.logDebug(tag, "Near personal place");
                            AppFlags.nearPersonalPlace.set(true);
                        }

                        // Arrival needs a dwell of at least 120 s, or 180 s with longArrivalWait,
                        // or over 90 s near a personal place. isTimeUp can hold only with the 180
                        // s threshold, asking for an APS reading between 150 and 179 s.
                        int duration = timeInSec - centroidTimeSec;
                        final int threshold = AppFlags.longArrivalWait ? 3 * 60 : 2 * 60;
                        final boolean isTimeUp = 150 <= duration && threshold > duration;
                        final boolean enoughTime = threshold <= duration;
                        final boolean goodEnough = AppFlags.nearPersonalPlace.get()
                                && 1.5 * 60 < duration;
                        //Duration criteria to detect arrival
                        if (isTimeUp && !AppFlags.goodPointsCluster.get())
                            service.triggerApsTask();

                        // The cluster flag makes arrival fire once per stay; it sets the stay
                        // flags, starts hot GPS, publishes the centroid and notifies observers.
                        if ((enoughTime || goodEnough) && !AppFlags.goodPointsCluster.get()) {

                            LogFileWriter.logDebug(tag, "Detected arrival by good points. "
                                    + "lat/lng=" + centroidLat + "," + centroidLng
                                    + "duration" + Long.toString(duration) + " near personal is " + Boolean.toString(goodEnough));
                            // The PA event names the place only if this reading found one;
                            // goodEnough alone may rest on an earlier reading.
                            if (goodEnough && named != null)
                                ContextStore.addEvent(now, ContextStore.ContextKeys.PA, Long.toString(named.getId()));

                            if (stayChecker != null) stayChecker.clear();

                            wifiScanner.startStayTimer();
                            AppFlags.goodPointsCluster.set(true);
                            AppFlags.detectionStartTime = now;
                            AppFlags.lastUpdateTime = now;
                            AppFlags.detectingPoi.set(true);
                            LogFileWriter.logDebug(tag, "[autocheckin] Detect Arrival => start HOT GPS");
                            this.service.startHotGpsForAWhile();

                            publishArrivalPoint(loc);
                            publishCentroid(centroidLat, centroidLng);

                            LogFileWriter.logDebug(tag, "[rawdataretry] UPDATE_USERSTAY=false");
                            AppFlags.updateUserStay.set(false);

                            setChanged();
                            notifyObservers(pp);
                            departureCount = 0;
                            // Returning skips the departure check, the periodic re-trigger and the
                            // final publish for this reading.
                            return;
                        }
                    } else {
                        // Three far readings in a row restart the centroid at this reading, but
                        // not during a stay; there, only the departure check below acts.
                        farLocationCount++;
                        if (farLocationCount >= 3 && !AppFlags.goodPointsCluster.get()) {
                            resetCentroid(timeInSec, loc);
                            AppFlags.nearPersonalPlace.set(false);
                        }
                    }
                    // During a stay, near readings keep refining the centroid and each publish
                    // moves the arrival point to it, so departure is measured from the averaged
                    // position.
                    if (AppFlags.goodPointsCluster.get()) {
                        GeoPoint2 pt = ContextStore.getArrivalPoint();
                        Location.distanceBetween(pt.getLatitude(), pt.getLongitude(),
                                loc.getLatitude(), loc.getLongitude(), ret);
                        // Nearer readings do not lower departureCount, so the third far good
                        // reading since arrival ends the stay even if near readings come between.
                        if (ret[0] > 240) {
                            ++departureCount;
                            if (!AppFlags.shouldRunController()) {
                                // Removing the pending task first keeps a single timer, so each
                                // far reading that finds the controller stopped restarts the 60 s
                                // window after which departureTask clears runControllerNow.
                                handler.removeCallbacks(departureTask);
                                AppFlags.runControllerNow.set(true);
                                this.service.runControllerNow();
                                handler.postDelayed(departureTask, 1 * 60 * 1000);
                                LogFileWriter.logDebug(tag, "potential departure: become active");
                            }
                        }
                        // Ends the stay: flags are cleared and the centroid restarts at this
                        // reading. With the cluster flag now false, the arrival point follows the
                        // GPS-state rule in publishArrivalPoint.
                        if (departureCount > 2) {
                            AppFlags.updateUserStay.set(false);
                            AppFlags.goodPointsCluster.set(false);
                            AppFlags.detectingPoi.set(false);
                            AppFlags.detectionStartTime = 0;
                            AppFlags.lastUpdateTime = 0;
                            resetCentroid(timeInSec, loc);
                            publishArrivalPoint(loc);
                            publishCentroid(centroidLat, centroidLng);
                            setChanged();
                            notifyObservers(pp);
                            LogFileWriter.logDebug(tag, "Detected departure: " + centroidLat
                                    + "," + centroidLng);
                        }
                    }
                }
            } else if (loc.getAccuracy() > 0) { //bad accuracy, above 180
                LogFileWriter.logDebug(tag, "bad accuracy: " + loc.getAccuracy());
                //verify bad network location, if needed
                if (AppFlags.goodPointsCluster.get()) { //while still staying at current place.
                    if (stayChecker != null) {
                        // A reading the deduplicator reports as new is compared with the arrival
                        // point; beyond 240 m it adds a BNP event unless that is already on top.
                        // Otherwise the wifi scanner decides whether its signature calls for GPS;
                        // if so, the stay data is cleared, WIG is added and GPS is requested when
                        // stale.
                        if (stayChecker.isNewLocation(loc)) {
                            float[] ret = new float[5];
                            GeoPoint2 pt = ContextStore.getArrivalPoint();
                            Location.distanceBetween(pt.getLatitude(), pt.getLongitude(),
                                    loc.getLatitude(), loc.getLongitude(), ret);
                            float dist = ret[0];
                            LogFileWriter.logDebug(tag,
                                    "bad nw location dist =" + Float.toString(dist));
                            if (dist > 240) {
                                LogFileWriter.logDebug(tag,
                                        "[deprecated autocheckin] bad nw location dist => start HOT GPS");
                                if (!ContextStore.isTopEvent("BNP"))
                                    ContextStore.addEvent(now, ContextStore.ContextKeys.BNP);
                            }
                        } else {
                            boolean wsig = wifiScanner.checkForGpsTrigger();
                            if (wsig) {
                                wifiScanner.clearStay();
                                LogFileWriter.logDebug(tag, "[deprecated autocheckin] wifi signature => start Hot GPS");
                                if (!ContextStore.isTopEvent("WIG"))
                                    ContextStore.addEvent(now, ContextStore.ContextKeys.WIG);
                                service.requestGpsIfStale(now);
                            }
                        }
                    }
                } else { //before achieving updateUserStay
                    // The seventh and each later bad reading since the last good one, outside a
                    // stay, adds BNPT unless it is already on top, and requests a single GPS
                    // update.
                    badAccuracyCount++;
                    if (badAccuracyCount > 6) {
                        if (!ContextStore.isTopEvent("BNPT"))
                            ContextStore.addEvent(now, ContextStore.ContextKeys.BNPT);
                        service.requestGpsSingleUpdate();
                        LogFileWriter.logDebug(tag, "contBadNWLocationCount triggered gps");
                    }
                }
            } else {
                // Readings with accuracy 0 or below are logged and otherwise ignored.
                LogFileWriter.logError(tag, "AcxError: accuracy <= 0");
            }
        }

        // Nothing here moves lastUpdateTime, so once 135 s have passed since it was set, every
        // call re-announces arrival with updateUserStay true until 15 min after detection started.
        if (AppFlags.lastUpdateTime > 0 && now - AppFlags.lastUpdateTime > 135 * 1000
                && now - AppFlags.detectionStartTime < 15 * 60 * 1000 && AppFlags.goodPointsCluster.get()) {
            publishArrivalPoint(loc);
            publishCentroid(centroidLat, centroidLng);
            AppFlags.updateUserStay.set(true);
            setChanged();
            notifyObservers(pp);
            LogFileWriter.logDebug(tag, "Arrival trigger: " + centroidLat + "," + centroidLng);
        }
        // Every call that reaches this line republishes the arrival point, which keeps it on the
        // current centroid during a stay.
        publishArrivalPoint(loc);
    }

    /**
     * Bounded in-memory history of records, trimmed by log time on each enqueue.
     */
    class FederatedRowQueue {
        public final String tag = FederatedRowQueue.class.getSimpleName();

        Queue<LocationHolder> queue = null;
        ArrayList<LoggedObject> filters = null;


        FederatedRowQueue() {
            queue = new LinkedList<LocationHolder>();
            filters = new ArrayList<LoggedObject>();
            LoggedObject accuracyFilter = new LoggingComponent();
            LoggedObject connectedWifiFilter = new ExtraComponent();
            filters.add(accuracyFilter);
            filters.add(connectedWifiFilter);
        }

        public void enqueue(LocationHolder newData) {
            //0.) Return immediately for useless data.
            if (queue == null || newData == null) return;

            //1.) Push the new point.
            queue.add(newData);

            //2.) Remove points older than 15 minutes.
            final long latest = newData.getData().getLogTimeInUtcSeconds();
            // Trims from the head only while entries are more than 900 s older than the new one,
            // so it relies on log times not decreasing. For example, with a newest time of 10000,
            // a head at 9099 is removed and one at 9100 stops the loop; then at most 60 entries
            // are kept.
            LocationHolder elem = queue.peek();
            while (elem != null) {
                long oldtime = elem.getData().getLogTimeInUtcSeconds();
                if (latest - oldtime > 15 * 60) {
                    queue.poll();
                    elem = queue.peek();
                } else break;
            }
            //3.) Remove queue overflow.
            while (queue.size() > 60) queue.poll();

            LogFileWriter.logDebug(tag, "queue size is " + queue.size());

        }
    }

    /**
     * Publishes the centroid location.
     *
     * @param lat latitude.
     * @param lng longitude.
     */
    private void publishCentroid(double lat, double lng) {
        GeoPoint2 pt = new GeoPoint2(lat, lng);
        ContextStore.setCentroid(pt);
    }

    /**
     * Publishes the arrival point: the centroid while staying at a place,
     * otherwise the latest location.
     *
     * @param loc passed in from observable.
     */
    private void publishArrivalPoint(Location loc) {
        // During a stay the centroid is used. Otherwise, with GPS OFF or OFF2 the given location,
        // which may be the last known reading on timer calls, is used; in any other GPS state it
        // is the last good-accuracy reading held in recentPoint.
        if (AppFlags.goodPointsCluster.get()) {
            GeoPoint2 pt = new GeoPoint2(centroidLat, centroidLng);
            ContextStore.setArrivalPoint(pt);
        } else if (AcxCoreService.getGpsState() == CoreInfo.ServiceState.OFF2
                || AcxCoreService.getGpsState() == CoreInfo.ServiceState.OFF) {
            GeoPoint2 pt = new GeoPoint2(loc.getLatitude(), loc.getLongitude());
            ContextStore.setArrivalPoint(pt);
        } else {
            ContextStore.setArrivalPoint(recentPoint);
        }
    }

    /**
     * Restarts the dwell clock at this reading; departureCount and the stay flags are left to the
     * caller.
     */
    private void resetCentroid(int timeInSec, Location loc) {
        centroidTimeSec = timeInSec;
        centroidLat = loc.getLatitude();
        centroidLng = loc.getLongitude();
        centroidCount = 1;
        farLocationCount = 0;
        AppFlags.nearPersonalPlace.set(false);
    }

    /**
     * Posted 60 s after a far reading during a stay; clearing runControllerNow ends the forced
     * controller run unless another far reading reposted it.
     */
    private Runnable departureTask = new Runnable() {
        @Override
        public void run() {
            AppFlags.runControllerNow.set(false);
            LogFileWriter.logDebug(tag, "[shc]: turnOffRightAwayFlag Runnable called, on thread " + Thread.currentThread().getName());
        }
    };

}
