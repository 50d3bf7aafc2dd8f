package com.ixnoria.context.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.core.AccountManager;
import com.ixnoria.context.core.AppFlags;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private class event manager. (not a servce)
 * <p>
 * Set up a event queue (buffer) stored on SQLite DB in persistent way.
 * <p>
 *
 * Thread safety: events are handed to a handler thread, which
 * collects and uploads the data.
 */
public final class EventManager {
  static final String TAG = EventManager.class.getSimpleName();

  private static final Object lock = new Object();

  private static EventManager instance;

  private Context context;
  private String threadName;
  private EventBuffer buffer;
  private EventThread thread;
  private AccountManager session;
  private volatile long lastSuccessTime;
  private volatile long lastUploadAttemptTime;

  public static boolean isInitialized() {
    return instance != null;
  }

  /**
   * Singleton factory.
   *
   * @return A non-null singleton.
   * @throw IllegalStateException if not initialized.
   */
  public static EventManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Metric manager not initialized yet.");
    }
    return instance;
  }

  private void startThread() {
    LogFileWriter.logWithThread(TAG, "[event] start thread: " + threadName);
    thread = new EventThread(threadName, this);
    thread.start();
  }

  /**
   * Restarts the handler thread if a message could not be sent.
   */
  private void restartIfFailed(boolean status) {
    // The old looper is quit and a new thread started. The event whose send failed is not queued
    // again.
    if (false == status) {
      LogFileWriter.logWithThread(TAG, String.format("[event] WARNING, message failed, try to restart (state=%s).", thread.getState()));
      // looper or queue is null, need to restart
      if (thread != null) {
        if (thread.handler == null && thread.isAlive()) {
          // the thread is still preparing its looper, keep it
          return;
        }
        LogFileWriter.logWithThread(TAG, "[event] WARNING, stoping the thread.");
        thread.quitLooper();
      }
      startThread();
    }
  }

  /**
   * Record a non-null metric to the buffer thread.
   * @param metric
   */
  public synchronized void recordEvent(JsonSerializable metric) {
    LogFileWriter.logWithThread(TAG, "[event] record.");
    Preconditions.requireNonNull(metric, "event");
    // This is synchronized so that two callers cannot both restart the thread at the same time.
    boolean status = thread.sendEvent(metric);
    // auto-recover: restart the thread if the message was not queued
    restartIfFailed(status);
  }

  /**
   * Buffers a metric to persistence storage.
   * <p>
   *
   * [warning]
   * This method is used internal. You must enter the same thread to perform the write.
   *
   * @param metric The event to buffer, not NULL.
   */
  private void bufferEvent(JsonSerializable metric) {
    Preconditions.assertNonNull(metric, "event");
    buffer.add(metric);
  }

  /**
   * Upload all buffered data if allowed, retrying a failed upload once.
   * <p>
   *
   * [warning]
   *  Do not call this method from UI thread or it will freeze.
   *
   * @param listener
   */
  private void uploadPendingEvents(final AcxServiceManager.AcxServerCallback<Void> listener) {
    // attempt counts consecutive failures. A success resets it to 1, so the loop keeps uploading
    // batches until the buffer is empty, the network check fails, or two attempts in a row fail.
    // For example, the sequence ok, fail, ok, fail, fail stops after the fifth attempt.
    final int maxAttempts = 2;
    boolean isUploadOk = false;

    LOOPING_FOR_RETRY:
    // Allow retry by loop
    for (int attempt = 1; ; ) {

      final Context context = this.context;

      boolean isNetworkNotAppropriate = true;

      if (AppFlags.flagZ) {
        // wifi only
        LogFileWriter.logWithThread(TAG, "[event] check WIFI connection.");
        isNetworkNotAppropriate = !(NetworkUtils.isWifiNetworkConnected(context));

      } else {
        // mobile or wifi
        LogFileWriter.logWithThread(TAG, "[event] check Mobile/WIFI connection.");
        isNetworkNotAppropriate = ! (NetworkUtils.isNetworkConnected(context));
      }

      LogFileWriter.logWithThread(TAG, "[event] network connection => " + !isNetworkNotAppropriate);

      if (isNetworkNotAppropriate == false) {
        // The IP traffic check runs only when a suitable connection is reported.
        boolean isIpTrafficAvailable = NetworkUtils.isDetailedConnected(context);
        LogFileWriter.logWithThread(TAG, "[event] IP traffic => " + isIpTrafficAvailable);
        // result should be opposite
        isNetworkNotAppropriate = !isIpTrafficAvailable;
      }

      if (isNetworkNotAppropriate == true) {
        LogFileWriter.logWithThread(TAG, "[event] network not appropriate, abort.");
        // Leaving the loop here keeps isUploadOk false, so the listener receives an error.
        break;
      }

      JSONArray eventArray = buffer.peek();

      // finish uploading if no more metric
      if (!(eventArray.length() > 0)) {
        LogFileWriter.logWithThread(TAG, "[event] no more data to upload, finish.");
        // nothing to upload is a valid case
        isUploadOk = true;
        break;
      }

      lastUploadAttemptTime = System.currentTimeMillis();

      int appId = AcxServiceManager.getInstance().getAppId();
      long userId = session.getAccount().getUserId();
      long deviceId = session.getAccount().getDeviceId();
      String userToken = session.getAccount().getToken();

      // result of this attempt only
      boolean isAttemptOk = false;
      // analytics related info
      String result = "";
      // number of events in this upload
      int metricCount = eventArray.length();
      // Content-Length of uploaded data, not the size of JSON string.
      int contentLength = 0;
      // bytes actually sent
      int actualLength = 0;

      // sending, collecting raw info for reporting metrics
      long startTime = System.currentTimeMillis();

      try {
        HttpResponse2 httpResponse = AnalyticsApi.postAnalytics(appId, userId, deviceId, userToken, eventArray);
        if (httpResponse.isSuccessful()) {
          result = "success";
          isAttemptOk = true;
          LogFileWriter.logDebugFormat(TAG, "[event] OK response: success: %s", httpResponse.getBody());
        } else {
          result = "server_error_" + httpResponse.getStatusCode();
          LogFileWriter.logDebugFormat(TAG, "[event] ERROR response: %d %s", httpResponse.getStatusCode(), httpResponse.getErrorBody());
        }
        contentLength = httpResponse.getContentLength();
        actualLength = httpResponse.getCompressedLength();
      } catch (JSONException e) {
        result = "client_error_json";
        LogFileWriter.logDebug(TAG, "[event] JSON exception.");
      } catch (RequestException e) {
        result = "client_error_http";
        LogFileWriter.logDebug(TAG, "[event] HTTP exception.");
      }

      long endTime = System.currentTimeMillis();
      long durationInMillis = endTime - startTime;

      if (isAttemptOk) {
        LogFileWriter.logWithThread(TAG, "[event] upload success.");
        lastSuccessTime = System.currentTimeMillis();
        // drop the uploaded rows
        buffer.removePeekedRows();
        attempt = 1;
      } else {
        if (attempt >= maxAttempts) {
          LogFileWriter.logWithThread(TAG, String.format("[event] upload failed, failed > %d times, stop.", maxAttempts));
          break LOOPING_FOR_RETRY;
        }
        LogFileWriter.logWithThread(TAG, String.format("[event] upload failed, retry (#tried=%d)", attempt));
        // failed to upload, retry
        attempt += 1;
      }

      // log analytics after upload
      recordUploadAnalytics(result, metricCount, contentLength, actualLength, durationInMillis);
    }

    if (listener != null) {
      // Callback to the caller.
      if (isUploadOk) {
        listener.onSuccess(null);
      } else {
        final AcxError error = new AcxError.Builder(
            AcxError.AcxErrorType.HTTP_EXCEPTION).build();
        listener.onError(error);
      }
    }
  }

  /**
   * Record an analytics event. If analytics is not initialized, do nothing.
   *
   * @param result
   *            Result, e.g. success, internal_error.
   * @param metricCount
   *            Integer, # of metric data sent out.
   * @param contentLength
   *            Integer, the Content-Length of this request.
   * @param actualLength
   *            Integer, the actual lenght sent to the internet.
   * @param time_in_millis
   *            Long, long milliseconds needed to complete the request.
   */
  private void recordUploadAnalytics(String result, int metricCount, int contentLength, int actualLength, long time_in_millis) {
    String network = NetworkUtils.getActiveNetworkTypeName(context);
    // Record upload analytics here. Do nothing if upload analytics is not initialized.
    if (EventManager.isInitialized()) {
      try {
        JSONObject content = new JSONObject();
        content.put("network", network);
        content.put("result", result);
        content.put("count", String.valueOf(metricCount));
        content.put("content_bytes", String.valueOf(contentLength));
        content.put("sent_bytes", String.valueOf(actualLength));
        content.put("duration_in_ms", String.valueOf(time_in_millis));
        UploadAnalyticsEvent event = UploadAnalyticsEvent.create(content);
        // This passes through the message queue even though it runs on the handler thread. The
        // call does not wait for the buffer write.
        EventManager.getInstance().recordEvent(event);
        LogFileWriter.logWithThread(TAG, "[event] recorded event:" + event.toString());
      } catch (JSONException e) {
        LogFileWriter.logDebug(TAG, "[event] packaging JSON for analytics failed:" + e.getMessage());
        // Do not throw.
      }
    }
  }

  /**
   * Just flush into disk without close db.
   */
  private void flushBuffer() {
    buffer.flush();
  }

  private void clearBuffer() {
    // buffer.clear() clears up sqlite
    buffer.clear();
  }

  /**
   * Called when a temp device id is migrated to a device id. Recording is
   * currently off, only a log line is written.
   *
   * @param tempDeviceId
   * @param deviceId
   */
  public void onDeviceIdMigration(String tempDeviceId, final long deviceId) {
    LogFileWriter.logWithThread(TAG, "[event,app] recording is off: recordDevicIdMigration.");
  }

  /**
   * The handler is created inside run, after Looper.prepare. Until then sendEvent returns false.
   */
  private static class EventThread extends Thread {
    private volatile EventHandler handler;
    private final EventManager eventManager;
    private boolean loopReady = false;

    /**
     * Sole constructor.
     *
     * @param name
     * @param eventManager
     */
    public EventThread(String name, EventManager eventManager) {
      Preconditions.requireNonNull(name, "name");
      Preconditions.requireNonNull(eventManager, "eventManager");
      // default name: Thread-%d
      this.setName(name);
      this.eventManager = eventManager;
      LogFileWriter.logWithThread(TAG, "[event] thread.construct()");
    }

    @Override
    public void run() {
      Looper.prepare();
      handler = new EventHandler(eventManager);
      // Wakes any code waiting on the shared lock once the handler exists.
      synchronized (lock) {
        LogFileWriter.logWithThread(TAG, "[event] thread.run() notifying.");
        lock.notifyAll();
      }
      LogFileWriter.logWithThread(TAG, String.format("[event] thread.run(): starting to loop. (ID=%d name=%s)", getId(), getName()));
      loopReady = true;
      Looper.loop();
      // This runs after the looper quits. Buffered events are written to the database, which stays
      // open for the next thread.
      eventManager.flushBuffer();
    }

    public void quitLooper() {
      LogFileWriter.logWithThread(TAG, "[event] thread.quit()");
      if (handler != null && handler.getLooper() != null) {
        handler.getLooper().quit();
      }
    }

    public boolean sendEvent(JsonSerializable event) {
      Preconditions.requireNonNull(event, "event");
      boolean status;
      if (handler == null) {
        LogFileWriter.logWithThread(TAG, "[event] WARNING, handler is not constructed.");
        status = false;
      } else {
        // false if the message could not be queued
        Message msg = new Message();
        // The value 1 matches EventHandler.EVENT_ARRIVED.
        msg.what = 1;
        msg.obj = event;
        status = handler.sendMessage(msg);
      }
      return status;
    }
  }

  private static class EventHandler extends Handler {

    private static final int EVENT_ARRIVED = 1;
    private static final int UPLOAD_REQUESTED = 2;
    private static final int CLOSE_REQUESTED = 3;
    private static final int CLEAR_REQUESTED = 4;

    private final EventManager eventManager;

    /**
     *
     *  WARNING: Handle user related error gracefully inside this class,
     *  or the host process will crash.
     *
     * @param eventManager
     */
    public EventHandler(EventManager eventManager) {
      this.eventManager = eventManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message input) {
      int what = input.what;

      // Every message runs on the single looper thread, so the buffer is never accessed
      // concurrently.
      switch (what) {
        case EVENT_ARRIVED:
          handleEvent(input);
          break;

        case UPLOAD_REQUESTED:
          handleUploadCallback(input);
          break;

        case CLOSE_REQUESTED:
          handleClose(input);
          break;

        case CLEAR_REQUESTED:
          handleClear(input);
          break;

        default:
          LogFileWriter.logWithThread(TAG, "[event] WARNING, EventManagerThreadHandler: unknown message.");
      }
    }

    private void handleEvent(Message input) {
      JsonSerializable metric = (JsonSerializable) input.obj;
      eventManager.bufferEvent(metric);
    }

    @SuppressWarnings("unchecked")
    private void handleUploadCallback(Message input) {
      AcxServiceManager.AcxServerCallback<Void> callback = (AcxServiceManager.AcxServerCallback<Void>) input.obj;
      eventManager.uploadPendingEvents(callback);
    }

    private void handleClose(Message input) {
      eventManager.flushBuffer();
    }

    private void handleClear(Message input) {
      eventManager.clearBuffer();
    }

  }

  /**
   * An auto flusher / cleaner for buffering metrics. There should be only one
   * buffer for each upload worker, and the buffer is supposed to have single
   * thread access.
   * <p>
   *
   * Buffered metrics are flushed to the database, and uploads read from the
   * database first.
   */
  private static class EventBuffer {

    /**
     * Event count of the last database row, 0 forces a new row.
     */
    private int lastRowCount;

    /**
     * The timestamp of the last flush, in milliseconds
     */
    private long lastFlushTime;

    /**
     * Max time between flushes, in milliseconds.
     */
    private long flushIntervalMillis;

    /**
     * max events in each row
     */
    private int maxEventsPerRow;

    /**
     * max rows to read or delete per upload
     */
    private int maxRows;

    /** the database instance */
    private MetricDatabase database;

    /** buffered metrics, ready for insert */
    private List<JsonSerializable> events;

    /** number of buffered events added by the last peek */
    private int peekedFromMemory;

    private int getLastRowCount() {
      int lastRowCount = database.getEventCountOfLastRow2();
      // A full last row is reported as 0, which makes the next flush insert a new row instead of
      // appending.
      if (lastRowCount >= maxEventsPerRow) {
        LogFileWriter.logWithThread(TAG, "[event] getEventCountOfLastRow(): adjust to 0 to force insert row.");
        lastRowCount = 0;
      }
      return lastRowCount;
    }

    /**
     * Add an additional data point.
     * <p>
     *
     * If the data points that are buffered exceed the max allowed write size,
     * the buffer will be flushed.
     *
     * @param metric
     */
    public void add(JsonSerializable metric) {
      events.add(metric);
      // This is the room left in the last row. For example, with a maximum of 100 and 60 events
      // already stored, a flush happens once 40 events are buffered.
      int addToLastRowMax = maxEventsPerRow - lastRowCount;
      if (events.size() >= addToLastRowMax) {
        LogFileWriter.logWithThread(TAG, String.format("[event] buffer.enqueue(): count=%d (%d), flush.", events.size(), addToLastRowMax));
        boolean flushSuccess = flush();
        if (flushSuccess == false) {
          LogFileWriter.logWithThread(TAG, "[event] buffer.enqueue(): flush failed, adjust buffer size.");
          // If the flush fails, the oldest buffered events are dropped until the buffer fits the
          // room left. Those events are lost.
          while (events.size() > addToLastRowMax) {
            // purge 1 row of event
            events.remove(0);
            LogFileWriter.logWithThread(TAG, String.format("[event] buffer.enqueue(): make space, drop first row. (%d/%d)", events.size(), addToLastRowMax));
          }
        }
      } else {
        long timeDiffInMillis = System.currentTimeMillis() - lastFlushTime;
        // The time-based flush is checked only when an event is added. An idle buffer is not
        // flushed by time.
        if (flushIntervalMillis < timeDiffInMillis) {
          LogFileWriter.logWithThread(TAG, String.format("[event] buffer.enqueue(): count=%d, time=%ds (%ds), flush.", events.size(), timeDiffInMillis / 1000, flushIntervalMillis / 1000));
          flush();
        } else {
          LogFileWriter.logWithThread(TAG, String.format("[event] buffer.enqueue(): count=%d (%d) time=%ds (%ds)", events.size(), addToLastRowMax, timeDiffInMillis / 1000, flushIntervalMillis / 1000));
        }
      }
    }

    /**
     * Flush the current buffered content into the last row (if same as the max
     * size, create a new one). This method clear the buffer if successful, or
     * keep the current buffer data and return false.
     *
     * @return True = successfully written to the database, items removed from
     *         the buffer; False = failed, buffered items kept in the buffer.
     */
    public boolean flush() {
      // 0 means a new row is inserted
      lastRowCount = getLastRowCount();
      // assume if all written
      int affectedRows = events.size();
      long rowId = 0;
      long affectedRows2 = 0;
      if (lastRowCount == 0) {
        rowId = database.insert(events);
        LogFileWriter.logWithThread(TAG, String.format("[event] buffer.flushToDatabase(): inserted rowId=%d", rowId));
        if (rowId < 0) {
          // affectedRows only matters as greater than 0. On success it keeps the buffered size.
          affectedRows = 0;
        }
      } else {
        affectedRows2 = database.appendToLastRow2(events);
        LogFileWriter.logWithThread(TAG, String.format("[event] buffer.flushToDatabase(): updated #rows=%d.", affectedRows2));
        if (affectedRows2 <= 0) {
          affectedRows = 0;
        }
      }

      // update status
      lastFlushTime = System.currentTimeMillis();
      // Refreshed again so that the next add measures its room against the row just written.
      lastRowCount = getLastRowCount();

      LogFileWriter.logWithThread(TAG, String.format("[event] buffer.flushToDatabase(): flushed %d rows.(flushTime=%d, lastRow=%d)", affectedRows, lastFlushTime, lastRowCount));

      // remove buffered data for success case
      boolean isFlushSuccess = false;
      if (affectedRows > 0) {
        // being successful
        LogFileWriter.logWithThread(TAG, "[event] buffer.flushToDatabase(): successful, clearing buffered data.");
        isFlushSuccess = true;
        events.clear();
      } else {
        LogFileWriter.logWithThread(TAG, "[event] buffer.flushToDatabase(): failed, keeping buffered data.");
      }

      return isFlushSuccess;
    }

    /**
     * Peek N entires from the top of the database ordered by insert date.
     *
     * If the database holds fewer events than a full peek, the buffered
     * events are added too. The caller is responsible to call
     * {@link #removePeekedRows()} after successful use of the return values.
     *
     * @return JSON array.
     */
    public JSONArray peek() {
      JSONArray allEventsToUploadJsonArray = database.getFirstRowsJsonArray2(maxRows);
      int fromDb = allEventsToUploadJsonArray.length();
      int fromMemory = 0;

      // if db is plenty, just upload them directly
      if (allEventsToUploadJsonArray.length() < maxEventsPerRow * maxRows) {
        fromMemory = events.size();
        for (JsonSerializable event : events) {
          try {
            allEventsToUploadJsonArray.put(event.toJson());
          } catch (JSONException e) {
            LogFileWriter.logWithThread(TAG, "[event] buffer.peek(): error in serializing raw data to JSON.");
          }
        }
      }

      peekedFromMemory = fromMemory;
      LogFileWriter.logWithThread(TAG, String.format("[event] buffer.peek(): #rows=%d (db=%d mem=%d).", allEventsToUploadJsonArray.length(), fromDb, fromMemory));

      return allEventsToUploadJsonArray;
    }

    /**
     * Call this method only after successful use of {@link #peek()}.
     * This method removes from database the first N rows where N is the preset
     * number, ensuring that the oldest data is removed before newer data.
     *
     * If peek added the buffered events, they are cleared too.
     */
    public void removePeekedRows() {
      int fromDb = database.deleteFirstRows(maxRows);
      int fromMem = 0;
      lastRowCount = getLastRowCount();
      // The in-memory events that peek added are dropped as uploaded.
      if (peekedFromMemory > 0) {
        fromMem = events.size();
        events.clear();
        peekedFromMemory = 0;
      }
      LogFileWriter.logWithThread(TAG, String.format("[event] buffer.deletePeekRows(): #rows=%d (db=%d mem=%d).", fromDb + fromMem, fromDb, fromMem));
    }

    /**
     * Clear all records including database and buffer.
     */
    public void clear() {
      LogFileWriter.logWithThread(TAG, "[event] buffer.clear(): clear all buffered data.");
      database.deleteAllRows();
      events.clear();
      lastRowCount = getLastRowCount();
      lastFlushTime = System.currentTimeMillis();
      // After the rows and buffer are emptied, the table is dropped and the database file is
      // deleted.
      database.deleteDatabase();
    }

    public void close() {
      LogFileWriter.logWithThread(TAG, "[event] buffer.close(): clear and close db.");
      clear();
      database.close();
    }
  }
}
