package com.ixnoria.context.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A basic database for storing batched metrics. Each row holds an encrypted
 * JSON array of events and the number of events in it.
 */
final class MetricDatabase extends SQLiteOpenHelper {
  static final String TAG = MetricDatabase.class.getSimpleName();

  private SQLiteDatabase database;
  private String tableName;
  private Encryptor cipher;
  private Context context;

  @Override
  public void onCreate(SQLiteDatabase db) {
    LogFileWriter.logWithThread(TAG, String.format("[metric,db] onCreate()."));
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    LogFileWriter.logWithThread(TAG, String.format("[metric,db] onUpdate from %d to %d (all data destroyed).", oldVersion, newVersion));
    // An upgrade discards every stored event. onCreate only logs, so this step creates no table.
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
    onCreate(db);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    LogFileWriter.logWithThread(TAG, String.format("[metric,db] onDowngrade from %d to %d (all data destroyed).", oldVersion, newVersion));
    // A downgrade discards data in the same way as an upgrade.
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
    onCreate(db);
  }

  public void deleteDatabase() {
    LogFileWriter.logWithThread(TAG, String.format("[metric,db] delete database."));
    try {
      database.execSQL("DROP TABLE IF EXISTS " + tableName);
    } catch (SQLException e) {
      LogFileWriter.logWithThread(TAG, "drop failed.");
    }
    // The handle is closed before the file is removed. The file is removed by the fixed name
    // "Ixnoria.db", not by any name passed to the helper.
    database.close();
    boolean successful = context.deleteDatabase("Ixnoria.db");
    if (successful) {
      LogFileWriter.logWithThread(TAG, "[metric,db] delete database -> successful.");
    } else {
      LogFileWriter.logWithThread(TAG, "[metric,db] delete database -> failed.");
    }
  }

  /**
   * Insert a row of metrics into the DB.
   *
   * @param metricList
   * @return The row identity if successful; -1 when encryption failed or empty.
   */
  public long insert(List<JsonSerializable> metricList) {
    Preconditions.requireNonNull(metricList, "metricList");
    long rowId = -1;
    // An empty list returns -1 and does not touch the database. This is the same value as an
    // encryption failure, so callers cannot tell the two cases apart.
    if (metricList.isEmpty()) {
      LogFileWriter.logWithThread(TAG, "[metric,db] WARNING, requested to insert 0 rows, abort.");
    } else {
      int metricCount = metricList.size();
      // This throws IllegalStateException if any metric fails to serialize. The insert is then
      // aborted, so the stored count never disagrees with the stored data.
      JSONArray jArr = toJsonArray(metricList);
      byte[] encryptedData = encrypt(jArr.toString());
      if (encryptedData == null) {
        LogFileWriter.logDebug(TAG, "[metric,db] WARNING, encrypting the row failed, abort.");
      } else {
        ContentValues values = new ContentValues();
        // The count is taken from the list size, which equals the array length checked in
        // toJsonArray.
        values.put("count", metricCount);
        values.put("data", encryptedData);
        LogFileWriter.logWithThread(TAG, String.format("[metric,db] inserting %d rows.", metricList.size()));
        rowId = database.insert(tableName, null, values);
      }
    }
    return rowId;
  }

  /**
   *
   * @param metricList Empty list will return an empty JSONArray.
   * @return JSONArray, could be empty but not null.
   */
  private JSONArray toJsonArray(List<JsonSerializable> metricList) {
    Preconditions.assertNonNull(metricList, "metricList");
    JSONArray jArr = buildJsonArray(metricList);
    // appendMetricsToJson skips items whose toJson throws. A single failing item makes the lengths
    // differ, for example 5 metrics but 4 entries, and the insert is refused.
    if (jArr.length() != metricList.size()) {
      throw new IllegalStateException("input metricList size and output jArr length must match.");
    }
    return jArr;
  }

