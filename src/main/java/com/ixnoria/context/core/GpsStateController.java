/*
 * Decides, on each watchdog round, which GPS power state the core service should move to.
 * checkAndSwitch reads the current state from AcxCoreService, recent location rows from
 * RawDataManager and flags in AppFlags. It derives speed, speed-ratio, accuracy and centroid
 * features through the private helpers, then calls announceGpsState at most once before returning.
 * Counters kept on the instance across rounds (no-data, off-postpone, stay-still, walk) make
 * several transitions wait for repeated evidence, so one instance is expected to be called
 * repeatedly. The reasons for each decision are recorded with recordState and flushed with
 * commitPendingBits.
 */
package com.ixnoria.context.core;

import static com.ixnoria.context.internal.LogFileWriter.logDebug;
import static com.ixnoria.context.internal.LogFileWriter.logWithThread;
import static com.ixnoria.context.internal.ReasonCodec.commitPendingBits;
import static com.ixnoria.context.internal.ReasonCodec.recordState;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.ixnoria.context.core.CoreInfo.ServiceState;
import com.ixnoria.context.internal.PointE6;
import com.ixnoria.context.internal.LocationRow;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.MotionSample;
import com.ixnoria.context.internal.RawDataManager;
import com.ixnoria.context.internal.WifiContextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields after the constructor hold per-instance round counters; only lastCentroid is static
 * and so shared by every instance.
 */
public class GpsStateController {

    private static final String TAG = GpsStateController.class.getSimpleName();

    protected Context context;

    protected LocationManager locationManager;

    protected AcxCoreService coreService;

    protected SharedPreferences prefs;

    /**
     * Counts rounds in an active state whose speed ratio came back negative, meaning no usable
     * speed samples. It is reset to zero in OFF and after it exceeds 10.
     */
    protected int noDataCount = 0;
    /**
     * Counts ON or ON2 rounds whose high-speed ratio was in [0, 0.1]. Up to three such rounds only
     * postpone the switch to OFF. It is reset only when a round starts in OFF.
     */
    protected int offPostponeCount = 0;
    /**
     * Counts consecutive ON or ON2 rounds with the still or wifi-entrance flag set. It goes back
     * to zero on the first round without either flag.
     */
    protected int stayStillCount = 0;
    protected ServiceState lastGpsState = ServiceState.ON;

    /**
     * Counts consecutive rounds, in any state, where ignoreLocation, rawDataRetry and
     * newVisitPending are all clear. It drives the switch into and out of WALK.
     */
    private int walkCount = 0;

