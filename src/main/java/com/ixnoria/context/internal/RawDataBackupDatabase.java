/*
 * Stores batches of LocationRecord data in one SQLite table. Each entry holds a JSON array of
 * records, passed through PasswordCipher as text, plus the number of records in it. Writers either
 * insert a new entry or append to the entry with the highest _id, which is decrypted, extended,
 * encrypted again and written back. Readers merge the arrays of the oldest entries in ascending
 * _id order, and deleteFirstRows removes the same oldest entries, so reading and then deleting
 * with one limit consumes data first in, first out. Any schema version change drops the table, and
 * data that fails to decrypt or parse is read as an empty array.
 */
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

final class RawDataBackupDatabase extends SQLiteOpenHelper {

    static final String TAG = RawDataBackupDatabase.class.getSimpleName();

    /**
     * Set by getFirstRowsJsonArray3 and read through getJsonErrorCount; it is reset at the start
     * of every merge, so it counts errors from the latest call only.
     */
    private int jsonErrorCount = 0;
    private final Context context;
   
    /**
     * Writable handle opened once in the constructor and used for insert, update, delete and drop;
     * reads go through getReadableDatabase instead.
     */
    private final SQLiteDatabase database;

    public RawDataBackupDatabase(Context context) {
        super(context, "RawDataBackup.db", null, 1);

        Preconditions.requireNonNull(context, "context");
        this.context = context;
        // Opening the writable database here runs onCreate on first use, so the table exists
        // before any other method is called; the version 1 passed to super decides when onUpgrade
        // or onDowngrade runs.
        this.database = getWritableDatabase();
        LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] construct."));
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDb) {
        LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] onCreate()."));
        createTable(sqliteDb);
    }
   
    /**
     * _id       : integer primary key
     * row_count : number of rows stored in this entry
     * data      : encrypted JSON array of the stored rows
     */
    private void createTable(SQLiteDatabase sqliteDb) {
        // IF NOT EXISTS lets this statement run again without error; a failure is only logged, so
        // later queries then fail on the missing table.
        String sql = String.format(""
                        + "CREATE TABLE IF NOT EXISTS %s ("
                        + "%s INTEGER PRIMARY KEY, "
                        + "%s INTEGER NOT NULL, "
                        + "%s TEXT NOT NULL);",
                        "raw_data_backup", "_id", "row_count", "data"
        );
        try {
            sqliteDb.execSQL(sql);
        } catch (SQLException e) {
            LogFileWriter.logError(TAG, "[rawdata,db] creating table failed: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogFileWriter.logWithThread(TAG, String
							.format("[rawdata,db] onUpdate from %d to %d (all data destroyed)."
				, oldVersion, newVersion));

        // Upgrading keeps no data: the table is dropped and created again empty.
        db.execSQL("DROP TABLE IF EXISTS raw_data_backup");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogFileWriter.logWithThread(TAG, String
								.format("[rawdata,db] onDowngrade from %d to %d (all data destroyed)."
				, oldVersion, newVersion)
        );
        // A downgrade is handled as an upgrade, so it also wipes the table.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Drops the table, closes the held handle, and then deletes the database file through the
     * Context. Afterwards the database field stays closed, so this instance's writing methods must
     * not be called again.
     */
    public void deleteDatabase() {
        LogFileWriter.logWithThread(TAG, String
                                    .format("[rawdata,db] delete database."));
        try {
            database.execSQL("DROP TABLE IF EXISTS raw_data_backup");
        } catch (SQLException err) {
            LogFileWriter.logWithThread(TAG, "[rawdata,db] drop failed.");
        }

        database.close();

        if (context.deleteDatabase("RawDataBackup.db")) {
            LogFileWriter.logWithThread(TAG, "[rawdata,db] delete database -> successful.");
        } else  {
            LogFileWriter.logWithThread(TAG, "[rawdata,db] delete database -> failed.");
        }
    }

    /**
     * Stores the whole list as one new entry and returns its _id. It returns -1 for an empty list,
     * for failed encryption, or when SQLiteDatabase.insert reports an error.
     */
    public long insertRows(List<LocationRecord> rawDataRowList) {
        Preconditions.requireNonNull(rawDataRowList, "rawDataRowList");
        if (rawDataRowList.isEmpty()) {
            LogFileWriter.logWithThread(TAG, "[rawdata,db] WARNING, requested to insert 0 rows, abort.");
            return -1;
        }   
        int rowCount = rawDataRowList.size();
        JSONArray jArr = toJsonArray(rawDataRowList);
        String encryptedData = encryptData2(jArr.toString());
        if (null == encryptedData) {
            LogFileWriter.logDebug(TAG, "[rawdata,db] encrypting the row failed, abort.");
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("row_count", rowCount);
        values.put("data", encryptedData);

        LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] inserting %d rows.", rawDataRowList.size()));
        
        return database.insert("raw_data_backup", null, values);
    }

    private JSONArray toJsonArray(List<LocationRecord> rawDataRowList) {
        Preconditions.assertNonNull(rawDataRowList, "rawDataRowList");  
        JSONArray jArr = buildJsonArray(rawDataRowList);
        // appendRowsToJson skips any record whose toJson throws, so a mismatch means at least one
        // record was lost. Throwing here keeps insertRows from storing a partial batch under a
        // row_count taken from the full list size.
        if (jArr.length() != rawDataRowList.size()) {
            throw new IllegalStateException("input rawDataRowList size and output jArr length must match.");
        }
        return jArr;
    }

    private static JSONArray buildJsonArray(List<LocationRecord> rawDataRowList) {
        Preconditions.assertNonNull(rawDataRowList, "rawDataRowList");
        JSONArray jArr = new JSONArray();
        appendRowsToJson(jArr, rawDataRowList);
        return jArr;
    }

    /**
     * Appends in list order. A record whose toJson throws JSONException is logged and left out, so
     * the array can end up shorter than the list. Returns the same array it was given.
     */
    private static JSONArray appendRowsToJson(JSONArray jArr, List<LocationRecord> rawDataRowList) {
        Preconditions.assertNonNull(jArr, "jArr");
        Preconditions.assertNonNull(rawDataRowList, "rawDataRowList");
        for (LocationRecord rawDataRow : rawDataRowList) {
            try {
                jArr.put(rawDataRow.toJson());
            } catch (JSONException err) {
                LogFileWriter.logError(TAG, "[rawdata,db] WARNING, error while parsing JSON item: " + rawDataRow.toString());
            }
        }
        return jArr;
    }

    /**
     * Reads the stored row_count of the entry with the highest _id, or 0 when the table is empty;
     * the data column is not decrypted.
     */
    public int getLastRowCount() {
        String[] columns = {"_id", "row_count"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String sortOrder = "_id DESC";
        String limit = "1";
        Cursor cursor = getReadableDatabase().query("raw_data_backup", columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
        // LIMIT 1 means at most one row comes back, so the size check in practice only guards
        // against an empty result.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.getCount() > 1) {
                LogFileWriter.logWithThread(TAG, "[rawdata,db] getRawDataRowCountOfLastRow(): WARNING, #rows>1, #row=" + cursor.getCount());
            }
            cursor.moveToFirst();
            int result = cursor.getInt(cursor.getColumnIndexOrThrow("row_count"));
            cursor.close();
            return result;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
    }

    /**
     *
     * @return Number of rows updated.
     */
    public int appendToLastRow3(List<LocationRecord> rawDataRowList) {
        Preconditions.requireNonNull(rawDataRowList, "rawDataRowList");
        StoredRow row = getLastRow3();
        JSONArray jArr = parseJsonArray(row.data);

        LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] appendToLastRow(): #newRows=%d, lastRow:(id=%d rowCount=%d actualCount=%d)",
                        rawDataRowList.size(), row.rowId, row.rowCount, jArr.length())
        );

        // Unlike insertRows, this path skips bad records without throwing; updateRow3 takes
        // row_count from the array length, so the count still matches the stored array.
        appendRowsToJson(jArr, rawDataRowList);
        // When the table is empty, insertRows builds its own array from the list, so jArr goes
        // unused on this path.
        if (row.isEmpty()) {
            return insertRows(rawDataRowList) == -1 ? -1 : 1;
        }
        return updateRow3(row.rowId, jArr);
    }

    /**
     * Returns an empty array for empty input, failed decryption, or text that is not a JSON array,
     * so callers never get null.
     */
    private JSONArray parseJsonArray(String encryptedData) {   	
    	Preconditions.assertNonNull(encryptedData, "encryptedData");
        JSONArray jArr;

        if (encryptedData != null && !encryptedData.isEmpty()) {
            String data = decryptData2(encryptedData);
            if (null == data) {
                LogFileWriter.logDebug(TAG, "[rawdata,db] WARNING, decryption failed, assuming empty.");
                jArr = new JSONArray();
            } else {
                try {  
                    jArr = new JSONArray(data);
                } catch (JSONException err) {
                    jArr = new JSONArray();
                }
            }
        } else {
            jArr = new JSONArray();
        }

        return jArr;
    }

    /**
     * @return StoredRow.EMPTY if the table is actually empty.
     */
    private StoredRow getLastRow3() {
        String[] columns = {"_id", "row_count", "data"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String sortOrder = "_id DESC";
        String limit = "1";
        Cursor cursor = getReadableDatabase().query("raw_data_backup", columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.getCount() > 1) {
                LogFileWriter.logWithThread(TAG, "[rawdata,db] getLastRow() WARNING, #rows>1, #row=" + cursor.getCount());
            }
            cursor.moveToFirst();

            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            int rowCount = cursor.getInt(cursor.getColumnIndexOrThrow("row_count"));
            String encryptedData = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            StoredRow result = new StoredRow(id, rowCount, encryptedData);
            cursor.close();
            return result;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return StoredRow.EMPTY;
        }   
    }

    /**
     *
     * @return Number of rows updated.
     */
    private int updateRow3(int rowId, JSONArray jArr) {
        Preconditions.assertNonNull(jArr, "jArr");
        String encryptedData = encryptData2(jArr.toString());
        if (null == encryptedData) {
            return -1;
        }
        ContentValues values = new ContentValues();
        // The count comes from the array itself, e.g. 40 stored records plus 10 appended gives 50.
        values.put("row_count", jArr.length());
        values.put("data", encryptedData);
        String[] whereArgs = new String[] {String.valueOf(rowId)};

        LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] updateRow(): rowId=%d rowCount=%d", rowId, jArr.length()));
        return database.update("raw_data_backup", values, "_id=?", whereArgs);
    }

    /**
     * Merges the stored rows of the first entries into one array; elements that fail to copy are counted.
     */
    public JSONArray getFirstRowsJsonArray3(int limit) {
    	Preconditions.requirePositive(limit, "limit");
        JSONArray jArr = new JSONArray();
        jsonErrorCount = 0;
        List<StoredRow> rows = queryRows(limit);
        for (StoredRow row : rows) {
            JSONArray jArr_ = parseJsonArray(row.data);
            for (int i = 0; i < jArr_.length(); ++i) {
                try {
                    jArr.put(jArr_.get(i));
                } catch (JSONException err) {
                    // The value is logged before the increment, so it shows the number of earlier
                    // errors.
                    LogFileWriter.logWithThread(TAG, "[rawdata,db] getFirstRowsJsonArray(): json error, countJsonError=" + jsonErrorCount);
                    jsonErrorCount += 1;
                }
            }
        }
        
        return jArr;
    }

    /**
     * Returns at most limit entries, oldest first by _id, or an empty list when there are none.
     */
    private List<StoredRow> queryRows(int limit) {
        String[] columns = {"_id", "row_count", "data"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String sortOrder = "_id ASC";
        String limitInString = String.valueOf(limit);
        Cursor cursor = getReadableDatabase().query("raw_data_backup", columns, selection, selectionArgs, groupBy, having, sortOrder, limitInString);
        List<StoredRow> rows = new ArrayList<StoredRow>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int rowCount = cursor.getInt(cursor.getColumnIndexOrThrow("row_count"));
                String encryptedData = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                StoredRow row = new StoredRow(id, rowCount, encryptedData);
                rows.add(row);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    public int getJsonErrorCount() {
        return jsonErrorCount;
    }

    /**
     *
     * @return Number of rows deleted.
     */
    public int deleteFirstRows(int limit) {
        String whereClause = String.format(Locale.US,
                "%s IN"
                        + " (SELECT + %s from %s"
                        + " ORDER BY %s ASC LIMIT %s)"
                , "_id"
                , "_id", "raw_data_backup"
                , "_id", String.valueOf(limit));
        String[] whereArgs = null;
        
        return database.delete("raw_data_backup", whereClause, whereArgs);
    }

    /**
     * @return Number of rows deleted.
     */
    public int deleteAllRows() {
        // The clause 1 is true for every row, so the whole table is emptied while the table itself
        // stays.
        return database.delete("raw_data_backup", "1", null);
    }

    /**
     * One table entry as read from the cursor, with its data still encrypted.
     */
    private static final class StoredRow {

        /**
         * Marks an empty table; its empty data makes parseJsonArray return an empty array without
         * trying to decrypt.
         */
        public static final StoredRow EMPTY = new StoredRow(0, 0, "");

        public final int rowId;
        public final int rowCount;
        public final String data;

        public StoredRow(int rowId, int rowCount, String data) {
            this.rowId = rowId;
            this.rowCount = rowCount;
            this.data = data;
        }

        /**
         * Compares values, so any row with id 0, count 0 and empty data counts as empty. data is
         * never null here, since the column is NOT NULL and EMPTY uses an empty string.
         */
        public boolean isEmpty() {
            return rowId == 0
                    && rowCount == 0
                    && data.isEmpty();
        }
    }

    /**
     * Returns the encrypted text, or null when the cipher returns null or throws any exception;
     * every caller treats null as failure and writes nothing.
     */
    private String encryptData2(String data) {
        Preconditions.assertNonNull(data, "data");
        if (data.isEmpty()) {
            LogFileWriter.logWithThread(TAG, "[rawdata,db] encryptData(): warning, encrypting empty string.");
        }
        String encryptedData;
        try {
            encryptedData = PasswordCipher.getInstance(context).encrypt(data);
            if (null == encryptedData) {
                LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] encryptData(): original=%d bytes, failed."
								, data.getBytes().length)
                );
            } else {
                LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] encryptData(): original=%d bytes, encrypted=%d bytes"
								, data.getBytes().length, encryptedData.getBytes().length)
                );
            }
        } catch (Exception err) {
            LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] encryptData(): failed=%s", err.getMessage()));
            encryptedData = null;
        }
        return encryptedData;
    }

    /**
     * Counterpart of encryptData2: returns the plain text, or null when the cipher returns null or
     * throws.
     */
    private String decryptData2(String encryptedData) {
        Preconditions.assertNonNull(encryptedData, "encryptedData");
        if (encryptedData.isEmpty()) {
            LogFileWriter.logWithThread(TAG, "[rawdata,db] decryptData(): WARNING, decrypting empty string.");
        }
        String data;
        try {
            data = PasswordCipher.getInstance(context).decrypt(encryptedData);
            if (null == data) {
                LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] decryptData(): original=%d bytes, failed."
								, encryptedData.getBytes().length)
                );
            } else {
                LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] decryptData(): encrypted=%d bytes, decrypted=%d bytes"
								, encryptedData.getBytes().length, data.getBytes().length)
                );
            }
        } catch (Exception err) { 
            LogFileWriter.logWithThread(TAG, String.format("[rawdata,db] decryptData(): failed=", err.getMessage()));
            data = null;
        }
        return data;
    }
}