  private static JSONArray buildJsonArray(List<JsonSerializable> metricList) {
    Preconditions.assertNonNull(metricList, "metricList");
    JSONArray jArr = new JSONArray();
    appendMetricsToJson(jArr, metricList);
    return jArr;
  }

  private static JSONArray appendMetricsToJson(JSONArray jArr, List<JsonSerializable> metricList) {
    Preconditions.assertNonNull(jArr, "jArr");
    Preconditions.assertNonNull(metricList, "metricList");
    // A failing item is logged and skipped, and the rest are still added. The same array passed in
    // is filled and returned.
    for (JsonSerializable metric : metricList) {
      try {
        jArr.put(metric.toJson());
      } catch (JSONException e) {
        LogFileWriter.logError(TAG, "[metric,db] WARNING, error while parsing JSON item: " + metric.toString());
      }
    }
    return jArr;
  }

  /**
   * Write the list of metrics to the last row.
   *
   * Please use EventBuffer to ensure the correct size of each write flush.
   * @param metricList
   * @return The number of rows affected, -1 = failed, 0 = not found, >0 = successful.
   */
  public int appendToLastRow2(List<JsonSerializable> metricList) {
    Preconditions.requireNonNull(metricList, "metricList");
    MetricRow row = getLastRow2();
    byte[] rowData = row.isEmpty() ? null : row.encryptedData;
    JSONArray jArr = decryptToJsonArray(rowData);
    LogFileWriter.logWithThread(TAG, String.format("[metric,db] appendToLastRow(): #newEvents=%d, lastRow:(id=%d metricCount=%d actualCount=%d)", metricList.size(), row.id, row.metricCount, jArr.length()));
    appendMetricsToJson(jArr, metricList);
    // updateRow2 rewrites "count" from the merged array's length, so the stored count follows the
    // real data. It does not follow the count previously held by the row.
    int affectedRows = updateRow2(row.id, jArr);
    return affectedRows;
  }

  /**
   * Fetch the last row that has the newest data.
   *
   * @return The last row, or {@link MetricRow#EMPTY} if the table is empty.
   */
  private MetricRow getLastRow2() {
    String table = tableName;
    String[] columns = {"_id", "count", "data"};
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = null;
    String having = null;
    // Descending "_id" with limit 1 selects the newest row.
    String orderBy = "_id DESC";
    String limit = "1";
    Cursor c = getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    MetricRow row = null;
    // A null or empty cursor yields MetricRow.EMPTY. The cursor is closed on both paths.
    if (c != null && c.getCount() > 0) {
      if (c.getCount() > 1) {
        LogFileWriter.logWithThread(TAG, String.format("[metric,db] getLastRow() WARNING, returned more than 1 row. #row=%d", c.getCount()));
      }
      c.moveToFirst();
      int id = c.getInt(c.getColumnIndexOrThrow("_id"));
      int metricCount = c.getInt(c.getColumnIndexOrThrow("count"));
      byte[] encryptedData = c.getBlob(c.getColumnIndexOrThrow("data"));
      row = new MetricRow(id, metricCount, encryptedData);
      c.close();
    } else {
      LogFileWriter.logWithThread(TAG, "[metric,db] getLastRow() WARNING, last row is empty.");
      if (c != null) {
        c.close();
      }
      row = MetricRow.EMPTY;
    }
    return row;
  }

  private JSONArray decryptToJsonArray(byte[] encryptedData) {
    Preconditions.assertNonNull(encryptedData, "encryptedData");
    // prepare a valid JSON array
    JSONArray jArr;
    // An empty blob, a failed decryption and unparsable JSON all give an empty array. An
    // unreadable row therefore reads as holding no events.
    if (encryptedData.length == 0) {
      LogFileWriter.logDebug(TAG, "[metric,db] WARNING, decrypting an empty, return empty.");
      jArr = new JSONArray();
    } else {
      String jsonString = decrypt(encryptedData);
      if (jsonString == null) {
        LogFileWriter.logDebug(TAG, "[metric,db] WARNING, decryption failed, assuming empty.");
        jArr = new JSONArray();
      } else {
        try {
          jArr = new JSONArray(jsonString);
        } catch (JSONException e) {
          LogFileWriter.logDebug(TAG, "[metric,db] WARNING, creating a JSON array failed, return empty.");
          jArr = new JSONArray();
        }
      }
    }
    return jArr;
  }

