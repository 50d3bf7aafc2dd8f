/*
 * A singleton that initialize creates and close tears down; getInstance throws at any time outside
 * that span. storeRow adds each new row to an in-memory cache and to the backup database, packing
 * up to 60 rows into one database entry. upload posts entries five at a time through
 * RawDataUploader and deletes each batch once it is accepted. It then broadcasts a success intent
 * within the process. A repeating series is kept in repeatingRequest and driven by an
 * elapsed-realtime wakeup alarm aimed at AcxBroadcastReceiver.
 */
package com.ixnoria.context.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.core.AcxBroadcastReceiver;
import com.ixnoria.context.core.AppFlags;

import org.json.JSONArray;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the raw location rows: recent ones in memory for the GPS controller, all of them in the
 * encrypted backup database until they are uploaded.
 */
public class RawDataManager {

    private static final String TAG = RawDataManager.class.getSimpleName();
    /**
     * The most rows one database entry holds. storeRow appends to the last entry while it has 1 to
     * 59 rows and starts a new entry otherwise.
     */
    private static final int ROWS_PER_ENTRY = 60;
    /**
     * The number of entries read, posted and then deleted per request; at 60 rows each, one post
     * carries up to 300 rows.
     */
    private static final int ENTRIES_PER_POST = 5;

    /**
     * Each value carries a short label for who started an upload. upload passes the enum on to
     * RawDataUploader.
     */
    public enum CallerType {
        APPLICATION("app"),
        PERIODIC_TIMER("timer"),
        PLACE_ARRIVAL("arrival"),
        WIFI_CONNECT("wifi");

        private final String description;

        CallerType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private static RawDataManager instance;

    private final Context context;
    private final LocationCache locationCache = LocationCache.create();
    private final RawDataBackupDatabase database;
    /**
     * volatile because an async upload sets it on its own thread while other threads read it. It
     * stays 0 until the first upload that empties the table.
     */
    private volatile long lastUploadTime = 0;
    /**
     * The active series, or null when there is none. It is read and written only inside this
     * object's synchronized methods.
     */
    private LocationRequest repeatingRequest;

    private RawDataManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity or
        // service.
        this.context = context.getApplicationContext();
        this.database = new RawDataBackupDatabase(this.context);
    }

