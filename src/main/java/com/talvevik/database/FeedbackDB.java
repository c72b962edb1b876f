/*
 * Stores feedback records in one local SQLite table and offers insert, update, query and delete
 * operations over it. Callers get a shared helper through getInstance. Each operation opens the
 * writable database itself and copies row columns to and from FeedbackStruct objects one field at
 * a time. Rows carry a request id, a feedback id, a history id and a from-preceptor flag that the
 * queries test against the text "0" or "1". The update and lookup methods match rows on
 * combinations of these fields, and the max-id lookups report the highest ids stored. Any change
 * of schema version drops the table and recreates it empty.
 */
package com.talvevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talvevik.util.DeBug;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SQLiteOpenHelper subclass owning the single Feedbacks table; every query and write in the app's
 * feedback storage goes through the methods below.
 */
public class FeedbackDB extends SQLiteOpenHelper {

    /**
     * All Static variables
     * Database Version
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Database Name
     */
    private static final String DATABASE_NAME = "Feedbacks";
    /**
     * Shared instance handed out by getInstance, created on the first call and reused afterwards,
     * so callers using getInstance share one helper and its database connection.
     */
    private static FeedbackDB db = null;
    /**
     * Feedbacks table name
     */
    private static final String TABLE_FEEDBACKS = "Feedbacks";

    /**
     * Feedbacks Table Columns names
     */
    private static final String KEY_REQ_ID = "req_id";
    private static final String KEY_DTE_TME = "date_tme";
    private static final String KEY_FDBCK = "fdbks";
    private static final String KEY_AbhyasiAppId = "AbhyasiAppId";
    private static final String KEY_FDBK_ID = "fdbk_id";
    private static final String KEY_IS_IN_SERVER = "is_in_server";
    private static final String KEY_IS_FRM_PRCPTR = "is_frm_prcptr";
    private static final String KEY_PRECEPTOR_APPID = "PreceptorAppId";
    private static final String KEY_ABHYASHI_NAME = "AbhyashiName";
    private static final String KEY_PRECEPTOR_NAME = "PerceptorName";
    private static final String KEY_HISTRY_ID = "FeedbackHistoryID";

    /**
     * Public, so code can also build separate helpers besides the shared one; the name and version
     * passed here decide which file is opened and whether onUpgrade or onDowngrade runs.
     */
    public FeedbackDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily creates the shared helper from the context given on the first call; later calls
     * ignore their context argument and return that first instance.
     */
    public static FeedbackDB getInstance(Context context) {
        if (db == null) {
            db = new FeedbackDB(context);
        }
        return db;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so nothing stops duplicate rows; rows
        // are told apart only by the req_id, fdbk_id, FeedbackHistoryID and is_frm_prcptr values
        // that the update and lookup methods match on.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_FEEDBACKS + "("
                + KEY_REQ_ID + "  INTEGER," + KEY_FDBK_ID + "  INTEGER," +
                KEY_DTE_TME + "  TEXT," +
                KEY_AbhyasiAppId + "  TEXT," +
                KEY_IS_IN_SERVER + "  TEXT," +
                KEY_IS_FRM_PRCPTR + "  TEXT," +
                KEY_PRECEPTOR_APPID + "  TEXT," +
                KEY_ABHYASHI_NAME + "  TEXT," +
                KEY_PRECEPTOR_NAME + "  TEXT," +
                KEY_HISTRY_ID + "  INTEGER," +
                KEY_FDBCK + " TEXT)";

        db.execSQL(CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACKS);
        // Creating tables again
        onCreate(db);
    }

    /**
     * Handles a move to a lower version the same way as an upgrade: the table and all stored
     * feedback are discarded and an empty table is created. Without this override the helper's
     * default downgrade handling would apply instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACKS);
        // Creating tables again
        onCreate(db);
    }

    /**
     * Exposes the table name so code outside this helper can refer to the table without
     * duplicating the string.
     */
    public static String FeedbackProfileInfo() {
        return TABLE_FEEDBACKS;
    }

