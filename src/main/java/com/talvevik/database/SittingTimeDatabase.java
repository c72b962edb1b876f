/*
 * Stores sitting time slots in one SQLite table and maps each row to and from
 * SittingTimeInfoStruct. Callers get a shared helper from getInstance, add slots with
 * addSittingTimeProfile, read them back through the list queries, and change or remove them by
 * slot id. Each read method runs a query, copies the six columns of every row into a new struct in
 * cursor order, then closes the cursor. Slot_id has no key or unique constraint, so one id can sit
 * on several rows, and the update and delete calls act on all of them.
 */
package com.talvevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SittingTimeDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops the
     * table and every stored slot.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "SittingTime";
    private static final String TABLE_CONTACTS = "SittingTimeTable";
    private static final String KEY_SLOT_ID = "Slot_id";
    private static final String KEY_START_TIME = "Start_Time";
    private static final String KEY_END_TIME = "End_Time";
    private static final String KEY_uplodataion_status = "uplodataion_status";
    private static final String KEY_perceptorId = "perceptorId";
    private static final String KEY_SET_DATE = "Set_Date";
    /**
     * Holds the first helper built by getInstance; later calls return that same object even when
     * given a different Context.
     */
    private static SittingTimeDatabase db = null;

    public static SittingTimeDatabase getInstance(Context context) {
        if (db == null) {
            db = new SittingTimeDatabase(context);
        }
        return db;
    }

    public SittingTimeDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All time and date columns are TEXT, so the comparisons and ordering in the queries below
        // are string comparisons. These match chronological order only when every value uses one
        // fixed-width layout such as yyyy-MM-dd HH:mm:ss.
        String CREATE_SITTINGTIME_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_SLOT_ID + "  INTEGER," + KEY_START_TIME + "  TEXT,"
                + KEY_END_TIME + "  TEXT," + KEY_uplodataion_status + "  INTEGER,"
                + KEY_perceptorId + "  TEXT," + KEY_SET_DATE + " TEXT" + ")";
        db.execSQL(CREATE_SITTINGTIME_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        // Rebuilds the table empty after the drop, so no rows carry over from the older version.
        onCreate(db);
    }


    public static String SittingTimeProfileInfo() {
        return TABLE_CONTACTS;
    }

    /**
     * Writes one row holding all six fields. Nothing looks for an existing row with the same slot
     * id, so adding a slot twice leaves two rows.
     */
    public void addSittingTimeProfile(SittingTimeInfoStruct mSittingTimeInfoStruct) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SLOT_ID, mSittingTimeInfoStruct.getSlot_id());
        values.put(KEY_START_TIME, mSittingTimeInfoStruct.getStart_time());
        values.put(KEY_END_TIME, mSittingTimeInfoStruct.getEnd_time());
        values.put(KEY_SET_DATE, mSittingTimeInfoStruct.getSet_date());
        values.put(KEY_uplodataion_status, mSittingTimeInfoStruct.getUplodataion_status());
        values.put(KEY_perceptorId, mSittingTimeInfoStruct.getPerceptorId());

        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
        //2nd argument is String containing nullColumnHack
    }

    public List<SittingTimeInfoStruct> getAllContacts() {
        List<SittingTimeInfoStruct> mSittingTimeInfoStructList = new ArrayList<SittingTimeInfoStruct>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list comes back rather than null.
            do {
                SittingTimeInfoStruct mSittingTimeInfoStruct = new SittingTimeInfoStruct();
                mSittingTimeInfoStruct.setSlot_id(cursor.getInt(cursor.getColumnIndex(KEY_SLOT_ID)));
                mSittingTimeInfoStruct.setStart_time(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));
                mSittingTimeInfoStruct.setEnd_time(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));
                mSittingTimeInfoStruct.setSet_date(cursor.getString(cursor.getColumnIndex(KEY_SET_DATE)));
                mSittingTimeInfoStruct.setUplodataion_status(cursor.getInt(cursor.getColumnIndex(KEY_uplodataion_status)));
                mSittingTimeInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                // Adding contact to list
                mSittingTimeInfoStructList.add(mSittingTimeInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mSittingTimeInfoStructList;

    }


    /**
     * Returns rows whose upload status equals the argument, sorted by Start_Time as text; a status
     * that no row has gives an empty list.
     */
    public List<SittingTimeInfoStruct> getDataAccUplodationStatus(int uploadStatus) {
        // Construct the data source
        List<SittingTimeInfoStruct> mSittingTimeInfoStructList = new ArrayList<SittingTimeInfoStruct>();
        // open the database
        SQLiteDatabase db = this.getReadableDatabase();

        // rows with the given upload status, ordered by start time
        Cursor cursor = db.query(TABLE_CONTACTS, null, KEY_uplodataion_status + "=?", new String[]{String.valueOf(uploadStatus)}, null, null, KEY_START_TIME, null);
        if (cursor.moveToFirst()) {
            do {
                SittingTimeInfoStruct mSittingTimeInfoStruct = new SittingTimeInfoStruct();
                mSittingTimeInfoStruct.setSlot_id(cursor.getInt(cursor.getColumnIndex(KEY_SLOT_ID)));
                mSittingTimeInfoStruct.setStart_time(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));
                mSittingTimeInfoStruct.setEnd_time(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));
                mSittingTimeInfoStruct.setSet_date(cursor.getString(cursor.getColumnIndex(KEY_SET_DATE)));
                mSittingTimeInfoStruct.setUplodataion_status(cursor.getInt(cursor.getColumnIndex(KEY_uplodataion_status)));
                mSittingTimeInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingTimeInfoStructList.add(mSittingTimeInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mSittingTimeInfoStructList;

    }

    /**
     * Counts by running a full SELECT * and reading the cursor's row count; an empty table gives
     * 0.
     */
    public int getSittingTimeCount() {
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

    // Deleting all table
    public synchronized void deleteDB() {
        // Removes every row but keeps the table and its schema, unlike onUpgrade, which drops and
        // recreates the table.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SittingTimeDatabase.TABLE_CONTACTS, null, null);
    }


    // Deleting single contact with id as param
    public synchronized void deleteBySlotId(int id) {
        // Deletes every row carrying this slot id, since Slot_id is not unique; an id with no rows
        // deletes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_SLOT_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    // Updating single contact with contact id value in param(slot Id)
    //return integer value == >>  Number of rows affected
    public synchronized int updateBySlotId(SittingTimeInfoStruct mSittingTimeInfoStruct) {
        // Rewrites start, end, set date and upload status only; Slot_id and perceptorId stay as
        // stored. Every row with the struct's slot id is changed, and the returned count is the
        // number of rows hit, so 0 means no row had that id. For example, if slot 7 was inserted
        // twice, updating slot 7 returns 2.
        int update;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_START_TIME, mSittingTimeInfoStruct.getStart_time());
        values.put(KEY_END_TIME, mSittingTimeInfoStruct.getEnd_time());
        values.put(KEY_SET_DATE, mSittingTimeInfoStruct.getSet_date());
        values.put(KEY_uplodataion_status, mSittingTimeInfoStruct.getUplodataion_status());

        update = db.update(TABLE_CONTACTS, values, "Slot_id=?", new String[]{String.valueOf(mSittingTimeInfoStruct.getSlot_id())});

        return update;
    }


    public List<SittingTimeInfoStruct> checkOverlap(int time) {

        List<SittingTimeInfoStruct> mSittingTimeInfoStructList = new ArrayList<SittingTimeInfoStruct>();
        // open the database
        SQLiteDatabase db = this.getReadableDatabase();

        // The int is bound as a string and compared with the TEXT columns as text. A row matches
        // only when its Start_Time sorts at or after that text and its End_Time at or before it.
        // With time 5, a row with Start_Time "5" and End_Time "5" matches, but a Start_Time of
        // "10" does not, because "10" sorts before "5".
        Cursor cursor = db.query(TABLE_CONTACTS, null, KEY_START_TIME + ">= ? AND " + KEY_END_TIME + " <= ?", new String[]{String.valueOf(time), String.valueOf(time)}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                SittingTimeInfoStruct mSittingTimeInfoStruct = new SittingTimeInfoStruct();
                mSittingTimeInfoStruct.setSlot_id(cursor.getInt(cursor.getColumnIndex(KEY_SLOT_ID)));
                mSittingTimeInfoStruct.setStart_time(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));
                mSittingTimeInfoStruct.setEnd_time(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));
                mSittingTimeInfoStruct.setSet_date(cursor.getString(cursor.getColumnIndex(KEY_SET_DATE)));
                mSittingTimeInfoStruct.setUplodataion_status(cursor.getInt(cursor.getColumnIndex(KEY_uplodataion_status)));
                mSittingTimeInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingTimeInfoStructList.add(mSittingTimeInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mSittingTimeInfoStructList;

    }

    /**
     * datetime(?) turns the date argument into SQLite's yyyy-MM-dd HH:MM:SS text, and End_Time is
     * compared against it as text. If the argument cannot be parsed, datetime gives NULL, no row
     * passes, and the list is empty. The status int is concatenated into the SQL rather than
     * bound.
     */
    public List<SittingTimeInfoStruct> getNoPast(int uploadStatus, String date) {
        // Construct the data source
        List<SittingTimeInfoStruct> mSittingTimeInfoStructList = new ArrayList<SittingTimeInfoStruct>();
        // open the database
        SQLiteDatabase db = this.getReadableDatabase();

        // slots ending at or after the given date with the given upload status
        Cursor cursor = db.query(TABLE_CONTACTS, null, KEY_END_TIME + " >= Datetime(?) AND " + KEY_uplodataion_status + " == " + uploadStatus, new String[]{String.valueOf(date)}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                SittingTimeInfoStruct mSittingTimeInfoStruct = new SittingTimeInfoStruct();
                mSittingTimeInfoStruct.setSlot_id(cursor.getInt(cursor.getColumnIndex(KEY_SLOT_ID)));
                mSittingTimeInfoStruct.setStart_time(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));
                mSittingTimeInfoStruct.setEnd_time(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));
                mSittingTimeInfoStruct.setSet_date(cursor.getString(cursor.getColumnIndex(KEY_SET_DATE)));
                mSittingTimeInfoStruct.setUplodataion_status(cursor.getInt(cursor.getColumnIndex(KEY_uplodataion_status)));
                mSittingTimeInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingTimeInfoStructList.add(mSittingTimeInfoStruct);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into a struct, so the returned
        // list stays usable once the cursor is gone.
        cursor.close();

        return mSittingTimeInfoStructList;

    }


}