    /**
     * A second call while an instance exists is ignored, and so is its context.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new RawDataManager(context);
        }
    }

    public static synchronized void close() {
        if (instance != null) {
            // Cancels the pending alarm and clears the series before the database is closed. After
            // this, getInstance throws until initialize runs again.
            instance.cancelRepeatingUpload();
            instance.database.close();
            instance = null;
        }
    }

    /**
     * @throws IllegalStateException when the manager is not running.
     */
    public static synchronized RawDataManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(TAG + " is not initialized.");
        }
        return instance;
    }

    public void storeRow(LocationRecord row) {
        // The cache is updated outside the database lock, so loadLocationData can return a row
        // before it is in the backup.
        locationCache.addRow(row);
        List<LocationRecord> rows = Collections.singletonList(row);
        // uploadNow holds the same monitor, so storing waits for a running upload and never
        // appends to an entry in the middle of a post.
        synchronized (database) {
            int lastCount = database.getLastRowCount();
            // Example: if the last entry holds 59 rows, this row becomes its 60th. A count of 0 or
            // 60 inserts a new entry instead.
            if (lastCount > 0 && lastCount < ROWS_PER_ENTRY) {
                database.appendToLastRow3(rows);
            } else {
                database.insertRows(rows);
            }
        }
    }

    /**
     * Answered from the in-memory cache only; the backup database is not read.
     */
    public List<LocationRow> loadLocationData(int durationInSeconds, boolean gpsOnly) {
        return locationCache.getRows(durationInSeconds, gpsOnly);
    }

    public void resizeLocationCache() {
        locationCache.trim();
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    /**
     * Posts the stored rows, oldest first, and removes each batch the server accepts. With
     * AppFlags.flagZ set, nothing is sent off Wi-Fi.
     */
    public void upload(final CallerType callerType, boolean async, final boolean isBackendTriggered,
                       final AcxServiceManager.AcxServerCallback<Void> callback) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                String error = uploadNow(callerType, isBackendTriggered);
                // With no callback, the result string from uploadNow is discarded.
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(null);
                } else {
                    // Every failure, including the Wi-Fi-only skip, is reported as HTTP_EXCEPTION
                    // carrying uploadNow's message.
                    callback.onError(new AcxError.Builder(AcxError.AcxErrorType.HTTP_EXCEPTION).message(error).build());
                }
            }
        };
        if (async) {
            // async starts a new thread on every call, and the callback then runs on that thread.
            // Otherwise the caller blocks through all network I/O.
            new Thread(job, "RawDataUpload").start();
        } else {
            job.run();
        }
    }

    private String uploadNow(CallerType callerType, boolean isBackendTriggered) {
        // The skip returns an error, so callbacks get onError, and lastUploadTime stays unchanged.
        if (AppFlags.flagZ && !NetworkUtils.isWifiNetworkConnected(context)) {
            LogFileWriter.logWithThread(TAG, "[rawdata] Wi-Fi only and not on Wi-Fi, skip upload.");
            return "not on Wi-Fi";
        }
        String networkType = NetworkUtils.getActiveNetworkTypeName(context);
        // The lock is held for the whole loop, so storeRow waits until every batch is sent or one
        // fails.
        synchronized (database) {
            while (true) {
                // Reads the oldest five entries as one JSON array; an empty array means nothing is
                // left to send.
                JSONArray rows = database.getFirstRowsJsonArray3(ENTRIES_PER_POST);
                if (rows.length() == 0) {
                    break;
                }
                // On failure the method returns at once. Batches accepted earlier are already
                // deleted, so the next upload resumes from this batch.
                if (!RawDataUploader.sendRawData(rows, database.getJsonErrorCount(), isBackendTriggered, networkType, callerType)) {
                    return "Uploading raw data failed (" + RawDataUploader.getLastErrorCode() + ").";
                }
                // Deletion happens only after sendRawData returned true, so a rejected batch stays
                // stored for the next attempt.
                database.deleteFirstRows(ENTRIES_PER_POST);
            }
        }
        // Reached only once the table is empty, even when nothing was pending at the start.
        lastUploadTime = System.currentTimeMillis();
        Intent intent = new Intent("com.ixnoria.sdk.storage.rawdata.UPLOAD_RAWDATA_SUCCESS");
        intent.putExtra("result", "upload");
        // A local broadcast, so only receivers registered in this process see it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return null;
    }

    /**
     * Replaces any earlier series. alarmIntent always builds a matching PendingIntent, so the new
     * alarm replaces the pending one.
     */
    public synchronized void scheduleRepeatingUpload(LocationRequest request) {
        repeatingRequest = request;
        setAlarm(request.startTime);
    }

    public synchronized void cancelRepeatingUpload() {
        repeatingRequest = null;
        alarmManager().cancel(alarmIntent());
    }

    /**
     * Runs one upload of the scheduled series and sets the alarm for the next, while the series
     * lasts.
     */
    public synchronized void runRepeatingUpload() {
        // Read once, so the upload and the next alarm use the same request.
        LocationRequest request = repeatingRequest;
        if (request == null) {
            return;
        }
        // Always asynchronous, so the alarm-driven call returns while the upload runs.
        // highPriority is passed on as isBackendTriggered.
        upload(request.callerType, true, request.highPriority, null);
        // Example: interval 900000 at elapsedRealtime 1000000 gives next 1900000. With endTime
        // 2000000 another alarm is set; with endTime 1800000 the series ends.
        long next = SystemClock.elapsedRealtime() + request.interval;
        if (request.repeating && next < request.endTime) {
            setAlarm(next);
        } else {
            // Once the request is cleared, later calls return at once until a new series is
            // scheduled.
            repeatingRequest = null;
        }
    }

    private void setAlarm(long elapsedRealtimeMillis) {
        // ELAPSED_REALTIME_WAKEUP uses the same clock as the LocationRequest times and wakes the
        // device if it is asleep.
        alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtimeMillis, alarmIntent());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent alarmIntent() {
        // The extra tells the receiver which alarm fired. Extras take no part in PendingIntent
        // matching, so scheduling and cancelling address the same alarm.
        Intent intent = new Intent(context, AcxBroadcastReceiver.class);
        intent.putExtra("com.ixnoria.sdk.extra.alarm_type", "rawdata_upload");
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent. FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