    /**
     * Takes its context and LocationManager from the given service. The default SharedPreferences
     * is kept for writing the forcewake_time deadline when GPS is woken from OFF.
     */
    public GpsStateController(AcxCoreService gpsService) {
        this.context = gpsService.context;
        this.coreService = gpsService;
        this.locationManager = gpsService.getLocationManager();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Returns the speed of the last known fix from the given provider. It returns -1 when there is
     * no fix, when the service's last time mark is at least CoreConfig.intervalB old, or when the
     * fix accuracy is 50 m or worse.
     */
    private float getLastSpeed(String source){
        float currentSpeed = -1;
        Location lastLoc = coreService.getLastKnownLocation(source);
        if (lastLoc != null) {
            // Freshness is judged from the service's getLastTimeMark, not from the Location's own
            // timestamp.
            long dataTime = coreService.getLastTimeMark();
            long now = System.currentTimeMillis();
            float accuracy = lastLoc.getAccuracy();
            // also check the accuracy to filter out bad points
            if ((now - dataTime < CoreConfig.intervalB) && (accuracy < 50)) {
                currentSpeed = lastLoc.getSpeed();
                logDebug(TAG, "Current speed: " + currentSpeed + ", time@" + dataTime + "/" + now + ", a=" + accuracy);
            } else {
                logDebug(TAG, "Current speed timestamp expired");
            }
        }
        return currentSpeed;
    }

    /**
     * This function will decide which GPS state should we switch to based on current GPS state, wifi size increase action
     * leaving poi action, speed change, long term trend etc...
     */
    public void checkAndSwitch() {
        logDebug(TAG, "[autocheckin] [checkAndSwitch] watchdog.");
        // The state is read once, and every branch below decides from this snapshot even after
        // turnOffGpsWhenNotNeeded has run.
        final ServiceState gpsState = AcxCoreService.getGpsState();

        // refresh standby GPS state
        coreService.turnOffGpsWhenNotNeeded();

        final long now = System.currentTimeMillis();

        // Entering a round in OFF clears the ON-side counters, so a later ON period starts
        // counting postpones and still rounds from zero.
        if (gpsState == ServiceState.OFF) {
            noDataCount = 0;
            offPostponeCount = 0;
            stayStillCount = 0;
        }

        if (gpsState == ServiceState.HOT) {
            // HOT has a fixed end time held by the service. Once now passes it, GPS is told to
            // leave HOT and no other check runs this round.
            long gpsHotOffTimeInUtcMillis = coreService.getHotGpsOffTime();
            if (now > gpsHotOffTimeInUtcMillis) {
                logDebug(TAG, String.format("[autocheckin] [checkAndSwitch] hotGps watch dog, time to removeHotGps. (offTimeInUtc=%d)",
                        gpsHotOffTimeInUtcMillis));
                LogFileWriter.logDebug(TAG, "force stop GPS hot time");

                coreService.sendHotGpsOff();
                return;
            }
        }

        // Periods are in seconds, radii in metres and speed limits in metres per second, matching
        // the units that buildSpeedSamples and Location accuracy produce.
        int gpsAnalyzePeriod = 600;
        boolean enableCheckSpeed = true;
        float highSpeedRatioOnLimit = (float) 0.3;
        float highSpeedRatioOffLimit = (float) 0.1;

        boolean enableCheckAccuracy = false;
        int accuracyAnalyzePeroid = 240;
        int lowAccuracyOffRadius = 45;
        int highAccuracyOnRadius = 15;
        boolean enableNoDataCheck = true;
        // The no-fix limit is in milliseconds: 360 s normally, and 180 s when the still flag is
        // set or the motion sensor is not ready.
        long noDataTimeLimit = 360 * 1000;
        // shorter limit while staying still or without this flag set
        if (AppFlags.ignoreLocation.get() || !AppFlags.motionSensorReady.get()) {
            noDataTimeLimit = 180 * 1000;
        }

        boolean enableDetectStayStill = true;

        boolean enableCheckCentroid = true;
        int centroidSampleTime = 600;
        int centroidDistanceLimit = 500;

        boolean enableCheckCurrentSpeed = true;
        int currentSpeedOffLimit = 2;

        float avgAccuracy = 0;
        float highSpeedRatio = 0;
        float roundedRatio = 0;

        int highSpeedDuration = 0;
        int totalDuration = 0;

        float c_speed = 0;

        boolean cannotGetGPSFix = false;

        long lastGPSTime;

        // The speed ratio and accuracy features are computed only for the active states. In OFF,
        // OFF2, HOT or STABLE_CWIFI, highSpeedRatio and avgAccuracy stay at 0.
        if (gpsState == ServiceState.ON || gpsState == ServiceState.ON2
                || gpsState == ServiceState.WALK
                || gpsState == ServiceState.WAKEUP) {
            // Once AppFlags.stateCount is 2 or more, any active state goes straight to OFF2
            // without looking at location data.
            if (AppFlags.stateCount >= 2) {
                logDebug(TAG, "go driving directly");
                coreService.announceGpsState(ServiceState.OFF2, false);
                recordState(gpsState, 1, 16);
                commitPendingBits();
                return;
            }

            List<LocationRow> recentData;
            try {
                // Loads the last 600 seconds of rows. If the raw data manager is closed, the round
                // ends with no state change and no commit.
                recentData = RawDataManager.getInstance().loadLocationData(gpsAnalyzePeriod, true);
            } catch (IllegalStateException e) {
                // rawdata manager was closed
                logWithThread(TAG, "[rawdata] WARNING, manager closed: " + e.getMessage());
                return;
            }

            HashMap<String, Integer> returnResult = new HashMap<String, Integer>();

            // A sample counts as high speed when it is at least 1.0 m/s. The ratio is -1 when
            // fewer than three rows produce no samples or when all sample time is zero.
            highSpeedRatio = computeHighSpeedRatio(1.0f, recentData, coreService, returnResult);
            // Rounds to three decimals for logging only, e.g. 0.23456 becomes 0.235. The decisions
            // below use the unrounded highSpeedRatio.
            roundedRatio = (float) (Math.round(1000.0 * highSpeedRatio) / 1000.0);
            // Unboxing here cannot fail, because both computeHighSpeedRatio paths always put both
            // keys.
            highSpeedDuration = returnResult.get("highSpeedTime");
            totalDuration = returnResult.get("totalTime");

            // The OFF test always passes inside this block; a negative ratio simply counts as one
            // more round without data.
            if (highSpeedRatio < 0 && gpsState != ServiceState.OFF) {
                noDataCount++;
                logDebug(TAG, "no data... count=" + noDataCount + ", gpsState=" + gpsState);
            }

            // getAverageAccuracy returns 0 when the manager is closed, and a finite weighted mean
            // otherwise.
            avgAccuracy = getAverageAccuracy(accuracyAnalyzePeroid);

            // When the average is not NaN, it is replaced by the accuracy of the last GPS fix if
            // that fix is no older than CoreConfig.baseIntervalMs. Otherwise it becomes -1, which
            // the later avgAccuracy > 0 checks treat as no reading.
            if (!Float.isNaN(avgAccuracy)) {
                //Double check if the location is real low.
                Location lastPoint = coreService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastPoint != null && (now - coreService.getLastGpsDataTime() <= CoreConfig.baseIntervalMs)) {
                    avgAccuracy = lastPoint.getAccuracy();
                } else {
                    avgAccuracy = -1;
                }
            }

            logDebug(TAG, "GPS average accuracy: " + avgAccuracy + "m in the past " + accuracyAnalyzePeroid + " seconds");
        }

        // no motion or pending triggers for several rounds: switch to walking mode
        if (!AppFlags.ignoreLocation.get() && !AppFlags.rawDataRetry.get() && !AppFlags.newVisitPending.get()) {
            // walkCount increments in every state, including OFF, so it can already be above 6
            // when an active state is entered.
            walkCount++;
            // On the seventh consecutive clear round (walkCount 7) in ON, ON2 or WAKEUP, GPS moves
            // to WALK. The count is not reset by this switch.
            if (walkCount > 6 && (gpsState == ServiceState.ON || gpsState == ServiceState.ON2 || gpsState == ServiceState.WAKEUP)) {
                logDebug(TAG, "go walking directly");
                coreService.announceGpsState(ServiceState.WALK, false);
                recordState(gpsState, 32, 32);
                commitPendingBits();
                return;
            }
        } else {
            // Any one of the three flags ends the streak. A device already in WALK is returned to
            // ON in the same round.
            walkCount = 0;

            if (gpsState == ServiceState.WALK) {
                logDebug(TAG, "walking back to on");
                coreService.announceGpsState(ServiceState.ON, false);
                recordState(gpsState, 32, 1);
                commitPendingBits();
                return;
            }
        }

        logDebug(TAG, "Checking ... [CURRENT GPS STATE]" + gpsState);

        // STABLE_CWIFI stays until the wifi stay manager reports the device is no longer on a
        // stable access point. That exit goes to OFF without recording a reason.
        if (gpsState == ServiceState.STABLE_CWIFI) {
            //If wifi is not connected to a stable ap, change GPS state to OFF.
            if (!WifiContextManager.peekInstance().getStayManager().isConnectedToStableAp()) {
                logDebug(TAG, "Wifi not connected to stable bssid anymore, jump out of STABLE_CWIFI state");
                coreService.announceGpsState(ServiceState.OFF, false);

                return;
            }
        } else if (gpsState == ServiceState.OFF2) {
            boolean turnGpsBackOn = false;
            // OFF2 is kept only while clusterPending is set and pendingFlagQ is clear. Losing
            // either condition sends GPS back to ON.
            if (!AppFlags.clusterPending.get() || AppFlags.pendingFlagQ.get()) {
                recordState(gpsState, 512, 0);
                turnGpsBackOn = true;
            }

            if (turnGpsBackOn) {
                logDebug(TAG, "Off2 ==> On, s=" + c_speed);
                coreService.announceGpsState(ServiceState.ON, false);
                LogFileWriter.logDebug(TAG, "Not move smoothly, GPS back to work.");
                recordState(gpsState, 0, 1);
                commitPendingBits();
                // Marks GPS data as fresh at the moment of the switch. Without this, the first ON
                // round could measure the no-fix gap from data that predates OFF2 and turn GPS
                // straight off.
                coreService.setLastGpsDataTime(now);
                return;
            } else {
                logDebug(TAG, "AcxUserStay in off2, s=" + c_speed);
                recordState(gpsState, 0, 8);
            }
        } else if (gpsState == ServiceState.OFF) {
            long currentTime = System.currentTimeMillis();

            // Seconds since GPS last went off, capped at the 600 s centroid window. For example,
            // 900 s off gives a gap of 600, while 120 s gives 120.
            int currTime = (int) (currentTime / 1000);
            int lastGPSOffTime = (int) (coreService.getLastOffTime() / 1000);
            int gpsOffGap = currTime - lastGPSOffTime;
            if (gpsOffGap > centroidSampleTime) {
                gpsOffGap = centroidSampleTime;
            }

            // A single editor is created here, but it is committed only on the branches that set
            // forcewake_time.
            SharedPreferences.Editor editor = prefs.edit();

            // wifiExit marks a drop in visible wifi. ignoreLocation marks the device as still,
            // which blocks the motion-based wake-ups below.
            boolean wifiDecreased = AppFlags.wifiExit.get();
            boolean isStayStill = AppFlags.ignoreLocation.get();

            boolean stableCWifi = WifiContextManager.peekInstance().getStayManager().isConnectedToStableAp();
            //If wifi is connected to a stable ap, change GPS state to STABLE_CWIFI.
            if (stableCWifi) {
                logDebug(TAG, "Wifi connected to a stable bssid while in OFF");
                // A stable wifi connection takes priority over every wake-up trigger in OFF.
                coreService.announceGpsState(ServiceState.STABLE_CWIFI, false);

                return;
            } else if (enableDetectStayStill && wifiDecreased && !isStayStill) {
                //Set a force wake time for GPS to catch up.
                coreService.announceGpsState(ServiceState.WAKEUP, false);
                // forcewake_time is stored as an absolute UTC millisecond deadline, two minutes
                // after now for this trigger.
                editor.putLong("forcewake_time", System.currentTimeMillis() + 120000);
                editor.commit();
                logDebug(TAG, "Wifi decreased and detect motion, Wake up GPS");
                LogFileWriter.logDebug(TAG, "[OFF]=>[Wake]Wifi decreased and detect motion");

                recordState(gpsState, 16, 4);
                recordState(gpsState, 32, 4);
                commitPendingBits();

                return;
            }

            boolean networkLocChanged = AppFlags.leavingPoi.get();
            boolean cellLocChanged = AppFlags.userStayActive.get();
            // Both flags are consumed here, so each raised flag can trigger at most one wake-up
            // decision. Returns above this point leave them set for a later round.
            AppFlags.leavingPoi.set(false);
            AppFlags.userStayActive.set(false);

            if (enableDetectStayStill && networkLocChanged && !isStayStill) {
                coreService.announceGpsState(ServiceState.WAKEUP, false);
                // The network-location triggers give a 150 s force-wake window instead of 120 s.
                editor.putLong("forcewake_time", System.currentTimeMillis() + 150000);
                editor.commit();

                logDebug(TAG, "New network location and detect motion, wake up GPS.");
                LogFileWriter.logDebug(TAG, "[OFF]=>[Wake]Network Loc Changed and detect motion");

                recordState(gpsState, 32, 4);
                recordState(gpsState, 128, 4);
                commitPendingBits();

                return;
            } else if (networkLocChanged && wifiDecreased) {
                coreService.announceGpsState(ServiceState.WAKEUP, false);
                editor.putLong("forcewake_time", System.currentTimeMillis() + 150000);
                editor.commit();
                logDebug(TAG, "New network location and wifi decreased, wake up GPS.");
                LogFileWriter.logDebug(TAG, "[OFF]=>[Wake]Network Loc Changed and wifi decreased");

                recordState(gpsState, 16, 4);
                recordState(gpsState, 128, 4);
                commitPendingBits();

                return;
            }

            // The centroid check is skipped while AppFlags.lastState is 5.
            if (enableCheckCentroid && AppFlags.lastState != 5) {
                boolean isCentroidMoved = checkCentroidMoved(gpsOffGap, centroidDistanceLimit);

                if (enableDetectStayStill && isCentroidMoved && !isStayStill) {
                    coreService.announceGpsState(ServiceState.WAKEUP, false);

                    logDebug(TAG, "Centroid moved and detect motion, wake up GPS");
                    LogFileWriter.logDebug(TAG, "[OFF]=>[Wake]Centroid moved and detect motion");

                    recordState(gpsState, 32, 4);
                    recordState(gpsState, 64, 4);
                    commitPendingBits();

                    return;
                } else if (isCentroidMoved && wifiDecreased) {
                    coreService.announceGpsState(ServiceState.WAKEUP, false);
                    logDebug(TAG, "Centroid moved and Wifi decreased, wake up GPS");
                    LogFileWriter.logDebug(TAG, "[OFF]=>[Wake]Centroid moved and wifi decreased.");

                    recordState(gpsState, 16, 4);
                    recordState(gpsState, 64, 4);
                    commitPendingBits();

                    return;
                }
            }

            // clusterPending combined with a network-location change wakes GPS even when the still
            // flag is set.
            boolean ismovesmoothly = AppFlags.clusterPending.get();

            if (ismovesmoothly && networkLocChanged) {
                coreService.announceGpsState(ServiceState.WAKEUP, false);
                logDebug(TAG, "Smooth driving and new network location, wake up GPS");
                LogFileWriter.logDebug(TAG, "[OFF]=>[Wake] Detect smooth driving and new network location");

                recordState(gpsState, 512, 4);
                recordState(gpsState, 128, 4);
                commitPendingBits();

                return;
            } else if (cellLocChanged && !isStayStill) {
                coreService.announceGpsState(ServiceState.WAKEUP, false);
                logDebug(TAG, "New cell id and detect motion, wake up GPS");
                LogFileWriter.logDebug(TAG, "[OFF]=>[Wake] new cell id and detect motion");

                recordState(gpsState, 512, 4);
                recordState(gpsState, 2048, 4);
                commitPendingBits();

                return;
            } else {
                // In this file the third recordState argument follows the target state: 1 ON, 2
                // OFF, 4 WAKEUP, 16 OFF2, 32 ON2 or WALK, and 8 when the state is kept.
                recordState(gpsState, 0, 8);
            }

        } else if (gpsState == ServiceState.ON || gpsState == ServiceState.ON2) {
            boolean gpsoff2 = false;
            boolean N_T = false;
            boolean gpsTempOff = false;
            boolean gpsOnTimeOut = false;

            // lastGPSTime is the time of the last GPS data. lastGPSOnTime is the service's last
            // update time, which bounds the whole ON period.
            lastGPSTime = coreService.getLastGpsDataTime();
            long lastGPSOnTime = coreService.getLastUpdateTime();

            // N_T marks more than a minute without GPS data. It allows ON2 to return to ON and
            // blocks ON from dropping to ON2.
            if ((now - lastGPSTime) > 60 * 1000) {
                N_T = true;
            }

            // Five minutes after the last update time, GPS is switched off, unless the OFF2 or
            // no-fix branches take precedence.
            if ((now - lastGPSOnTime) > 5 * 60 * 1000) {
                gpsOnTimeOut = true;
            }

            if ((now - lastGPSTime) > noDataTimeLimit) {
                cannotGetGPSFix = true;
            }

            // c_speed is -1 when the last fix is missing, stale or inaccurate, so every speed test
            // below fails for it.
            c_speed = getLastSpeed(LocationManager.GPS_PROVIDER);

            boolean ismotionnodata = AppFlags.newVisitPending.get();

            // Above 5 m/s, GPS rests in OFF2 unless newVisitPending is set.
            if (c_speed > 5 && !ismotionnodata) {
                recordState(gpsState, 1, 0);
                gpsoff2 = true;
            }

            // For example, at 1.5 m/s with data 30 s old and at least baseIntervalMs since the
            // last update, ON later moves to ON2. At 3 m/s, the current-speed branch below returns
            // first and ON is kept.
            if (!N_T && c_speed > 0 && c_speed < 5 && (now - lastGPSOnTime) >= CoreConfig.baseIntervalMs) {
                gpsTempOff = true;
            }

            boolean isCurrentSpeedHigh = false;
            if (c_speed >= currentSpeedOffLimit) {
                isCurrentSpeedHigh = true;
                recordState(gpsState, 1, 0);
            }

            boolean noDataLimitReached = false;
            // Reached on the eleventh counted no-data round. The counter is cleared here whether
            // or not this branch is the one that acts.
            if (noDataCount > 10) {
                noDataLimitReached = true;
                recordState(gpsState, 2, 0);
                noDataCount = 0;
            }

            boolean isLowGPSAccuracy = false;
            // Accuracy is treated as low above 45 m. Rounds with -1 (no fresh fix) are excluded by
            // the > 0 test.
            if (!Float.isNaN(avgAccuracy) && avgAccuracy > 0 && avgAccuracy > lowAccuracyOffRadius) {
                isLowGPSAccuracy = true;
                recordState(gpsState, 4, 0);
            }

            boolean highSpeedRatioLimitReached = false;
            boolean highSpeedRatioNotEnough = false;
            //Speed ratio condition not satisfying the previous 3 round.
            if (highSpeedRatio >= 0 && highSpeedRatio <= highSpeedRatioOffLimit) {
                // The first three low-ratio rounds only postpone. On the fourth, with
                // offPostponeCount already 3, the limit is reached; for example, ratio 0.05 for
                // four rounds in ON ends in OFF.
                if (offPostponeCount < 3) {
                    offPostponeCount++;
                    recordState(gpsState, 8, 0);

                    highSpeedRatioNotEnough = true;
                } else {
                    highSpeedRatioLimitReached = true;
                    recordState(gpsState, 8, 0);
                }
            }

            //Detect stay still state for a while.
            boolean stayStillLimitReached = false;
            boolean isStayStill = AppFlags.ignoreLocation.get();
            boolean wifiIncreased = AppFlags.wifiEntrance.get();

            // Reached after six consecutive still or wifi-entrance rounds (count 0 to 5
            // increments, then 6 triggers), so the seventh round flags the limit.
            if (isStayStill || wifiIncreased) {
                if (stayStillCount >= 6) {
                    stayStillLimitReached = true;
                    recordState(gpsState, 32, 0);
                    recordState(gpsState, 16, 0);
                } else {
                    stayStillCount++;
                }
            } else {
                stayStillCount = 0;
            }

            // The branches are in priority order: OFF2 for high speed, then no fix, timeout,
            // keeping GPS at high current speed, the no-data limit and low accuracy. Each returns,
            // so one round takes at most one of them.
            if (gpsoff2) {
                logDebug(TAG, "On ==> Off2, s=" + c_speed);
                coreService.announceGpsState(ServiceState.OFF2, false);
                LogFileWriter.logDebug(TAG, "Move smoothly, GPS take a break.");

                recordState(gpsState, 0, 16);
                commitPendingBits();

                return;
            } else if (cannotGetGPSFix) {
                recordState(gpsState, 1024, 2);
                commitPendingBits();
                coreService.announceGpsState(ServiceState.OFF, false);
                logDebug(TAG, "GPS no callback. Terminate GPS.");
                return;
            } else if (gpsOnTimeOut) {
                recordState(gpsState, 4096, 2);
                commitPendingBits();
                coreService.announceGpsState(ServiceState.OFF, false);
                logDebug(TAG, "GPS timeout. Turn off GPS.");
                return;
            } else if (enableCheckCurrentSpeed && isCurrentSpeedHigh) {
                recordState(gpsState, 0, 8);
                commitPendingBits();
                return;
            } else if (enableNoDataCheck && noDataLimitReached) {
                coreService.announceGpsState(ServiceState.OFF, false);
                logDebug(TAG, "No GPS data. Shut down GPS.");
                logDebug(TAG, "[ON]=>[Off]" + " No Data count: " + noDataCount);

                recordState(gpsState, 0, 2);
                commitPendingBits();

                return;
            } else if (enableCheckAccuracy && isLowGPSAccuracy) {
                coreService.announceGpsState(ServiceState.OFF, false);
                logDebug(TAG, "Low GPS accuracy. Shut down GPS.");
                logDebug(TAG, "[ON]=>[Off]" + " low accuracy: " + avgAccuracy);

                recordState(gpsState, 0, 2);
                commitPendingBits();
                return;
            }

            // The speed-ratio checks apply only in ON. While a postpone is pending, the round
            // returns here, before the stay-still check can turn GPS off.
            if (gpsState == ServiceState.ON & enableCheckSpeed) {
                if (highSpeedRatioNotEnough) {
                    logDebug(TAG, "[ON]=>[Off]" + "checkSpeed ratio=" + highSpeedRatio + "|offPostponeCount=" + offPostponeCount);

                    recordState(gpsState, 0, 8);
                    commitPendingBits();

                    return;
                } else if (highSpeedRatioLimitReached) {
                    coreService.announceGpsState(ServiceState.OFF, false);
                    logDebug(TAG, "Speed ratio terminate GPS");

                    logDebug(TAG, "[ON]=>[Off]" + "checkSpeed ratio=" + highSpeedRatio + "|offPostponeCount=" + offPostponeCount);

                    recordState(gpsState, 0, 2);
                    commitPendingBits();
                    return;
                }
            }

            // Consecutive still rounds turn GPS off from either ON or ON2.
            if (enableDetectStayStill && stayStillLimitReached) {
                coreService.announceGpsState(ServiceState.OFF, false);
                logDebug(TAG, "Wifi and sensor Shutdown GPS");

                logDebug(TAG, "[ON]Wifi and sensor shutdown GPS");

                recordState(gpsState, 0, 2);
                commitPendingBits();
                return;
            } else if (gpsState == ServiceState.ON2 && N_T) {
                recordState(gpsState, 1024, 1);
                commitPendingBits();

                coreService.announceGpsState(ServiceState.ON, false);
                logDebug(TAG, "GPS back to on from on2.");
                return;
            } else if (gpsState == ServiceState.ON && gpsTempOff) {
                recordState(gpsState, 1024, 32);
                commitPendingBits();

                coreService.announceGpsState(ServiceState.ON2, false);
                logDebug(TAG, "GPS goes to on2.");
                return;
            } else {
                recordState(gpsState, 0, 8);
            }
        } else if (gpsState == ServiceState.WAKEUP) {
            boolean forceWake = false;
            boolean isCurrentSpeedHigh = false;

            // WAKEUP judges speed from the last GPS fix only if GPS data arrived within
            // CoreConfig.intervalB and the fix accuracy is under 36 m.
            Location lastPoint = coreService.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            c_speed = -1;

            if (lastPoint != null) {
                if ((coreService.getLastGpsDataTime() > (System.currentTimeMillis() - CoreConfig.intervalB))
                        && (lastPoint.getAccuracy() < 36)) {
                    c_speed = lastPoint.getSpeed();

                    // The service keeps the highest speed seen during this wake-up, so one fast
                    // fix keeps isCurrentSpeedHigh true on later rounds even if the current speed
                    // falls.
                    if (c_speed > coreService.getMaxWakeupSpeed()) {
                        coreService.setMaxWakeupSpeed(c_speed);
                    }

                    if (coreService.getMaxWakeupSpeed() >= currentSpeedOffLimit) {
                        recordState(gpsState, 1, 0);
                        isCurrentSpeedHigh = true;
                    }
                } else {
                    logDebug(TAG, "Current speed timestamp expired");
                }
            }

            boolean isGPSAccuracyHigh = false;
            boolean isGPSAccuracyLow = false;
            // Accuracy is low above 45 m and high below 15 m. Readings of 15 to 45 m, or -1, set
            // neither flag.
            if (!Float.isNaN(avgAccuracy) && avgAccuracy > 0) {
                if (avgAccuracy > lowAccuracyOffRadius) {
                    if (!forceWake) {
                        recordState(gpsState, 4, 0);
                        isGPSAccuracyLow = true;
                    }
                } else if (avgAccuracy < highAccuracyOnRadius) {
                    recordState(gpsState, 4, 0);
                    isGPSAccuracyHigh = true;
                }
            }

            boolean isHighSpeedRatioOnReached = false;
            boolean isHighSpeedRatioOffReached = false;
            boolean noDataLimitReached = false;
            // The ratio bands are: 0.3 or more counts as on, 0 to 0.1 counts as off. A ratio of
            // -1, or one between 0.1 and 0.3, falls through to the no-data counter. For example,
            // ratio 0.2 with noDataCount 11 sets noDataLimitReached.
            if (highSpeedRatio >= highSpeedRatioOnLimit) {
                logDebug(TAG, "Wakeup Checking... ratio: " + roundedRatio + ", " + highSpeedDuration + "/" +
                        totalDuration + ". Turning on GPS...");
                logDebug(TAG, "[WAKE]=>[On]" + " high speed ratio: " + highSpeedRatio);

                recordState(gpsState, 8, 0);
                isHighSpeedRatioOnReached = true;
            } else if (highSpeedRatio <= highSpeedRatioOffLimit && highSpeedRatio >= 0) {
                if (!forceWake) {

                    logDebug(TAG, "Speed Checking... ratio: " + roundedRatio + ", " + highSpeedDuration + "/" +
                            totalDuration + ". Shut down GPS..." + " [WAKE]=>[Off]" + " high speed ratio: " + highSpeedRatio);
                    recordState(gpsState, 8, 0);
                    isHighSpeedRatioOffReached = true;
                }
            } else if (enableNoDataCheck && noDataCount > 10) {
                logDebug(TAG, "No GPS data. Shut down GPS. " + "[ON]=>[Off]" + " No Data count: " + noDataCount);
                noDataCount = 0;
                recordState(gpsState, 2, 0);
                noDataLimitReached = true;
            }

            boolean gpsoff2 = false;
            boolean ismotionnodata = AppFlags.newVisitPending.get();

            // Unlike ON, this uses the WAKEUP speed read above, with its 36 m accuracy rule.
            if ((c_speed > 5) && !ismotionnodata) {
                recordState(gpsState, 1, 0);
                gpsoff2 = true;
            }

            lastGPSTime = coreService.getLastGpsDataTime();
            // Uses the same 180 or 360 s no-fix limit as ON.
            if ((now - lastGPSTime) > noDataTimeLimit) {
                cannotGetGPSFix = true;
            }

            boolean wifiIncreased = AppFlags.wifiEntrance.get();
            boolean networkLocChanged = AppFlags.leavingPoi.get();
            boolean isStayStill = AppFlags.ignoreLocation.get();

            // The exits are in priority order: no fix, then wifi entrance while still with no
            // network change, OFF2, ON2 for high speed, and keeping the state on force wake.
            // leavingPoi is only read here, not cleared.
            if (cannotGetGPSFix) {
                recordState(gpsState, 1024, 2);
                coreService.announceGpsState(ServiceState.OFF, false);
                logDebug(TAG, "GPS no callback. Shutdown GPS.");
                commitPendingBits();
                return;
            } else if (wifiIncreased && !networkLocChanged && isStayStill) {
                coreService.announceGpsState(ServiceState.OFF, false);
                logDebug(TAG, "Wifi, network location and motion Shutdown GPS");
                logDebug(TAG, "[Wakeup]Wifi, network location and motion shut down GPS.");

                recordState(gpsState, 16, 0);
                recordState(gpsState, 128, 0);
                recordState(gpsState, 32, 0);
                recordState(gpsState, 0, 2);
                commitPendingBits();
                return;
            } else if (gpsoff2) {
                logDebug(TAG, "Wakeup ==> Off2, s=" + c_speed);
                coreService.announceGpsState(ServiceState.OFF2, false);
                logDebug(TAG, "Fast enough. Enter driving mode.");

                recordState(gpsState, 0, 16);

                commitPendingBits();

                return;
            } else if (enableCheckCurrentSpeed && isCurrentSpeedHigh) {
                coreService.announceGpsState(ServiceState.ON2, false);
                logDebug(TAG, "High current speed. Turning GPS on...");
                logDebug(TAG, "[WAKE]=>[On]" + "current speed: " + coreService.getMaxWakeupSpeed() + "m/s");

                recordState(gpsState, 0, 32);

                commitPendingBits();

                return;
            } else if (forceWake) {
                recordState(gpsState, 0, 8);
                commitPendingBits();

                return;
            }

            // These accuracy exits act only when enableCheckAccuracy is set.
            if (enableCheckAccuracy) {
                if (isGPSAccuracyLow) {
                    coreService.announceGpsState(ServiceState.OFF, false);
                    logDebug(TAG, "Low GPS accuracy. Shut down GPS.");
                    logDebug(TAG, "[WAKEUP]checkAccuracy " + "Low GPS accuracy. Accuracy=" + avgAccuracy + "m. Shut down GPS.");

                    recordState(gpsState, 0, 2);
                    commitPendingBits();

                    return;
                } else if (isGPSAccuracyHigh) {
                    coreService.announceGpsState(ServiceState.ON2, false);
                    logDebug(TAG, "High GPS accuracy. Turning GPS on...");

                    logDebug(TAG, "[WAKEUP]checkAccuracy " + "High GPS accuracy. Accuracy=" + avgAccuracy + "m. Turning GPS on...");

                    recordState(gpsState, 0, 32);

                    commitPendingBits();

                    return;
                }
            }

            // Speed-ratio and no-data exits come last, so any earlier exit above takes precedence
            // over them.
            if (enableCheckSpeed) {
                if (isHighSpeedRatioOnReached) {
                    coreService.announceGpsState(ServiceState.ON2, false);
                    logDebug(TAG, "Speed ratio turn GPS on.");

                    recordState(gpsState, 0, 32);
                    commitPendingBits();

                    return;
                } else if (isHighSpeedRatioOffReached) {
                    coreService.announceGpsState(ServiceState.OFF, false);
                    logDebug(TAG, "Speed ratio shut down GPS.");
                    recordState(gpsState, 0, 2);
                    commitPendingBits();
                    return;
                } else if (noDataLimitReached) {
                    coreService.announceGpsState(ServiceState.OFF, false);
                    logDebug(TAG, "No GPS data. Shut down GPS.");
                    recordState(gpsState, 0, 2);
                    commitPendingBits();

                    return;
                }
            }

            // With no exit taken, WAKEUP is kept and the recorded reasons are flushed by the final
            // commit.
            recordState(gpsState, 0, 8);
        }

        // Reached only by rounds that keep their state, plus the OFF2-to-ON fallthrough cases that
        // did not return. Only these rounds update lastGpsState.
        commitPendingBits();
        lastGpsState = gpsState;
    }

