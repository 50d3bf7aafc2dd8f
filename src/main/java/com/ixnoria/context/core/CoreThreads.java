/*
 * Runs two looper threads for the core service, and each handler reads the service back from the
 * thread it runs on. The worker handler dispatches on the message code. Location fixes go to the
 * arrival detector and then update the service's last location; other codes create the auto
 * check-in scheduler, start or stop auto check-in and hot GPS with values read from the message
 * bundle, or process Wi-Fi context. The second handler asks the location task whether its interval
 * has elapsed, or starts the offline POI download. Each handler field is assigned inside run, so
 * it is null until that thread has prepared its looper.
 */
package com.ixnoria.context.core;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnoria.context.internal.ExternalLocationTask;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.WifiContextManager;

import org.json.JSONException;

public class CoreThreads {
    private static String logTag = "ALThreads";

    /**
     * Must run on a WorkerThread's looper, since the handler casts its looper thread to that type
     * to reach the service.
     */
    protected static class WorkerHandler extends Handler {
        @Override
        public void handleMessage(Message input) {
            AcxCoreService service = ((WorkerThread) getLooper().getThread()).service;
            Bundle data = input.getData();
            switch (input.what) {
                case 0: // dummy
                    LogFileWriter.logDebug(logTag, "Worker Processing Message (Dummy) " + Integer.toString(input.what));
                    break;
                case 1: { // process location
                    LogFileWriter.logDebug(logTag, "Worker Processing Message " + Integer.toString(input.what));
                    Location location = (Location) input.obj;
                    LocationCallbackObserver listener = null;
                    // arg1 carries the ordinal of the LocationSource enum; an out-of-range value
                    // throws ArrayIndexOutOfBoundsException before any null check.
                    final AcxCoreService.LocationSource type = AcxCoreService.LocationSource.values()[input.arg1];
                    switch (type) {
                        case GPS:
                            listener = service.gpsListener;
                            break;
                        case PASSIVE:
                            listener = service.passiveListener;
                            break;
                        case NETWORK:
                            listener = service.networkListener;
                            break;
                        // EXTERNAL reuses the network listener; the listener is only tested for
                        // null here and is not called.
                        case EXTERNAL:
                            listener = service.networkListener;
                            break;
                        default:
                            break;
                    }
                    // Processing happens only when the listener, the location and the detector are
                    // all present; otherwise an error is logged and the last location is left
                    // unchanged.
                    if (listener != null && location != null && ArrivalDetector.getInstance(service) != null) {
                        try {
                            // The raw fix goes in first with false. External fixes are then also
                            // kept as the service's fallback and passed a second time with true.
                            ArrivalDetector.getInstance(service).processLocation2(location, false);//raw location
                            if (type==AcxCoreService.LocationSource.EXTERNAL)
                            {
                                if (location!=null)
                                    service.fallbackLocation = location;
                                // A failure in the second pass is caught and logged here, so it
                                // doesn't skip updateLastLocation.
                                try {
                                    ArrivalDetector.getInstance(service).processLocation2(location, true);
                                } catch (Exception e) {
                                    LogFileWriter.logError(logTag, e.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            LogFileWriter.logError(logTag, "error inserting external location: " + e.getMessage());
                        }

                        // Runs even when the first pass threw a JSONException.
                        service.updateLastLocation(location);

                    } else {
                        LogFileWriter.logError(logTag, "error processing location: NPE");
                    }
                    break;
                }
                case 3: { // create auto checkin controller
                    LogFileWriter.logDebug(logTag, "Worker Processing Message " + Integer.toString(input.what));
                    // Replaces any existing controller; the APS handler's location case reads this
                    // field.
                    service.autoCheckinController = new TaskScheduler(service);
                    break;
                }
                case 4: {
                    LogFileWriter.logWithThread(logTag, "[autocheckin] received MSG_START_AUTO_CHECKIN");
                    // Bundle getters return 0 or false for missing keys, so a message without
                    // these extras starts with zero rate and duration.
                    long autoCheckinSampleRateInMillis = data.getLong("auto_checkin_sample_rate");
                    long autoCheckinDurationInMillis = data.getLong("auto_checkin_duration");
                    boolean isTriggerBackend = data.getBoolean("auto_checkin_trigger_backend");
                    service.startAutoCheckinImpl(autoCheckinSampleRateInMillis, autoCheckinDurationInMillis, isTriggerBackend);
                    break;
                }
                case 5: {
                    LogFileWriter.logWithThread(logTag, "[autocheckin] received MSG_STOP_AUTO_CHECKIN");
                    boolean isForced = data.getBoolean("auto_checkin_forced");
                    service.stopAutoCheckinImpl(isForced);
                    break;
                }
                case 6: {
                    LogFileWriter.logWithThread(logTag, "[autocheckin] received MSG_START_HOT_GPS");
                    long hotGpsSampleRateInMillis = data.getLong("hot_gps_sample_rate");
                    long hotGpsDurationInMillis = data.getLong("hot_gps_duration");
                    service.startHotGpsImpl(hotGpsSampleRateInMillis, hotGpsDurationInMillis);
                    break;
                }
                case 7: {
                    LogFileWriter.logWithThread(logTag, "[autocheckin] received MSG_STOP_HOT_GPS");
                    service.stopHotGpsImpl();
                    break;
                }
                case 8: {
                    LogFileWriter.logWithThread(logTag, "[wifi] received MSG_PROCESS_WIFI");
                    // The GPS state is read when the message is handled, not when it was sent.
                    CoreInfo.ServiceState gpsState = AcxCoreService.getGpsState();
                    WifiContextManager.getInstance(service.context, service).updateAndProcessWifiContext(gpsState);
                }
                break;
            }
        }
    }

    /**
     * Must run on an ApsWorkerThread's looper, which it casts to reach the service.
     */
    public static class ApsHandler extends Handler {
        /**
         * Set to the wall-clock time whenever startOfflineDownload returns without throwing.
         */
        private long lastSyncTime = 0L;

        @Override
        public void handleMessage(Message input) {
            AcxCoreService service = ((ApsWorkerThread) getLooper().getThread()).service;
            switch (input.what) {
                case 0: // dummy
                    LogFileWriter.logDebug(logTag, "APS Worker Processing Message (Dummy) " + Integer.toString(input.what));
                    break;
                case 1: // location update request
                    LogFileWriter.logDebug(logTag, "APS Worker Processing Message " + Integer.toString(input.what));
                    try {
                        // Relies on the worker handler's scheduler-creation message having run;
                        // without a controller, the exception is caught and printed.
                        service.autoCheckinController.locationTask.isIntervalElapsed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: // offline POI sync
                    LogFileWriter.logDebug(logTag, "APS Worker Processing Message " + Integer.toString(input.what));
                    try {
                        ExternalLocationTask.startOfflineDownload();
                        lastSyncTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    protected static class WorkerThread extends Thread {
        /**
         * Volatile so other threads see the handler once run assigns it; senders must allow for
         * null before then.
         */
        public volatile WorkerHandler workerHandler;
        AcxCoreService service = null;

        public WorkerThread(AcxCoreService service) {
            setName("AloharWorkerThread0");
            this.service = service;
        }

        @Override
        public void run() {
            // The looper must be prepared before the handler is built, since a no-argument Handler
            // binds to the current thread's looper; loop then blocks until the looper quits.
            Looper.prepare();
            workerHandler = new WorkerHandler();
            Looper.loop();
        }
    }

    public static class ApsWorkerThread extends Thread {
        AcxCoreService service = null;

        public ApsWorkerThread(AcxCoreService service) {
            setName("AloharWorkerThread1");
            this.service = service;
        }

        public volatile ApsHandler apsHandler;

        @Override
        public void run() {
            // Same order as the worker thread: prepare the looper, build the handler, then loop.
            Looper.prepare();
            apsHandler = new ApsHandler();
            Looper.loop();
        }
    }

}