  /**
   * Flushes the jArr to the given row id, including to clear all data when
   * JSON array is empty.
   * Equivlent to clear row when jArr is empty.
   *
   * @param rowId
   * @param jArr
   * @return The number of affected rows, -1 = failed, 0 = not found, >0 = successful.
   */
  private int updateRow2(int rowId, JSONArray jArr) {
    Preconditions.assertNonNull(jArr, "jArr");
    // If encryption fails, -1 is returned and the row is left as it was.
    byte[] encryptedData = encrypt(jArr.toString());
    int affectedRows = -1;
    if (encryptedData == null) {
      // encryption failed
      affectedRows = -1;
    } else {
      String table = tableName;
      ContentValues values = new ContentValues();
      values.put("count", jArr.length());
      values.put("data", encryptedData);
      String whereClause = "_id=?";
      // The row id is bound as an argument rather than written into the SQL.
      String[] whereArgs = {String.valueOf(rowId)};
      LogFileWriter.logWithThread(TAG, String.format("[metric,db] updateRow(): rowId=%d metricCount=%d", rowId, jArr.length()));
      affectedRows = database.update(table, values, whereClause, whereArgs);
    }
    return affectedRows;
  }

  /**
   * Returns the event count of the last row in database.
   *
   * @return the event count of the last row, or 0 if empty.
   */
  public int getEventCountOfLastRow2() {
    String table = tableName;
    String[] columns = {"_id", "count"};
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = null;
    String having = null;
    String orderBy = "_id DESC";
    String limit = "1";
    Cursor c = getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    // This returns 0 both for an empty table and for a row whose count is 0. EventBuffer treats 0
    // as a request to insert a new row.
    int metricCount = 0;
    if (c != null && c.getCount() > 0) {
      if (c.getCount() > 1) {
        LogFileWriter.logWithThread(TAG, "[metric,db] getEventCountOfLastRow(): WARNING, returned more than 1 row. #row=" + c.getCount());
      }
      c.moveToFirst();
      metricCount = c.getInt(c.getColumnIndexOrThrow("count"));
      c.close();
    } else if (c != null) {
      c.close();
    }
    return metricCount;
  }

  /**
   * Find the first n rows and return a JSONArray parsed from the rows. Once the
   * JSONArray is obtained, the caller must confirm if it is successfully
   * uploaded and proceed to delete rows by deleteFirstRows(n).
   *
   * @param n
   *            Number of rows from the non-empty rows, must >= 1.
   * @return A JSONArray with the events of up to n rows.
   *         Return a JSONArray that has >= 0 length but never NULL.
   */
  public JSONArray getFirstRowsJsonArray2(int n) {
    // n must be at least 1.
    Preconditions.requirePositive(n, "limit");
    JSONArray jArr = new JSONArray();
    List<MetricRow> rows = getFirstRows(n);
    for (MetricRow row : rows) {
      // A row that cannot be decrypted adds no events but still counts toward the n rows.
      // deleteFirstRows(n) later removes it with the others.
      JSONArray jArr2 = decryptToJsonArray(row.encryptedData);
      for (int i = 0; i < jArr2.length(); i++) {
        try {
          jArr.put(jArr2.get(i));
        } catch (JSONException e) {
          // skip if cannot parse, better do not upload corrupt JSON.
          LogFileWriter.logWithThread(TAG, "[metric,db] WARNING, getFirstRowsJsonArray(): json error, skip.");
        }
      }
    }
    return jArr;
  }