    /**
     * Check if user moved out of the given distance
     *
     * @param gpsOffGap             The time period to check
     * @param centroidDistanceLimit The distance threshold
     * @return If move out of range, return true.
     */
    private boolean checkCentroidMoved(int gpsOffGap, int centroidDistanceLimit) {
        // Returns false when the manager is closed, when no rows or no latest row exist, or when
        // any coordinate involved is zero.
        boolean isCentroidMoved = false;

        List<LocationRow> recentDataCentroid;

        try {
            // The window is the capped time since GPS went off, so a short OFF period compares
            // against few rows.
            recentDataCentroid = RawDataManager.getInstance().loadLocationData(gpsOffGap, false);
        } catch (IllegalStateException e) {
            // rawdata manager was closed
            logWithThread(TAG, "[rawdata] WARNING, manager closed: " + e.getMessage());
            return isCentroidMoved;
        }

        PointE6 centroid = computeCentroid(recentDataCentroid);
        // The centroid is stored in the static field even when it is null.
        lastCentroid = centroid;
        LocationRow lastRow = findLatestRow(recentDataCentroid);

        if (centroid == null) {
            logDebug(TAG, "Centriod is null when checking centroid in GPS OFF");
        } else if (lastRow == null) {
            logDebug(TAG, "Last point is null when checking centroid in GPS OFF");
        } else {
            float[] dist = new float[5];

            // A zero latitude or longitude in either point skips the distance test, leaving the
            // result false.
            if (lastRow.getLatE6() == 0 || lastRow.getLonE6() == 0 || centroid.getLatE6() == 0 || centroid.getLngE6() == 0) {
                //Do nothing.
            } else {
                Location.distanceBetween(lastRow.getLatE6() / 1E6, lastRow.getLonE6() / 1E6, centroid.getLatE6() / 1E6, centroid
                        .getLngE6() / 1E6, dist);

                float d = dist[0];
                int dm = (int) d;

                // Movement counts only between the limit and 100 km. For example, 800 m is moved;
                // 300 m and 150 km are not.
                if (d > centroidDistanceLimit && d < 100000) {
                    logDebug(TAG, "centroid moved " + dm + "m");
                    isCentroidMoved = true;
                }
            }
        }

        return isCentroidMoved;
    }

