package com.ixnoria.context.internal;

import org.json.JSONObject;

/**
 * A migration event from temp device id to device id.
 *
 */
public class DeviceIdMigrationEvent extends TimedRecord {

  /**
   * Creates a timed record.
   *
   * @param content
   *            non-NULL.
   */
  public static DeviceIdMigrationEvent create(JSONObject content) {
    Preconditions.requireNonNull(content, "content");
    // Both "temp_device_id" and "device_id" must be present in content.
    validateContent(content);
    return new DeviceIdMigrationEvent(content);
  }

  private DeviceIdMigrationEvent(JSONObject content) {
    // The timestamp is taken at creation, not when the migration happened.
    super(System.currentTimeMillis(), "app_device_id_migration", content);
  }

  private static void validateContent(JSONObject content) {
    checkKey(content, "temp_device_id");
    checkKey(content, "device_id");
  }

}