  /**
   * Get the first n rows with the oldest data.
   *
   * @param n
   * @return A list of rows.
   */
  private List<MetricRow> getFirstRows(int n) {
    String table = tableName;
    String[] columns = {"_id", "count", "data"};
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = null;
    String having = null;
    // Ascending "_id" gives the oldest rows. This is the same order deleteFirstRows uses, so the
    // rows read here are the ones deleted afterwards.
    String orderBy = "_id ASC";
    String limitInString = String.valueOf(n);
    Cursor c = getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limitInString);
    List<MetricRow> rowList = new ArrayList<MetricRow>();
    if (c != null && c.getCount() > 0) {
      c.moveToFirst();
      do {
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        int metricCount = c.getInt(c.getColumnIndexOrThrow("count"));
        byte[] encryptedData = c.getBlob(c.getColumnIndexOrThrow("data"));
        MetricRow row = new MetricRow(id, metricCount, encryptedData);
        rowList.add(row);
      } while (c.moveToNext());
      c.close();
    } else if (c != null) {
      c.close();
    }
    return rowList;
  }

  /**
   * Delete the first n rows with the oldest data.
   *
   * @param n
   *            Number of rows (oldest) to delete.
   * @return int 0 = nothing deleted; 1 = 1 row deleted (delete the oldest row)...
   */
  public int deleteFirstRows(int n) {
    String table = tableName;
    // This removes the n rows with the smallest "_id". For example, with ids 4, 5, 9 and 12 and n
    // = 2, rows 4 and 5 are deleted. New rows get larger ids, so they are not affected.
    String whereClause = String.format(Locale.US, "%s IN (SELECT + %s from %s ORDER BY %s ASC LIMIT %s)",
                                       "_id", "_id",
                                       tableName, "_id", String.valueOf(n));
    String[] whereArgs = null;
    int affectedRows = database.delete(table, whereClause, whereArgs);
    return affectedRows;
  }

  /**
   * Delete all rows.
   *
   * @return The affected rows.
   */
  public int deleteAllRows() {
    String table = tableName;
    // The where clause "1" matches every row.
    String whereClause = "1";
    String[] whereArgs = null;
    int affectedRows = database.delete(table, whereClause, whereArgs);
    return affectedRows;
  }

  /**
   *
   * @param clearText Cannot be NULL.
   * @return A wrapper of encrypted bytes, or NULL if failed.
   */
  private byte[] encrypt(String clearText) {
    byte[] encrypted = null;
    try {
      // Any exception from the cipher becomes null, so callers only need to check for null.
      encrypted = cipher.encrypt(clearText);
    } catch (Exception e) {
      // if fails, return NULL. Downstream should handle this case.
      LogFileWriter.logWithThread(TAG, "[metric,db] WARNING, encryption failed.");
    }
    return encrypted;
  }

  /**
   *
   * @param cipherBytes Cannot be NULL.
   * @return A clear string of the given encrypted bytes, or NULL if failed.
   */
  private String decrypt(byte[] cipherBytes) {
    String decrypted = null;
    try {
      decrypted = cipher.decrypt(cipherBytes);
    } catch (Exception e) {
      LogFileWriter.logWithThread(TAG, "[metric,db] WARNING, decryption failed.");
    }
    return decrypted;
  }

  /*
   * Constructor is not user accessible.
   */
  protected MetricDatabase() {
    super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
  }

  /**
   * Represents an entire row from the database.
   *
   */
  private static final class MetricRow {
    /**
     * The empty-table sentinel. isEmpty requires id 0, count 0 and null data together.
     */
    public static final MetricRow EMPTY = new MetricRow(0,0,null);
    /** Integer, primary key, 0 if not available. */
    final public int id;
    /** Integer, number of events in the row. */
    final public int metricCount;
    /** Encrypted JSON array, NULL for the empty row. */
    final public byte[] encryptedData;
    public MetricRow(int id, int metricCount, byte[] encryptedData) {
      this.id = id;
      this.metricCount = metricCount;
      this.encryptedData = encryptedData;
    }

    public boolean isEmpty() {
      return (id == 0 && metricCount == 0 && encryptedData == null);
    }
  }
}