    //Centroid from the most recent centroid check.
    private static PointE6 lastCentroid = null;

    /*
     *
     * Compute speed related features provided a sequence of location samples.
     *
     * */
    private float computeHighSpeedRatio(float speedLowerBound, List<LocationRow> recentData, AcxCoreService gsService,
                                        HashMap<String, Integer> returnResult) {
        // Returns the share of sample time at or above speedLowerBound, or -1 when no samples
        // exist. Both time keys are written to returnResult in either case.
        List<MotionSample> speedList = buildSpeedList(recentData, gsService);

        float highSpeedRatio;

        if (speedList.size() == 0) {
            logDebug("ALAnalyzer", "speed list is empty. buffer row list: " + recentData.toString());
            returnResult.put("highSpeedTime", new Integer(0));
            returnResult.put("totalTime", new Integer(0));
            highSpeedRatio = -1;
        } else {
            highSpeedRatio = computeSpeedRatio(speedList, speedLowerBound, returnResult);
        }

        return highSpeedRatio;
    }

    /**
     * Sums are kept in long to avoid int overflow when adding E6 coordinates. An empty list
     * returns null.
     */
    private PointE6 computeCentroid(List<LocationRow> samples) {
        PointE6 center = null;
        long latE6 = 0, lngE6 = 0;

        int len = 0;
        for (LocationRow r : samples) {
            latE6 += r.getLatE6();
            lngE6 += r.getLonE6();
            len++;
        }
        if (len == 0)
            return center;

        // The division is long integer division before the float conversion, so the mean is
        // truncated. For example, a sum of 100 over 3 rows gives 33.
        center = new PointE6(Math.round(latE6 / len * 1.0f), Math.round(lngE6 / len * 1.0f));
        return center;
    }

