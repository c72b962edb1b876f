package com.talvevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper over a single sittings table. Rows are added and read back by sitting type, and the whole
 * table can be cleared.
 */
public class AbhyasiDatabase extends SQLiteOpenHelper {
	private static AbhyasiDatabase db = null;
	/**
	 * Raising this version runs onUpgrade, which drops the table and creates it again, so every
	 * stored sitting is lost.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "AbhyasiInfo";

	private static final String TABLE_CONTACTS = "AbhyasiTable";
	// Columns of TABLE_CONTACTS
	private static final String KEY_ID = "_id";
	private static final String KEY_TYPE = "Sitting_type";
	private static final String KEY_TIME = "Sitting_time";
	private static final String KEY_AbhyasiAppId = "AbhyasiAppId";
	private static final String noOfAbhyasi = "noOfAbhyasi";
	private static final String KEY_isNow = "isNow";
	private static final String KEY_DATE = "Sitting_date";

	public AbhyasiDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the first call creates the helper. Later calls return the same object whatever context
	 * they pass.
	 */
	public static AbhyasiDatabase getInstance(Context context) {
		if (db == null) {
			db = new AbhyasiDatabase(context);
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column types must match the reads in getDataAccType: isNow is INTEGER and read with
		// getInt, and noOfAbhyasi is TEXT and read with getString.
		String CREATE_ABHYASI_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
				+ KEY_ID + "  INTEGER PRIMARY KEY," + KEY_TYPE + "  TEXT,"
				+ KEY_TIME + "  TEXT," + KEY_AbhyasiAppId + "  TEXT,"
				+ noOfAbhyasi + "  TEXT," + KEY_isNow + "  INTEGER,"
				+ KEY_DATE + " TEXT" + ")";

		db.execSQL(CREATE_ABHYASI_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Adding sitting profile
	 */
	public void addAbhyasiProfile(AbhyasiInfoStruct mAbhyasiInfoStruct) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TYPE, mAbhyasiInfoStruct.getSitting_type());
		values.put(KEY_TIME, mAbhyasiInfoStruct.getSitting_time());
		values.put(KEY_DATE, mAbhyasiInfoStruct.getSitting_date());
		values.put(KEY_AbhyasiAppId, mAbhyasiInfoStruct.getAbhyasiAppId());
		values.put(KEY_isNow, mAbhyasiInfoStruct.getIsNow());
		values.put(noOfAbhyasi, mAbhyasiInfoStruct.getNoOfAbhyasi());
		// Inserting Row
		db.insert(TABLE_CONTACTS, null, values);
	}

	/**
	 * Getting all sittings of a specific sitting type, ordered by date
	 */
	public List<AbhyasiInfoStruct> getDataAccType(String type) {
		List<AbhyasiInfoStruct> listAbhyasiInfoStruct = new ArrayList<AbhyasiInfoStruct>();

		SQLiteDatabase db = this.getReadableDatabase();

		// A null projection returns every column, so each getColumnIndex lookup below finds its
		// key. KEY_DATE is TEXT, so rows sort by string comparison, and dates come out in time
		// order only if their stored text sorts that way.
		Cursor cursor = db.query(TABLE_CONTACTS, null, KEY_TYPE + "=?",
				new String[] { type }, null, null, KEY_DATE, null);
		// When no row has this type, the loop is skipped and an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				AbhyasiInfoStruct mAbhyasiInfoStruct = new AbhyasiInfoStruct();

				mAbhyasiInfoStruct.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				mAbhyasiInfoStruct.setSitting_type(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
				mAbhyasiInfoStruct.setSitting_time(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
				mAbhyasiInfoStruct.setSitting_date(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
				mAbhyasiInfoStruct.setAbhyasiAppId(cursor.getString(cursor.getColumnIndex(KEY_AbhyasiAppId)));
				mAbhyasiInfoStruct.setIsNow(cursor.getInt(cursor.getColumnIndex(KEY_isNow)));
				mAbhyasiInfoStruct.setNoOfAbhyasi(cursor.getString(cursor.getColumnIndex(noOfAbhyasi)));

				listAbhyasiInfoStruct.add(mAbhyasiInfoStruct);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return listAbhyasiInfoStruct;
	}

	public synchronized void deleteDB() {
		SQLiteDatabase database = this.getWritableDatabase();
		// A null where clause removes every row but keeps the table and its schema.
		database.delete(TABLE_CONTACTS, null, null);

	}

}
