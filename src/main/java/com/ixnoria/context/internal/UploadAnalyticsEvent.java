package com.ixnoria.context.internal;

import org.json.JSONObject;

/**
 * A class that record information of data upload.
 *
 */
public class UploadAnalyticsEvent extends TimedRecord {

  /**
   * Creates a timed record.
   *
   * @param content
   *            non-NULL.
   */
  public static UploadAnalyticsEvent create(JSONObject content) {
    Preconditions.requireNonNull(content, "content");
    // All six upload fields must be present. EventManager supplies them as strings.
    validateContent(content);
    return new UploadAnalyticsEvent(content);
  }

  private UploadAnalyticsEvent(JSONObject content) {
    // The record type is fixed as "upload_analytics", and the timestamp is taken when the event is
    // created.
    super(System.currentTimeMillis(), "upload_analytics", content);
  }

  private static void validateContent(JSONObject content) {
    // network, for example, WIFI, 4G, cellular
    checkKey(content, "network");
    // result of the upload
    checkKey(content, "result");
    // # of metric data points
    checkKey(content, "count");
    // Content-Length, the actual body in upload
    checkKey(content, "content_bytes");
    // the actually bytes sent out
    checkKey(content, "sent_bytes");
    // the time needed to finish the request
    checkKey(content, "duration_in_ms");
  }
}
