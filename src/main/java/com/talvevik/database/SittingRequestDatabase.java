/*
 * Keeps sitting requests in one SQLite table on the device, turning SittingRequestInfoStruct
 * objects into rows and back. Callers normally reach it through getInstance, which hands back one
 * shared helper, and every read or write opens the database through getWritableDatabase, which
 * runs onCreate to build the table on first use. Structs carry the sitting date as formatted text,
 * but the table stores it as a millisecond string, so the two writers pass it through
 * convertToMillis and every struct-building reader passes it back through
 * convertMillisToDateFormat. The ReqIdArray column is the match key for single-request lookups,
 * most updates and the single-row delete. The IsForEnd, isSelected, canSee, isSeeker and
 * feedbackGivenStatus columns serve as filters for the list queries.
 */
package com.talvevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends SQLiteOpenHelper so the framework handles opening the file, creating the schema and
 * reacting to version changes; the constructor is public, so code can also build helpers apart
 * from the shared one.
 */
public class SittingRequestDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper handed out by getInstance; it stays null until the first call, and the Context
     * given on that first call is the one the helper keeps, while later calls ignore theirs.
     */
    private static SittingRequestDatabase db = null;

    /**
     * Whenever this number differs from the version recorded in the database file, the framework
     * runs onUpgrade or onDowngrade, both of which drop and rebuild the table, so changing it
     * wipes every stored request.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String DATABASE_NAME = "SittingRequest";

    /**
     * The single table that holds every request; its name is also exposed through
     * SittingRequestProfileInfo.
     */
    private static final String TABLE = "SittingRequestTable";

    /**
     * The Java constant and the column name differ: rows keep this value in a column called
     * Slot_id.
     */
    private static final String KEY_ABHYASI_ID = "Slot_id";
    private static final String KEY_SITTING_TYPE = "Sitting_Type";
    private static final String KEY_SITTING_DATE = "Sitting_Date";
    private static final String KEY_perceptorId = "perceptorId";
    /**
     * Each row stores a single request id here; getDataByRequestId, the update methods except
     * updateCanSeeStatus, and deleteDoc all match rows on this column.
     */
    private static final String KEY_ReqIdArray = "ReqIdArray";
    /**
     * IsForEnd, isSelected, canSee and isSeeker are read back with getInt and filtered with
     * String.valueOf of an int, so they act as integer flags; because every column is TEXT, SQLite
     * keeps the numbers as text such as "1", which the bound string arguments then match exactly.
     */
    private static final String KEY_IsForEnd = "IsForEnd";
    private static final String KEY_IsSelected = "isSelected";
    private static final String KEY_NoOfAbhyashi = "NoOfAbhyashi";
    private static final String KEY_IMG_SERVER_PATH = "ServerPath";
    private static final String KEY_IMG_LOCAL_PATH = "LocalPath";
    private static final String KEY_Name = "name";
    /**
     * canSee is the visibility filter: getDataByStarted, getDataByStartedAndUser and
     * getDataByStartedForPastSittings return only rows where it is 1, and updateCanSeeStatus sets
     * it for many rows at once.
     */
    private static final String canSee = "canSee";
    /**
     * Written by addSittingRequestProfile and updateFeedbackStatusStatus, and read back only by
     * getDataByStartedForFeedback.
     */
    private static final String feedbackGivenStatus = "feedbackGivenStatus";
    private static final String KEY_ISSEEKER = "isSeeker";


    /**
     * Passes a null CursorFactory so the framework's default cursors are used; the database file
     * is opened lazily on the first getWritableDatabase call, not here.
     */
    public SittingRequestDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call and returns that same object on every later call.
     */
    public static SittingRequestDatabase getInstance(Context ctx) {
        if (db == null) {
            db = new SittingRequestDatabase(ctx);
        }
        return db;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT and none is declared a key, unique or NOT NULL, so the table
        // accepts duplicate request ids and rows with missing values; SQLite's TEXT affinity
        // stores inserted integers as their decimal text.
        String CREATE_SITTINGREQUEST_TABLE = "CREATE TABLE " + TABLE + "("
                + KEY_ABHYASI_ID + "  TEXT,"
                + KEY_SITTING_TYPE + "  TEXT,"
                + KEY_SITTING_DATE + "  TEXT,"
                + KEY_perceptorId + "  TEXT,"
                + KEY_IsForEnd + "  TEXT,"
                + KEY_IsSelected + "  TEXT,"
                + canSee + "  TEXT,"
                + KEY_NoOfAbhyashi + "  TEXT,"
                + KEY_Name + "  TEXT,"
                + KEY_ReqIdArray + "  TEXT,"
                + KEY_IMG_SERVER_PATH + "  TEXT,"
                + feedbackGivenStatus + "  TEXT,"
                + KEY_IMG_LOCAL_PATH + "  TEXT,"
                + KEY_ISSEEKER + "  TEXT"
                +  ")";
        db.execSQL(CREATE_SITTINGREQUEST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Drops the table with all its rows and rebuilds it with the current schema; no data is
        // carried across a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Same drop-and-rebuild as onUpgrade, so moving to a lower DATABASE_VERSION clears every
        // row instead of the framework's default behaviour of throwing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Returns only the table name for use elsewhere; no row data is read.
     */
    public static String SittingRequestProfileInfo() {
        return TABLE;
    }

    /** Method to add a sitting request to db */
    public void addSittingRequestProfile(SittingRequestInfoStruct mSittingRequestInfoStruct) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ABHYASI_ID, mSittingRequestInfoStruct.getAbhyasi_id());
        values.put(KEY_SITTING_TYPE, mSittingRequestInfoStruct.getSitting_type());
        // The struct holds the date as text in the dd-MMM-yyyy hh:mm aaa pattern; convertToMillis
        // turns it into a millisecond string, and a date that cannot be parsed becomes null, so
        // the column is stored as NULL.
        values.put(KEY_SITTING_DATE, convertToMillis(mSittingRequestInfoStruct.getSitting_date()));
        values.put(KEY_perceptorId, mSittingRequestInfoStruct.getPerceptorId());
        values.put(KEY_IsForEnd, mSittingRequestInfoStruct.getIsForEnd());
        values.put(KEY_ReqIdArray, mSittingRequestInfoStruct.getReqId());
        values.put(canSee, mSittingRequestInfoStruct.getCanSee());
        values.put(KEY_IsSelected, mSittingRequestInfoStruct.getIsSelected());
        values.put(KEY_NoOfAbhyashi, mSittingRequestInfoStruct.getNoOfAbhyashi());
        values.put(KEY_IMG_SERVER_PATH, mSittingRequestInfoStruct.getServerImagePath());
        values.put(KEY_IMG_LOCAL_PATH, mSittingRequestInfoStruct.getImagePath());
        values.put(KEY_Name, mSittingRequestInfoStruct.getName());
        values.put(feedbackGivenStatus, mSittingRequestInfoStruct.getFeedbackGivenStatus());
        values.put(KEY_ISSEEKER, mSittingRequestInfoStruct.getIsSeeker());

        // insert always adds a new row, so adding the same request id twice leaves two rows that
        // later updates and deletes by ReqIdArray will both touch; the row id, or -1 on failure,
        // that insert returns is dropped.
        db.insert(TABLE, null, values);
    }

    /** Getting all sitting requests from data base */
    public List<SittingRequestInfoStruct> getAllContacts() {
        List<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<>();

        // Reads every row with no ORDER BY, so the list follows whatever order SQLite returns.
        String selectQuery = "SELECT  * FROM " + TABLE;

        // The writable handle serves reads too; on the very first call it creates the file and
        // runs onCreate.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, which skips the loop and yields an empty
        // list rather than null.
        if (cursor.moveToFirst()) {
            do {
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                mSittingRequestInfoStruct.setAbhyasi_id(cursor.getString(cursor.getColumnIndex(KEY_ABHYASI_ID)));
                mSittingRequestInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_SITTING_TYPE)));
                // Stored millisecond strings are reformatted to display text; a NULL date becomes
                // an empty string.
                mSittingRequestInfoStruct.setSitting_date(convertMillisToDateFormat(cursor.getString(cursor.getColumnIndex(KEY_SITTING_DATE))));
                mSittingRequestInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                // getInt parses stored text such as "1" back into the number 1 for the struct.
                mSittingRequestInfoStruct.setIsForEnd(cursor.getInt(cursor.getColumnIndex(KEY_IsForEnd)));
                mSittingRequestInfoStruct.setReqId(cursor.getInt(cursor.getColumnIndex(KEY_ReqIdArray)));
                mSittingRequestInfoStruct.setIsSelected(cursor.getInt(cursor.getColumnIndex(KEY_IsSelected)));
                mSittingRequestInfoStruct.setCanSee(cursor.getInt(cursor.getColumnIndex(canSee)));
                mSittingRequestInfoStruct.setNoOfAbhyashi(cursor.getString(cursor.getColumnIndex(KEY_NoOfAbhyashi)));
                mSittingRequestInfoStruct.setServerImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_SERVER_PATH)));
                mSittingRequestInfoStruct.setImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_LOCAL_PATH)));
                mSittingRequestInfoStruct.setName(cursor.getString(cursor.getColumnIndex(KEY_Name)));
                // feedbackGivenStatus is not copied onto the struct here;
                // getDataByStartedForFeedback is the only reader that takes that column.
                mSittingRequestInfoStruct.setIsSeeker(cursor.getInt(cursor.getColumnIndex(KEY_ISSEEKER)));

                mSittingRequestInfoStructList.add(mSittingRequestInfoStruct);
            } while (cursor.moveToNext());
        }
        // Closing the cursor frees its row window; the database connection itself stays open for
        // the next call.
        cursor.close();
        return mSittingRequestInfoStructList;
    }

    // Get requests based on isSelected and IsForEnd flags
    public List<SittingRequestInfoStruct> getDataByStatus(int isSelectedStatus, int isForEndStaus) {
        List<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Both flags are bound as strings, so for example (1, 0) binds "1" and "0" and matches
        // rows whose text columns hold exactly those values.
        Cursor cursor = db.query(TABLE, null, "isSelected=? AND IsForEnd =?", new String[]{String.valueOf(isSelectedStatus), String.valueOf(isForEndStaus)}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                mSittingRequestInfoStruct.setAbhyasi_id(cursor.getString(cursor.getColumnIndex(KEY_ABHYASI_ID)));
                mSittingRequestInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_SITTING_TYPE)));
                mSittingRequestInfoStruct.setSitting_date(convertMillisToDateFormat(cursor.getString(cursor.getColumnIndex(KEY_SITTING_DATE))));
                mSittingRequestInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingRequestInfoStruct.setIsForEnd(cursor.getInt(cursor.getColumnIndex(KEY_IsForEnd)));
                mSittingRequestInfoStruct.setReqId(cursor.getInt(cursor.getColumnIndex(KEY_ReqIdArray)));
                mSittingRequestInfoStruct.setIsSelected(cursor.getInt(cursor.getColumnIndex(KEY_IsSelected)));
                mSittingRequestInfoStruct.setNoOfAbhyashi(cursor.getString(cursor.getColumnIndex(KEY_NoOfAbhyashi)));
                mSittingRequestInfoStruct.setServerImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_SERVER_PATH)));
                mSittingRequestInfoStruct.setImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_LOCAL_PATH)));
                mSittingRequestInfoStruct.setName(cursor.getString(cursor.getColumnIndex(KEY_Name)));
                mSittingRequestInfoStruct.setCanSee(cursor.getInt(cursor.getColumnIndex(canSee)));
                mSittingRequestInfoStruct.setIsSeeker(cursor.getInt(cursor.getColumnIndex(KEY_ISSEEKER)));
                mSittingRequestInfoStructList.add(mSittingRequestInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mSittingRequestInfoStructList;
    }

    // Get visible requests based on IsForEnd flag
    public List<SittingRequestInfoStruct> getDataByStarted(int isForEndStatus) {
        List<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // canSee is fixed at "1", so only visible rows with the given IsForEnd value come back, in
        // no set order.
        Cursor cursor = db.query(TABLE, null, "IsForEnd =? AND canSee =?", new String[]{String.valueOf(isForEndStatus),"1"}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                mSittingRequestInfoStruct.setAbhyasi_id(cursor.getString(cursor.getColumnIndex(KEY_ABHYASI_ID)));
                mSittingRequestInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_SITTING_TYPE)));
                mSittingRequestInfoStruct.setSitting_date(convertMillisToDateFormat(cursor.getString(cursor.getColumnIndex(KEY_SITTING_DATE))));
                mSittingRequestInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingRequestInfoStruct.setIsForEnd(cursor.getInt(cursor.getColumnIndex(KEY_IsForEnd)));
                mSittingRequestInfoStruct.setReqId(cursor.getInt(cursor.getColumnIndex(KEY_ReqIdArray)));
                mSittingRequestInfoStruct.setIsSelected(cursor.getInt(cursor.getColumnIndex(KEY_IsSelected)));
                mSittingRequestInfoStruct.setNoOfAbhyashi(cursor.getString(cursor.getColumnIndex(KEY_NoOfAbhyashi)));
                mSittingRequestInfoStruct.setServerImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_SERVER_PATH)));
                mSittingRequestInfoStruct.setImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_LOCAL_PATH)));
                mSittingRequestInfoStruct.setName(cursor.getString(cursor.getColumnIndex(KEY_Name)));
                mSittingRequestInfoStruct.setCanSee(cursor.getInt(cursor.getColumnIndex(canSee)));
                mSittingRequestInfoStruct.setIsSeeker(cursor.getInt(cursor.getColumnIndex(KEY_ISSEEKER)));
                mSittingRequestInfoStructList.add(mSittingRequestInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mSittingRequestInfoStructList;
    }

    // Get visible requests based on IsForEnd flag and user type
    public List<SittingRequestInfoStruct> getDataByStartedAndUser(int isForEndStatus,int userStatus) {
        List<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Adds isSeeker to the filters of getDataByStarted; for example (1, 0) returns visible
        // rows with IsForEnd 1 and isSeeker 0.
        Cursor cursor = db.query(TABLE, null, "IsForEnd =? AND canSee =? AND isSeeker =?"
                , new String[]{String.valueOf(isForEndStatus),"1",String.valueOf(userStatus)}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                mSittingRequestInfoStruct.setAbhyasi_id(cursor.getString(cursor.getColumnIndex(KEY_ABHYASI_ID)));
                mSittingRequestInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_SITTING_TYPE)));
                mSittingRequestInfoStruct.setSitting_date(convertMillisToDateFormat(cursor.getString(cursor.getColumnIndex(KEY_SITTING_DATE))));
                mSittingRequestInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingRequestInfoStruct.setIsForEnd(cursor.getInt(cursor.getColumnIndex(KEY_IsForEnd)));
                mSittingRequestInfoStruct.setReqId(cursor.getInt(cursor.getColumnIndex(KEY_ReqIdArray)));
                mSittingRequestInfoStruct.setIsSelected(cursor.getInt(cursor.getColumnIndex(KEY_IsSelected)));
                mSittingRequestInfoStruct.setNoOfAbhyashi(cursor.getString(cursor.getColumnIndex(KEY_NoOfAbhyashi)));
                mSittingRequestInfoStruct.setServerImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_SERVER_PATH)));
                mSittingRequestInfoStruct.setImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_LOCAL_PATH)));
                mSittingRequestInfoStruct.setName(cursor.getString(cursor.getColumnIndex(KEY_Name)));
                mSittingRequestInfoStruct.setCanSee(cursor.getInt(cursor.getColumnIndex(canSee)));
                mSittingRequestInfoStruct.setIsSeeker(cursor.getInt(cursor.getColumnIndex(KEY_ISSEEKER)));
                mSittingRequestInfoStructList.add(mSittingRequestInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mSittingRequestInfoStructList;
    }

    /**
     * Looks up one request by ReqIdArray and returns null when no row matches; if duplicate ids
     * exist, only the first row the cursor yields is used.
     */
    public SittingRequestInfoStruct getDataByRequestId(String requestID) {
        SittingRequestInfoStruct mSittingRequestInfoStruct = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf of a null String yields the text "null", so a null requestID matches no
        // row unless one holds that text.
        Cursor cursor = db.query(TABLE, null, "ReqIdArray =?", new String[]{String.valueOf(requestID)}, null, null, null, null);

        if (cursor.moveToFirst()) {
                mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                mSittingRequestInfoStruct.setAbhyasi_id(cursor.getString(cursor.getColumnIndex(KEY_ABHYASI_ID)));
                mSittingRequestInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_SITTING_TYPE)));
                mSittingRequestInfoStruct.setSitting_date(convertMillisToDateFormat(cursor.getString(cursor.getColumnIndex(KEY_SITTING_DATE))));
                mSittingRequestInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingRequestInfoStruct.setIsForEnd(cursor.getInt(cursor.getColumnIndex(KEY_IsForEnd)));
                // setReqId takes an int, so the id is read with getInt even though callers pass it
                // in as a String.
                mSittingRequestInfoStruct.setReqId(cursor.getInt(cursor.getColumnIndex(KEY_ReqIdArray)));
                mSittingRequestInfoStruct.setIsSelected(cursor.getInt(cursor.getColumnIndex(KEY_IsSelected)));
                mSittingRequestInfoStruct.setNoOfAbhyashi(cursor.getString(cursor.getColumnIndex(KEY_NoOfAbhyashi)));
                mSittingRequestInfoStruct.setServerImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_SERVER_PATH)));
                mSittingRequestInfoStruct.setImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_LOCAL_PATH)));
                mSittingRequestInfoStruct.setName(cursor.getString(cursor.getColumnIndex(KEY_Name)));
                mSittingRequestInfoStruct.setCanSee(cursor.getInt(cursor.getColumnIndex(canSee)));
                mSittingRequestInfoStruct.setIsSeeker(cursor.getInt(cursor.getColumnIndex(KEY_ISSEEKER)));
        }
        cursor.close();
        return mSittingRequestInfoStruct;
    }

    /** Count Rows in table */
    public int getSittingRequestCount() {
        // Counts by loading a full SELECT * cursor and asking for its size, so every row is
        // counted regardless of its flags.
        String countQuery = "SELECT  * FROM " + TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Rewrites most columns of every row whose ReqIdArray equals the struct's request id and
     * returns how many rows changed, 0 when none match.
     */
    public int updateUploadationStatus(SittingRequestInfoStruct mSittingRequestInfoStruct) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ABHYASI_ID, mSittingRequestInfoStruct.getAbhyasi_id());
        values.put(KEY_SITTING_TYPE, mSittingRequestInfoStruct.getSitting_type());
        // A date that fails to parse becomes null here and overwrites the stored date with NULL.
        values.put(KEY_SITTING_DATE, convertToMillis(mSittingRequestInfoStruct.getSitting_date()));
        values.put(KEY_perceptorId, mSittingRequestInfoStruct.getPerceptorId());
        values.put(KEY_IsForEnd, mSittingRequestInfoStruct.getIsForEnd());
        values.put(KEY_IsSelected, mSittingRequestInfoStruct.getIsSelected());
        values.put(KEY_NoOfAbhyashi, mSittingRequestInfoStruct.getNoOfAbhyashi());
        values.put(KEY_IMG_SERVER_PATH, mSittingRequestInfoStruct.getServerImagePath());
        values.put(KEY_IMG_LOCAL_PATH, mSittingRequestInfoStruct.getImagePath());
        values.put(KEY_Name, mSittingRequestInfoStruct.getName());
        values.put(canSee, mSittingRequestInfoStruct.getCanSee());

        // ReqIdArray, feedbackGivenStatus and isSeeker are not in the values, so this update
        // leaves those columns as they were.
        int updatedRows = db.update(TABLE, values,
                KEY_ReqIdArray + "=?",
                new String[]{String.valueOf(mSittingRequestInfoStruct.getReqId())});
        return updatedRows;
    }

    /**
     * Sets only feedbackGivenStatus on rows matching reqId, storing the int as text so
     * getDataByStartedForFeedback can filter on it; returns the number of rows changed.
     */
    public int updateFeedbackStatusStatus(String reqId, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(feedbackGivenStatus, status);
        int updatedRows = db.update(TABLE, values,
                KEY_ReqIdArray + "=?",
                new String[]{String.valueOf(reqId)});
        return updatedRows;
    }

    /**
     * Replaces both image paths together on rows matching reqId; passing null for either one
     * writes NULL to that column.
     */
    public int updateImagepaths(String reqId, String img_server_path, String Img_local_Path) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_IMG_SERVER_PATH, img_server_path);
        values.put(KEY_IMG_LOCAL_PATH, Img_local_Path);

        int updatedRows = db.update(TABLE, values,
                KEY_ReqIdArray + "=?",
                new String[]{String.valueOf(reqId)});
        return updatedRows;
    }

    /**
     * Matches on IsForEnd rather than on a request id, so every row with that flag value gets the
     * new canSee; for example ("1", "0") hides all rows with IsForEnd 1 from the canSee-filtered
     * queries.
     */
    public int updateCanSeeStatus(String dataWhere, String newStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(canSee, newStatus);

        int updatedRows = db.update(TABLE, values,
                KEY_IsForEnd + "=?",
                new String[]{String.valueOf(dataWhere)});
        return updatedRows;
    }

    public List<SittingRequestInfoStruct> getDataByStartedForPastSittings(int isForEndStatus) {
        List<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Caps the result at 20 rows; the limit reaches SQLite as the text "20".
        int limite = 20;
        // Sorting on the stored date column in descending order happens before the limit, so the
        // rows kept are the first 20 in that order.
        Cursor cursor = db.query(TABLE, null, "IsForEnd =? AND canSee =?"
                , new String[]{String.valueOf(isForEndStatus),"1"}, null, null
                , KEY_SITTING_DATE + " DESC",String.valueOf(limite));

        if (cursor.moveToFirst()) {
            do {
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                mSittingRequestInfoStruct.setAbhyasi_id(cursor.getString(cursor.getColumnIndex(KEY_ABHYASI_ID)));
                mSittingRequestInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_SITTING_TYPE)));
                mSittingRequestInfoStruct.setSitting_date(convertMillisToDateFormat(cursor.getString(cursor.getColumnIndex(KEY_SITTING_DATE))));
                mSittingRequestInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingRequestInfoStruct.setIsForEnd(cursor.getInt(cursor.getColumnIndex(KEY_IsForEnd)));
                mSittingRequestInfoStruct.setReqId(cursor.getInt(cursor.getColumnIndex(KEY_ReqIdArray)));
                mSittingRequestInfoStruct.setIsSelected(cursor.getInt(cursor.getColumnIndex(KEY_IsSelected)));
                mSittingRequestInfoStruct.setNoOfAbhyashi(cursor.getString(cursor.getColumnIndex(KEY_NoOfAbhyashi)));
                mSittingRequestInfoStruct.setServerImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_SERVER_PATH)));
                mSittingRequestInfoStruct.setImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_LOCAL_PATH)));
                mSittingRequestInfoStruct.setName(cursor.getString(cursor.getColumnIndex(KEY_Name)));
                mSittingRequestInfoStruct.setCanSee(cursor.getInt(cursor.getColumnIndex(canSee)));
                mSittingRequestInfoStruct.setIsSeeker(cursor.getInt(cursor.getColumnIndex(KEY_ISSEEKER)));
                mSittingRequestInfoStructList.add(mSittingRequestInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mSittingRequestInfoStructList;
    }

    /**
     * Returns finished requests, with IsForEnd fixed at "1" and feedbackGivenStatus equal to
     * feedbackStatus, sorted by the date column in descending order with no row limit. A row whose
     * feedback status is NULL matches no value of feedbackStatus, since SQL equality with NULL is
     * never true.
     */
    public List<SittingRequestInfoStruct> getDataByStartedForFeedback(int feedbackStatus) {
        List<SittingRequestInfoStruct> mSittingRequestInfoStructList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE, null, "feedbackGivenStatus =? AND IsForEnd =?"
                , new String[]{String.valueOf(feedbackStatus),"1"}
                , null, null, KEY_SITTING_DATE + " DESC",null);

        if (cursor.moveToFirst()) {
            do {
                SittingRequestInfoStruct mSittingRequestInfoStruct = new SittingRequestInfoStruct();
                mSittingRequestInfoStruct.setAbhyasi_id(cursor.getString(cursor.getColumnIndex(KEY_ABHYASI_ID)));
                mSittingRequestInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_SITTING_TYPE)));
                mSittingRequestInfoStruct.setSitting_date(convertMillisToDateFormat(cursor.getString(cursor.getColumnIndex(KEY_SITTING_DATE))));
                mSittingRequestInfoStruct.setPerceptorId(cursor.getString(cursor.getColumnIndex(KEY_perceptorId)));
                mSittingRequestInfoStruct.setIsForEnd(cursor.getInt(cursor.getColumnIndex(KEY_IsForEnd)));
                mSittingRequestInfoStruct.setReqId(cursor.getInt(cursor.getColumnIndex(KEY_ReqIdArray)));
                mSittingRequestInfoStruct.setIsSelected(cursor.getInt(cursor.getColumnIndex(KEY_IsSelected)));
                mSittingRequestInfoStruct.setNoOfAbhyashi(cursor.getString(cursor.getColumnIndex(KEY_NoOfAbhyashi)));
                mSittingRequestInfoStruct.setServerImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_SERVER_PATH)));
                mSittingRequestInfoStruct.setImagePath(cursor.getString(cursor.getColumnIndex(KEY_IMG_LOCAL_PATH)));
                mSittingRequestInfoStruct.setName(cursor.getString(cursor.getColumnIndex(KEY_Name)));
                mSittingRequestInfoStruct.setCanSee(cursor.getInt(cursor.getColumnIndex(canSee)));
                // The only reader that copies feedbackGivenStatus onto the struct.
                mSittingRequestInfoStruct.setFeedbackGivenStatus(cursor.getInt(cursor.getColumnIndex(feedbackGivenStatus)));
                mSittingRequestInfoStruct.setIsSeeker(cursor.getInt(cursor.getColumnIndex(KEY_ISSEEKER)));
                mSittingRequestInfoStructList.add(mSittingRequestInfoStruct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mSittingRequestInfoStructList;
    }

    /**
     * Deletes every row whose ReqIdArray equals the struct's request id, so duplicates go
     * together; the count of deleted rows is not returned.
     */
    public synchronized void deleteDoc(SittingRequestInfoStruct mSittingRequestInfoStruct ) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, KEY_ReqIdArray +
                " = ?", new String[]{String.valueOf(mSittingRequestInfoStruct.getReqId())});
    }

    /**
     * Empties the table but keeps its schema, then closes the connection; a later
     * getWritableDatabase call opens it again.
     */
    public synchronized void deleteDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, null, null);
        db.close();
    }

    /**
     * Turns a stored millisecond string into display text in the device's default locale and time
     * zone; null gives an empty string, and text that is not a whole number makes Long.parseLong
     * throw NumberFormatException.
     */
    String convertMillisToDateFormat(String millis) {
        if (millis == null)
            return "";
        long millitime = Long.parseLong(millis);
        Date date = new Date(millitime);
        // hh is the 12-hour hour and aaa the AM/PM marker, so 14:05 is written as 02:05 with the
        // PM marker; a new formatter is built on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
        return formatter.format(date);
    }

    /**
     * Inverse of convertMillisToDateFormat: parses text in the same pattern, using the default
     * locale and time zone, and returns epoch milliseconds as a decimal string.
     */
    String convertToMillis(String converInLocalFormate) {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
            date = formatter.parse(converInLocalFormate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Appending "" turns the long into its decimal text, the form that
        // convertMillisToDateFormat later parses back.
        return date == null ? null : date.getTime() + "";
    }
}
