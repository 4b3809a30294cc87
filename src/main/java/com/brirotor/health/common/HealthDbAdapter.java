package com.brirotor.health.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirotor.health.data.HealthRecord;

public class HealthDbAdapter {

    // DB设定
    public static final String DATABASE_NAME = "HEALTH";
    public static final int DATABASE_VERSION = 4;

    // Record表
    public static final String TABLE_RECORD = "RECORD";

    public static final String COLUMN_RECORD_ID = "_id";
    public static final String COLUMN_RECORD_CREATE_TIME = "date";
    public static final String COLUMN_RECORD_CATEGORY_ID = "type";
    public static final String COLUMN_RECORD_CONTENT = "content";
    public static final String COLUMN_RECORD_HASH = "hash";

    private static final String CREATE_TABLE_RECORD =
            "create table " + TABLE_RECORD + " (" +
                    COLUMN_RECORD_ID + " integer primary key autoincrement, " +
                    COLUMN_RECORD_CREATE_TIME + " integer not null, " +
                    COLUMN_RECORD_CATEGORY_ID + " integer not null, " +
                    COLUMN_RECORD_CONTENT + " text not null, " +
                    COLUMN_RECORD_HASH + " integer);";

    public static final String TAG = "HealthDbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public HealthDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_RECORD);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
            db.execSQL("DROP TABLE IF EXISTS records");
            db.execSQL("DROP TABLE IF EXISTS diaries");
            onCreate(db);
        }
    }

    /**
     * Open a database for writing, closing any previously opened helper first.
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        if (mDbHelper != null) close();
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Close the database.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Create a new record using the values provided. If the record is successfully
     * created return the new rowId for that record, otherwise return a -1 to indicate
     * failure.
     *
     * @param created_on The timestamp of the time when this record created.
     * @param categoryId The category id associated with this record.
     * @param content    The content of the record.
     * @param hash       The hash id to mapping to server side record.
     * @return rowId or -1 if failed.
     */
    public long createRecord(Long created_on, Integer categoryId, String content, Integer hash) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(COLUMN_RECORD_CREATE_TIME, created_on);
        initialValues.put(COLUMN_RECORD_CATEGORY_ID, categoryId);
        initialValues.put(COLUMN_RECORD_CONTENT, content);
        initialValues.put(COLUMN_RECORD_HASH, hash);

        return mDb.insert(TABLE_RECORD, null, initialValues);
    }

    public long createRecord(HealthRecord record) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(COLUMN_RECORD_CREATE_TIME, record.getCreateTime());
        initialValues.put(COLUMN_RECORD_CATEGORY_ID, record.getCategoryId());
        initialValues.put(COLUMN_RECORD_CONTENT, record.getContent());
        initialValues.put(COLUMN_RECORD_HASH, record.getHash());

        return mDb.insert(TABLE_RECORD, null, initialValues);
    }

    /**
     * Delete the record with the given rowId.
     *
     * @param rowId id of the record to delete.
     * @return true if deleted, false otherwise.
     */
    public boolean deleteRecord(long rowId) {
        return mDb.delete(TABLE_RECORD, COLUMN_RECORD_ID + "=" + rowId, null) > 0;
    }

    /**
     * Delete all records in the database.
     *
     * @return true if all records are deleted, false otherwise.
     */
    public boolean deleteAllRecords() {
        return mDb.delete(TABLE_RECORD, null, null) > 0;
    }

    /**
     * Return a Cursor over the list of all records in the database.
     *
     * @return Cursor over all records
     */
    public Cursor fetchAllRecords() {
        return mDb.query(TABLE_RECORD, new String[]{COLUMN_RECORD_ID,
                        COLUMN_RECORD_CREATE_TIME, COLUMN_RECORD_CATEGORY_ID,
                        COLUMN_RECORD_CONTENT,
                        COLUMN_RECORD_HASH},
                null, null, null, null,
                COLUMN_RECORD_CREATE_TIME + " desc ");
    }

    public Cursor fetchRecordsForType(int identifier) {
        return mDb.query(TABLE_RECORD, new String[]{COLUMN_RECORD_ID,
                        COLUMN_RECORD_CREATE_TIME, COLUMN_RECORD_CATEGORY_ID,
                        COLUMN_RECORD_CONTENT,
                        COLUMN_RECORD_HASH},
                COLUMN_RECORD_CATEGORY_ID + " = " + identifier, null, null, null,
                COLUMN_RECORD_CREATE_TIME + " desc ");
    }

    public Cursor fetchRecordsForType(int identifier, int limit) {
        return mDb.query(TABLE_RECORD, new String[]{COLUMN_RECORD_ID,
                        COLUMN_RECORD_CREATE_TIME, COLUMN_RECORD_CATEGORY_ID,
                        COLUMN_RECORD_CONTENT,
                        COLUMN_RECORD_HASH},
                COLUMN_RECORD_CATEGORY_ID + " = " + identifier, null, null, null,
                COLUMN_RECORD_CREATE_TIME + " desc ", Integer.valueOf(limit).toString());
    }

    /**
     * Return a Cursor over the record that matches the given rowId
     *
     * @param rowId id of record to retrieve
     * @return Cursor over the matching record, if found
     * @throws SQLException
     */
    public Cursor fetchSingleRecordById(long rowId) throws SQLException {

        return mDb.query(TABLE_RECORD, new String[]{COLUMN_RECORD_ID,
                                COLUMN_RECORD_CREATE_TIME, COLUMN_RECORD_CATEGORY_ID,
                                COLUMN_RECORD_CONTENT,
                                COLUMN_RECORD_HASH},
                        COLUMN_RECORD_ID + "=" + rowId, null,
                        null, null, null);
    }

    /**
     * Update the record with the given rowId, setting its content and time.
     *
     * @param rowId    id of record to update
     * @param content  value to set record content to
     * @param specTime value to set record time to
     * @return true if the record was successfully updated, false otherwise
     */
    public boolean updateRecord(long rowId, String content, long specTime) {
        ContentValues args = new ContentValues();
        args.put(COLUMN_RECORD_CONTENT, content);
        args.put(COLUMN_RECORD_CREATE_TIME, specTime);
        return mDb.update(TABLE_RECORD, args, COLUMN_RECORD_ID + "=" + rowId, null) > 0;
    }


    public boolean updateRecord(HealthRecord record) {
        ContentValues args = new ContentValues();

        args.put(COLUMN_RECORD_CONTENT, record.getContent());
        args.put(COLUMN_RECORD_CREATE_TIME, record.getCreateTime());

        return mDb.update(TABLE_RECORD, args, COLUMN_RECORD_ID + "=" + record.getId(), null) > 0;
    }
}