    // Adding new record
    public void addRow(FeedbackStruct mFeedbackStruct) {
        // Each call appends a new row; because the schema has no key constraints, adding the same
        // struct twice yields two identical rows rather than an error or a replace.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_REQ_ID, mFeedbackStruct.getRequestId());
        values.put(KEY_DTE_TME, mFeedbackStruct.getDateTime());
        values.put(KEY_FDBCK, mFeedbackStruct.getFeedBack());
        values.put(KEY_AbhyasiAppId, mFeedbackStruct.getAbhyashiAppId());
        values.put(KEY_IS_IN_SERVER, mFeedbackStruct.getIsInServer());
        values.put(KEY_FDBK_ID, mFeedbackStruct.getFeedbackId());
        values.put(KEY_IS_FRM_PRCPTR, mFeedbackStruct.getIsFromPreceptor());
        values.put(KEY_PRECEPTOR_APPID, mFeedbackStruct.getPreceptorAppId());
        values.put(KEY_ABHYASHI_NAME, mFeedbackStruct.getAbhyashiName());
        values.put(KEY_PRECEPTOR_NAME, mFeedbackStruct.getPreceptorName());
        values.put(KEY_HISTRY_ID, mFeedbackStruct.getFeedbackHstryId());
        db.insert(TABLE_FEEDBACKS, null, values);
    }