    /**
     * Weights each sample by its duration. For example, with threshold 1.0, samples (0.5 m/s, 10
     * s), (2 m/s, 20 s) and (50 m/s, 10 s) give 20/30 = 0.667, since the 50 m/s sample is dropped.
     */
    private float computeSpeedRatio(List<MotionSample> speedList, float speedHigherBound, HashMap<String, Integer> returnResult) {
        float ratio;
        int totalTime = 0, highSpeedTime = 0;
        for (MotionSample s : speedList) {
            // if the speed is too large which may due to GPS drifting, ignore this sample for this cycle
            if (s.speed > 45) {
                // Samples above 45 m/s are dropped from both the high-speed and total times, not
                // just the high-speed time.
                continue;
            }

            // Negative speeds are only logged and still count toward the total time.
            if (s.speed < 0) {
                logDebug("computeHighSpeedRatio", "AcxError: negative speed: " + s.speed);
            }
            if (s.speed >= speedHigherBound) {
                highSpeedTime += s.duration;
            }
            totalTime += s.duration;
        }
        returnResult.put("highSpeedTime", new Integer(highSpeedTime));
        returnResult.put("totalTime", new Integer(totalTime));

        // A zero total, for example when every sample was above 45 m/s, returns -1, the same value
        // as no samples.
        if (totalTime > 0) {
            ratio = 1.0f * highSpeedTime / totalTime;
        } else {
            logDebug("ALAnalyzer", "total time is 0. Speed list: " + speedList.toString());
            ratio = -1;
        }
        return ratio;
    }