    /**
     * Overwrites every column of the rows matching all four of request id, history id, feedback id
     * and from-preceptor flag, taking both the new values and the match keys from the same struct.
     * The return value is the number of rows changed, so 0 means no stored row had that key
     * combination.
     */
    public int updateRow(FeedbackStruct mFeedbackStruct) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_REQ_ID, mFeedbackStruct.getRequestId());
        values.put(KEY_DTE_TME, mFeedbackStruct.getDateTime());
        values.put(KEY_FDBCK, mFeedbackStruct.getFeedBack());
        values.put(KEY_AbhyasiAppId, mFeedbackStruct.getAbhyashiAppId());
        values.put(KEY_IS_IN_SERVER, mFeedbackStruct.getIsInServer());
        values.put(KEY_FDBK_ID, mFeedbackStruct.getFeedbackId());
        values.put(KEY_IS_FRM_PRCPTR, mFeedbackStruct.getIsFromPreceptor());
        values.put(KEY_PRECEPTOR_APPID, mFeedbackStruct.getPreceptorAppId());
        values.put(KEY_ABHYASHI_NAME, mFeedbackStruct.getAbhyashiName());
        values.put(KEY_PRECEPTOR_NAME, mFeedbackStruct.getPreceptorName());
        values.put(KEY_HISTRY_ID, mFeedbackStruct.getFeedbackHstryId());

        // updating row
        int result = db.update(TABLE_FEEDBACKS, values, KEY_REQ_ID + "=? AND " + KEY_HISTRY_ID + "=? AND " + KEY_FDBK_ID + "=? AND " + KEY_IS_FRM_PRCPTR + "=?",
                new String[]{"" + mFeedbackStruct.getRequestId(), "" + mFeedbackStruct.getFeedbackHstryId(), "" + mFeedbackStruct.getFeedbackId(), "" + mFeedbackStruct.getIsFromPreceptor()});
        return result;
    }

    /**
     * Loads every row, newest date_tme first, into a fresh list; an empty table gives an empty
     * list, never null.
     */
    public List<FeedbackStruct> getAllFeedbacks() {
        List<FeedbackStruct> mFeedbackStructList = new ArrayList<FeedbackStruct>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FEEDBACKS + " ORDER BY " + KEY_DTE_TME + " DESC";

        // The writable handle is used even for reads; the same handle serves both here.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while runs only after moveToFirst has succeeded, so an empty cursor skips the
            // loop entirely.
            do {
                FeedbackStruct mFeedbackStruct = new FeedbackStruct();
                mFeedbackStruct.setFeedbackId(cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)));
                mFeedbackStruct.setRequestId(cursor.getInt(cursor.getColumnIndex(KEY_REQ_ID)));
                mFeedbackStruct.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DTE_TME)));
                mFeedbackStruct.setFeedBack(cursor.getString(cursor.getColumnIndex(KEY_FDBCK)));
                mFeedbackStruct.setAbhyashiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
                mFeedbackStruct.setIsInServer(cursor.getString(cursor.getColumnIndex(KEY_IS_IN_SERVER)));
                mFeedbackStruct.setPreceptorAppId(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_APPID)));
                mFeedbackStruct.setIsFromPreceptor(cursor.getString(cursor.getColumnIndex(KEY_IS_FRM_PRCPTR)));
                mFeedbackStruct.setAbhyashiName(cursor.getString(cursor.getColumnIndex(KEY_ABHYASHI_NAME)));
                mFeedbackStruct.setPreceptorName(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_NAME)));
                mFeedbackStruct.setFeedbackHstryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID)));

                // Adding feedback to list
                mFeedbackStructList.add(mFeedbackStruct);
            } while (cursor.moveToNext());
        }
        // Closing the cursor after the loop releases its window; the returned structs hold copies
        // of the column values, so they stay usable afterwards.
        cursor.close();
        // return feedback list
        return mFeedbackStructList;
    }

    /**
     * Returns one entry per feedback id among rows whose flag is "0" and whose date_tme is after a
     * cutoff eleven days back. Each entry takes its preceptor name from the first row of that
     * feedback id that has a non-empty preceptor name, whichever side sent that row.
     */
    public List<FeedbackStruct> getAllLatestFeedbacksForAbhyashi() {
        List<FeedbackStruct> mFeedbackStructList = new ArrayList<FeedbackStruct>();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -11);
        // The cutoff is a millisecond epoch value: eleven days is 11 × 86,400,000 = 950,400,000 ms
        // before the current time.
        long time = calendar.getTimeInMillis();
        SQLiteDatabase db = this.getWritableDatabase();
        // Grouping by fdbk_id with MAX(date_tme) in the column list makes SQLite take the other
        // columns of each group from the row holding the greatest date_tme, so each feedback id
        // shows its newest matching row; groups are then ordered newest first. The cutoff is
        // concatenated into the SQL while the flag is bound as "0".
        Cursor cursor = db.query(TABLE_FEEDBACKS, new String[]{"*", "MAX(" + KEY_DTE_TME + ")"}, KEY_IS_FRM_PRCPTR + "=? AND " + KEY_DTE_TME + " > " + time,
                new String[]{"0"},
                KEY_FDBK_ID, null,
                KEY_DTE_TME + " DESC", null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String Name = "";
                FeedbackStruct mFeedbackStruct = new FeedbackStruct();
                // A second query per group fetches every row with the same feedback id, with no
                // filter on flag or date and no ordering, so the name search below also sees
                // replies from the other side.
                Cursor mCursor = db.query(TABLE_FEEDBACKS, null, KEY_FDBK_ID + "=?", new String[]{"" + cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID))}, null, null, null, null);
                // The loop stops at the first non-empty preceptor name. If every row is empty,
                // Name keeps the value read from the last row.
                if (mCursor.moveToFirst()) {
                    do {
                        Name = mCursor.getString(mCursor.getColumnIndex(KEY_PRECEPTOR_NAME));
                        DeBug.ShowLog("NAMETAKE", mCursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)) + " aa " + Name);
                    } while (TextUtils.isEmpty(Name) && mCursor.moveToNext());
                }
                mCursor.close();
                mFeedbackStruct.setFeedbackId(cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)));
                mFeedbackStruct.setRequestId(cursor.getInt(cursor.getColumnIndex(KEY_REQ_ID)));
                mFeedbackStruct.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DTE_TME)));
                mFeedbackStruct.setFeedBack(cursor.getString(cursor.getColumnIndex(KEY_FDBCK)));
                mFeedbackStruct.setAbhyashiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
                mFeedbackStruct.setIsInServer(cursor.getString(cursor.getColumnIndex(KEY_IS_IN_SERVER)));
                mFeedbackStruct.setPreceptorAppId(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_APPID)));
                mFeedbackStruct.setIsFromPreceptor(cursor.getString(cursor.getColumnIndex(KEY_IS_FRM_PRCPTR)));
                mFeedbackStruct.setAbhyashiName(cursor.getString(cursor.getColumnIndex(KEY_ABHYASHI_NAME)));
                // The preceptor name found by the inner search replaces this row's own preceptor
                // name column; every other field comes from the grouped row.
                mFeedbackStruct.setPreceptorName(Name);
                mFeedbackStruct.setFeedbackHstryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID)));

                // Adding feedback to list
                mFeedbackStructList.add(mFeedbackStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return feedback list
        return mFeedbackStructList;
    }

    /**
     * Mirror of the abhyashi listing: the flag is bound as "1", and the inner search looks up an
     * abhyashi name instead, filling it into each entry in place of the grouped row's own abhyashi
     * name.
     */
    public List<FeedbackStruct> getAllLatestFeedbacksForPreceptor() {
        List<FeedbackStruct> mFeedbackStructList = new ArrayList<FeedbackStruct>();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -11);
        long time = calendar.getTimeInMillis();
        SQLiteDatabase db = this.getWritableDatabase();
        // Same grouping as in the abhyashi listing: one row per fdbk_id, taken from its newest row
        // after the eleven-day cutoff, with groups ordered newest first.
        Cursor cursor = db.query(TABLE_FEEDBACKS, new String[]{"*", "MAX(" + KEY_DTE_TME + ")"}, KEY_IS_FRM_PRCPTR + "=? AND " + KEY_DTE_TME + " > " + time,
                new String[]{"1"},
                KEY_FDBK_ID, null,
                KEY_DTE_TME + " DESC", null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String Name = "";
                // Reads all rows sharing the feedback id regardless of flag, so an abhyashi name
                // stored on any row of the thread can be found.
                Cursor mCursor = db.query(TABLE_FEEDBACKS, null, KEY_FDBK_ID + "=?", new String[]{"" + cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID))}, null, null, null, null);
                if (mCursor.moveToFirst()) {
                    do {
                        // The loop stops as soon as a non-empty abhyashi name is read. If every
                        // row is empty, Name holds the last row's value.
                        Name = mCursor.getString(mCursor.getColumnIndex(KEY_ABHYASHI_NAME));
                        DeBug.ShowLog("NAMETAKE", "aa " + Name);
                    } while (TextUtils.isEmpty(Name) && mCursor.moveToNext() && TextUtils.isEmpty(Name));
                }
                mCursor.close();
                FeedbackStruct mFeedbackStruct = new FeedbackStruct();
                mFeedbackStruct.setFeedbackId(cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)));
                mFeedbackStruct.setRequestId(cursor.getInt(cursor.getColumnIndex(KEY_REQ_ID)));
                mFeedbackStruct.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DTE_TME)));
                mFeedbackStruct.setFeedBack(cursor.getString(cursor.getColumnIndex(KEY_FDBCK)));
                mFeedbackStruct.setAbhyashiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
                mFeedbackStruct.setIsInServer(cursor.getString(cursor.getColumnIndex(KEY_IS_IN_SERVER)));
                mFeedbackStruct.setPreceptorAppId(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_APPID)));
                mFeedbackStruct.setIsFromPreceptor(cursor.getString(cursor.getColumnIndex(KEY_IS_FRM_PRCPTR)));
                // Uses the name found by the inner search rather than this row's abhyashi name
                // column.
                mFeedbackStruct.setAbhyashiName(Name);
                mFeedbackStruct.setPreceptorName(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_NAME)));
                mFeedbackStruct.setFeedbackHstryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID)));

                // Adding feedback to list
                mFeedbackStructList.add(mFeedbackStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return feedback list
        return mFeedbackStructList;
    }

    // Getting feedbacks count
    public int getFeedbackCount() {
        // Counts rows by selecting them all and reading the cursor's row count, rather than
        // running a COUNT query.
        String countQuery = "SELECT  * FROM " + TABLE_FEEDBACKS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Removes every row but keeps the table and schema. It is synchronized on this helper, but the
     * other methods are not, so this does not order it against them.
     */
    public synchronized void deleteDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FEEDBACKS, null, null);
    }

    /**
     * Updates all rows with the struct's request id, whatever their feedback or history ids. The
     * abhyashi name is not put into the values, so that column keeps its stored value on each
     * matched row. Returns the number of rows changed.
     */
    public int updateRowByRequestId(FeedbackStruct mFeedbackStruct) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_REQ_ID, mFeedbackStruct.getRequestId());
        values.put(KEY_DTE_TME, mFeedbackStruct.getDateTime());
        values.put(KEY_FDBCK, mFeedbackStruct.getFeedBack());
        values.put(KEY_AbhyasiAppId, mFeedbackStruct.getAbhyashiAppId());
        values.put(KEY_IS_IN_SERVER, mFeedbackStruct.getIsInServer());
        values.put(KEY_FDBK_ID, mFeedbackStruct.getFeedbackId());
        values.put(KEY_IS_FRM_PRCPTR, mFeedbackStruct.getIsFromPreceptor());
        values.put(KEY_PRECEPTOR_APPID, mFeedbackStruct.getPreceptorAppId());
        values.put(KEY_PRECEPTOR_NAME, mFeedbackStruct.getPreceptorName());
        values.put(KEY_HISTRY_ID, mFeedbackStruct.getFeedbackHstryId());

        // updating row
        return db.update(TABLE_FEEDBACKS, values, KEY_REQ_ID + "=?", new String[]{"" + mFeedbackStruct.getRequestId()});
    }


    /**
     * Lists the rows of one feedback thread from one side, newest first. The integer arguments are
     * concatenated straight into the SQL. Because of the fdbk_id != 0 term, passing feedback_id 0
     * always gives an empty list.
     */
    public List<FeedbackStruct> getFeedbackHistory(int feedback_id, int is_from_precepter) {
        List<FeedbackStruct> mFeedbackStructList = new ArrayList<FeedbackStruct>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FEEDBACKS + " WHERE " + KEY_FDBK_ID + " = " + feedback_id + " AND " + KEY_IS_FRM_PRCPTR + " = " + is_from_precepter + " AND "+KEY_FDBK_ID+" != 0 " + " ORDER BY " + KEY_DTE_TME + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FeedbackStruct mFeedbackStruct = new FeedbackStruct();
                mFeedbackStruct.setFeedbackId(cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)));
                mFeedbackStruct.setRequestId(cursor.getInt(cursor.getColumnIndex(KEY_REQ_ID)));
                mFeedbackStruct.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DTE_TME)));
                mFeedbackStruct.setFeedBack(cursor.getString(cursor.getColumnIndex(KEY_FDBCK)));
                mFeedbackStruct.setAbhyashiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
                mFeedbackStruct.setIsInServer(cursor.getString(cursor.getColumnIndex(KEY_IS_IN_SERVER)));
                mFeedbackStruct.setPreceptorAppId(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_APPID)));
                mFeedbackStruct.setIsFromPreceptor(cursor.getString(cursor.getColumnIndex(KEY_IS_FRM_PRCPTR)));
                mFeedbackStruct.setAbhyashiName(cursor.getString(cursor.getColumnIndex(KEY_ABHYASHI_NAME)));
                mFeedbackStruct.setPreceptorName(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_NAME)));
                mFeedbackStruct.setFeedbackHstryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID)));

                // Adding feedback to list
                mFeedbackStructList.add(mFeedbackStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return feedback list
        return mFeedbackStructList;
    }

    /**
     * Runs the same unfiltered, newest-first query as getAllFeedbacks and builds the list the same
     * way, so the two return equal contents for the same table state.
     */
    public List<FeedbackStruct> getAllLatestFeedbac() {
        List<FeedbackStruct> mFeedbackStructList = new ArrayList<FeedbackStruct>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FEEDBACKS + " ORDER BY " + KEY_DTE_TME + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FeedbackStruct mFeedbackStruct = new FeedbackStruct();
                mFeedbackStruct.setFeedbackId(cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)));
                mFeedbackStruct.setRequestId(cursor.getInt(cursor.getColumnIndex(KEY_REQ_ID)));
                mFeedbackStruct.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DTE_TME)));
                mFeedbackStruct.setFeedBack(cursor.getString(cursor.getColumnIndex(KEY_FDBCK)));
                mFeedbackStruct.setAbhyashiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
                mFeedbackStruct.setIsInServer(cursor.getString(cursor.getColumnIndex(KEY_IS_IN_SERVER)));
                mFeedbackStruct.setPreceptorAppId(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_APPID)));
                mFeedbackStruct.setIsFromPreceptor(cursor.getString(cursor.getColumnIndex(KEY_IS_FRM_PRCPTR)));
                mFeedbackStruct.setAbhyashiName(cursor.getString(cursor.getColumnIndex(KEY_ABHYASHI_NAME)));
                mFeedbackStruct.setPreceptorName(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_NAME)));
                mFeedbackStruct.setFeedbackHstryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID)));

                // Adding feedback to list
                mFeedbackStructList.add(mFeedbackStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return mFeedbackStructList;
    }

    /**
     * An aggregate query yields a single row, so column 0 holds MAX(req_id), which is returned as
     * a decimal string. For example, stored ids 3, 7 and 42 give "42". "0" is kept only if the
     * cursor reports no rows.
     */
    public String getMaxReqId() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.query(TABLE_FEEDBACKS, new String[]{"MAX(" + KEY_REQ_ID + ")"}, null, null, null, null, null);
        String reqId = "0";
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            reqId = mCursor.getInt(0) + "";
        }
        mCursor.close();
        return reqId;
    }

    /**
     * Finds the highest fdbk_id among rows flagged "0" by sorting descending and reading the first
     * row. Because fdbk_id is an INTEGER column, the sort is numeric, so 10 ranks above 9. Returns
     * "0" when no such row exists.
     */
    public String getMaxFeedbackIdforAbhyashi() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.query(TABLE_FEEDBACKS, new String[]{KEY_FDBK_ID}, KEY_IS_FRM_PRCPTR + "=?", new String[]{"0"}, null, null, KEY_FDBK_ID + " DESC");
        String FeedbackId = "0";
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            FeedbackId = mCursor.getInt(0) + "";
        }
        mCursor.close();
        return FeedbackId;
    }

    /**
     * Highest feedback id among rows with the given request id, read from the first row of a
     * descending sort. Returns 0 when the request id matches no row.
     */
    public int getMaxFeedBkId(String reqId) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor mCursor = db.query(TABLE_FEEDBACKS, new String[]{KEY_FDBK_ID}, KEY_REQ_ID + "=?", new String[]{reqId}, null, null, KEY_FDBK_ID + " DESC", null);
        int feedbackId = 0;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            feedbackId = mCursor.getInt(0);
        }
        mCursor.close();
        return feedbackId;
    }

    /**
     * Highest FeedbackHistoryID stored for a feedback id, across both sides, read from the first
     * row of a descending sort. Returns 0 when the feedback id has no rows.
     */
    public int getMaxFeedBHstryId(int feedbackId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.query(TABLE_FEEDBACKS, new String[]{KEY_HISTRY_ID}, KEY_FDBK_ID + "=?", new String[]{String.valueOf(feedbackId)}, null, null, KEY_HISTRY_ID + " DESC", null);
        int HstryId = 0;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            HstryId = mCursor.getInt(0);
        }
        mCursor.close();
        return HstryId;
    }

    /**
     * Removes rows of the given feedback id whose history id is 0 with the first delete in either
     * branch. The returned count comes only from the later delete or deletes in the chosen branch.
     */
    public int deleteDummyRow(String feedBkId, boolean isPrefect) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rslt;
        if (isPrefect) {
            db.delete(TABLE_FEEDBACKS, KEY_FDBK_ID + "=? AND " + KEY_HISTRY_ID + " =?", new String[]{feedBkId, "0"});
            rslt = db.delete(TABLE_FEEDBACKS, KEY_FDBK_ID + "=? AND " + KEY_FDBK_ID + " =?", new String[]{feedBkId, "0"});
        } else {
            rslt = db.delete(TABLE_FEEDBACKS, KEY_FDBK_ID + "=? AND " + KEY_HISTRY_ID + " =?", new String[]{feedBkId, "0"});
            rslt += db.delete(TABLE_FEEDBACKS, KEY_FDBK_ID + "=? AND " + KEY_HISTRY_ID + " =?", new String[]{feedBkId, "0"});
        }
        return rslt;
    }

    /**
     * Gives the same result as getMaxFeedBHstryId: all columns of the feedback id's rows are
     * fetched, sorted by history id descending, and the first row's history id is returned, or 0
     * when there are none.
     */
    public int getMaxHistoryId(int feedbackId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_FEEDBACKS, null, KEY_FDBK_ID + "=?", new String[]{String.valueOf(feedbackId)}, null, null, KEY_HISTRY_ID + " DESC", null);
        int HstryId = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            FeedbackStruct mFeedbackStruct = new FeedbackStruct();
            mFeedbackStruct.setFeedbackId(cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)));
            mFeedbackStruct.setRequestId(cursor.getInt(cursor.getColumnIndex(KEY_REQ_ID)));
            mFeedbackStruct.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DTE_TME)));
            mFeedbackStruct.setFeedBack(cursor.getString(cursor.getColumnIndex(KEY_FDBCK)));
            mFeedbackStruct.setAbhyashiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
            mFeedbackStruct.setIsInServer(cursor.getString(cursor.getColumnIndex(KEY_IS_IN_SERVER)));
            mFeedbackStruct.setPreceptorAppId(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_APPID)));
            mFeedbackStruct.setIsFromPreceptor(cursor.getString(cursor.getColumnIndex(KEY_IS_FRM_PRCPTR)));
            mFeedbackStruct.setAbhyashiName(cursor.getString(cursor.getColumnIndex(KEY_ABHYASHI_NAME)));
            mFeedbackStruct.setPreceptorName(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_NAME)));
            mFeedbackStruct.setFeedbackHstryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID)));
            HstryId = cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID));
        }
        cursor.close();
        return HstryId;
    }

    /**
     * Finds rows matching the struct's request id, feedback id and from-preceptor flag, and
     * returns the one with the greatest date_tme. It returns null when nothing matches, so callers
     * must check for null. The argument itself is only read, never modified.
     */
    public FeedbackStruct getlatestFeedbackforReqId(FeedbackStruct mFeedbackStruct) {
        List<FeedbackStruct> mFeedbackStructList = new ArrayList<FeedbackStruct>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The flag is bound as the struct's own string. A null flag here would leave an unbound
        // argument in the selection.
        Cursor cursor = db.query(TABLE_FEEDBACKS, null, KEY_REQ_ID + "=? AND "+KEY_FDBK_ID+"=? AND " + KEY_IS_FRM_PRCPTR + " =?", new String[]{"" + mFeedbackStruct.getRequestId(), "" + mFeedbackStruct.getFeedbackId(), mFeedbackStruct.getIsFromPreceptor()}, null, null, KEY_DTE_TME + " DESC", null);
        if (cursor.moveToFirst()) {
            do {
                FeedbackStruct mFeedbackStruct1 = new FeedbackStruct();
                mFeedbackStruct1.setFeedbackId(cursor.getInt(cursor.getColumnIndex(KEY_FDBK_ID)));
                mFeedbackStruct1.setRequestId(cursor.getInt(cursor.getColumnIndex(KEY_REQ_ID)));
                mFeedbackStruct1.setDateTime(cursor.getString(cursor.getColumnIndex(KEY_DTE_TME)));
                mFeedbackStruct1.setFeedBack(cursor.getString(cursor.getColumnIndex(KEY_FDBCK)));
                mFeedbackStruct1.setAbhyashiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
                mFeedbackStruct1.setIsInServer(cursor.getString(cursor.getColumnIndex(KEY_IS_IN_SERVER)));
                mFeedbackStruct1.setPreceptorAppId(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_APPID)));
                mFeedbackStruct1.setIsFromPreceptor(cursor.getString(cursor.getColumnIndex(KEY_IS_FRM_PRCPTR)));
                mFeedbackStruct1.setAbhyashiName(cursor.getString(cursor.getColumnIndex(KEY_ABHYASHI_NAME)));
                mFeedbackStruct1.setPreceptorName(cursor.getString(cursor.getColumnIndex(KEY_PRECEPTOR_NAME)));
                mFeedbackStruct1.setFeedbackHstryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTRY_ID)));

                // Adding feedback to list
                mFeedbackStructList.add(mFeedbackStruct1);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // All matches are collected, but only the first one is returned. Because of the DESC
        // ordering on date_tme, that is the newest one.
        if (!mFeedbackStructList.isEmpty()) {
            return mFeedbackStructList.get(0);
        }
        return null;
    }
}