    /**
     * Both list sizes go through buildSpeedSamples.
     */
    private List<MotionSample> buildSpeedList(List<LocationRow> recentData, AcxCoreService gsService) {
        List<MotionSample> speedList;

        if (recentData.size() > 9) {
            speedList = buildSpeedSamples(recentData, gsService);
        } else {
            speedList = buildSpeedSamples(recentData, gsService);
        }

        return speedList;
    }

    /**
     * Loads the given number of seconds of rows and returns their time-weighted accuracy in
     * metres, or 0 if the manager is closed.
     */
    private float getAverageAccuracy(int accuracyAnalyzePeroidInSeconds) {
        float avg_acc;
        try {
            List<LocationRow> recentDataAcc = RawDataManager.getInstance().loadLocationData(accuracyAnalyzePeroidInSeconds, true);
            avg_acc = computeWeightedAccuracy(recentDataAcc);
        } catch (IllegalStateException e) {
            // rawdata manager was closed
            logWithThread(TAG, "[rawdata] WARNING, manager closed: " + e.getMessage());
            avg_acc = 0;
        }

        return avg_acc;
    }

    /**
     * Returns 0 for a null or empty list. Otherwise it returns a mean of row accuracies weighted
     * by the time gap each row covers.
     */
    private float computeWeightedAccuracy(List<LocationRow> recentData) {
        float avg = 0;

        if (recentData == null || recentData.size() == 0)
            return avg;

        // Weights are measured back from now, so the newest row's weight is its age in seconds.
        int now = (int) (System.currentTimeMillis() / 1000);
        long lastTime = now;
        int totalW = 0;

        // Walks the list from its last row to its first. Each weight is the gap to the previously
        // visited row.
        for (int i = recentData.size() - 1; i >= 0; i--) {
            LocationRow cr = recentData.get(i);

            // Only rows logged in WAKEUP or a state with a higher value contribute.
            if (cr.getGpsState().getValue() >= ServiceState.WAKEUP.getValue()) {
                long time = cr.getLogTimeInUtcSeconds();
                int accE2 = cr.getAccuracyE3();

                // Rows with non-positive accuracy are skipped without moving lastTime, so the next
                // counted row's weight also covers the skipped gap.
                if (accE2 > 0) {
                    long weight = lastTime - time;
                    lastTime = time;
                    totalW += weight;
                    // The stored value is scaled by 0.01 to metres. For example, with now 1000,
                    // rows at 990 (value 2000, 20 m) and 970 (value 1000, 10 m) give (10×20 +
                    // 20×10)/30 = 13.3 m.
                    avg += weight * (accE2 * 0.01f);
                }
            }
        }

        // If every weight is zero, avg stays 0 and no division happens.
        if (totalW > 0) {
            avg /= (float) totalW;
        }

        return avg;
    }

    /**
     * Builds one sample per window of three consecutive rows in list order. Fewer than three rows
     * give an empty list.
     */
    private List<MotionSample> buildSpeedSamples(List<LocationRow> recentData, AcxCoreService gsService) {
        List<MotionSample> speedList = new ArrayList<MotionSample>();

        LocationRow br0, br1, br2;
        float speed, d02, d01, d12;
        long time, dt, dt01, dt12;
        int timeDiff;
        float[] dist = new float[5];

        for (int i = 0; i < recentData.size() - 2; i++) {
            br0 = recentData.get(i);
            br1 = recentData.get(i + 1);
            br2 = recentData.get(i + 2);

            Location.distanceBetween(br0.getLatE6() / 1E6, br0.getLonE6() / 1E6, br2.getLatE6() / 1E6, br2.getLonE6() / 1E6, dist);
            d02 = dist[0];

            Location.distanceBetween(br0.getLatE6() / 1E6, br0.getLonE6() / 1E6, br1.getLatE6() / 1E6, br1.getLonE6() / 1E6, dist);
            d01 = dist[0];

            Location.distanceBetween(br1.getLatE6() / 1E6, br1.getLonE6() / 1E6, br2.getLatE6() / 1E6, br2.getLonE6() / 1E6, dist);
            d12 = dist[0];

            // When the two legs together are at least twice the straight distance, the middle
            // point is treated as a detour. For example, positions 0, 100 and 0 m at 0, 10 and 20
            // s give speed 0/20 = 0.
            if (d01 + d12 >= d02 * 2) {
                dt = br2.getLogTimeInUtcSeconds() - br0.getLogTimeInUtcSeconds();
                if (dt == 0)
                    continue;

                // Speed is metres over seconds, timed at the midpoint of the outer two rows.
                speed = d02 / dt;

                time = Math.round((br0.getLogTimeInUtcSeconds() + br2.getLogTimeInUtcSeconds()) / 2);
            } else {
                // Otherwise the two leg speeds are averaged. A leg with zero elapsed time is
                // dropped but still halved, and a window where both legs have zero time is
                // skipped.
                dt01 = br1.getLogTimeInUtcSeconds() - br0.getLogTimeInUtcSeconds();
                dt12 = br2.getLogTimeInUtcSeconds() - br1.getLogTimeInUtcSeconds();
                if (dt01 == 0 && dt12 == 0)
                    continue;

                if (dt01 == 0) {
                    speed = d12 / dt12 / 2;
                } else if (dt12 == 0) {
                    speed = d01 / dt01 / 2;
                } else {
                    // For example, positions 0, 100 and 200 m at 0, 10 and 20 s give 100/10/2 +
                    // 100/10/2 = 10 m/s, timed at 10 s.
                    speed = d01 / dt01 / 2 + d12 / dt12 / 2;
                }

                time = br1.getLogTimeInUtcSeconds();
            }

            // A negative speed stops the scan and returns only the samples built so far.
            if (speed < 0) {
                logDebug("ALAnaylzer", "AcxError: speed less than 0! speed=" + speed);
                return speedList;
            }

            // Duration is half the span from the first to the third row in whole seconds. For
            // example, rows at 0 and 20 s give 10, so overlapping windows do not count the same
            // time twice.
            timeDiff = Math.round((br2.getLogTimeInUtcSeconds() - br0.getLogTimeInUtcSeconds()) / 2);

            speedList.add(new MotionSample(speed, time, timeDiff));
        }

        return speedList;
    }

    /**
     * Picks the row with the greatest log time, keeping the first row on ties.
     */
    private LocationRow findLatestRow(List<LocationRow> recentData) {
        int resultIndex = -1;
        long maxTime = -1;
        for (int i = 0; i < recentData.size(); i++) {
            long t = recentData.get(i).getLogTimeInUtcSeconds();
            if (t > maxTime) {
                maxTime = t;
                resultIndex = i;
            }
        }

        if (resultIndex >= 0) {
            return recentData.get(resultIndex);
        }

        // An empty list yields LocationRow.DEFAULT rather than null.
        return LocationRow.DEFAULT;
    }

}
