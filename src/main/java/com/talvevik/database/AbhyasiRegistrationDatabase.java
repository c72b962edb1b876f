/*
 * Stores registration profiles in one SQLite table through Android's SQLiteOpenHelper. The helper
 * creates the table when the database is first created, and on a version change it drops the table
 * and recreates it, so existing rows are discarded. addAbhyasiRegistrationProfile copies each
 * getter of an AbhyasiRegistrationStruct into ContentValues keyed by the column constants and
 * inserts them as one row.
 */
package com.talvevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AbhyasiRegistrationDatabase extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the table together
	 * with all of its stored profiles.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "RegistrationAbhyasi";

	private static final String TABLE_CONTACTS = "RegistrationAbhyasiTable";
	private static AbhyasiRegistrationDatabase db = null;

	// Columns of TABLE_CONTACTS
	private static final String KEY_Name = "Name";
	/**
	 * Each column constant is used both in the CREATE TABLE text and as a ContentValues key in
	 * addAbhyasiRegistrationProfile, so renaming one changes both places.
	 */
	private static final String KEY_MobileNo = "MobileNo";
	private static final String KEY_Email = "Email";
	private static final String KEY_City = "City";
	private static final String KEY_State = "State";
	private static final String KEY_Country = "Country";
	private static final String KEY_Password = "Password";
	private static final String KEY_SimNo = "SimNo";
	private static final String KEY_IMEI = "IMEI";
	private static final String KEY_ImagePath = "ImagePath";
	private static final String KEY_UploadationStates = "UploadationStates";

	public AbhyasiRegistrationDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT except UploadationStates, which is INTEGER. No primary key or
		// unique constraint is declared, so inserting the same profile twice stores two rows.
		String CREATE_AbhyasiRegistration_TABLE = "CREATE TABLE "
				+ TABLE_CONTACTS + "(" + KEY_Name + "  TEXT," 
				   +"" + KEY_MobileNo + "  TEXT,"
				   +"" + KEY_Email + "  TEXT,"
				   +""+ KEY_City + "  TEXT,"
				   +"" + KEY_State + "  TEXT,"
				   +"" + KEY_Country + "  TEXT," 
				   +"" + KEY_Password+ "  TEXT," 
				   +"" + KEY_SimNo + "  TEXT,"
				   +"" + KEY_IMEI + "  TEXT," 
				   +"" + KEY_ImagePath + "  TEXT,"
				   +"" + KEY_UploadationStates + " "
				   + "INTEGER" + ")";
		db.execSQL(CREATE_AbhyasiRegistration_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

		// Create tables again
		onCreate(db);
	}

	public void addAbhyasiRegistrationProfile(
			AbhyasiRegistrationStruct mAbhyasiRegistrationStruct) {
		// getWritableDatabase opens the database file and first runs onCreate or onUpgrade when
		// the stored version requires it.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_Name, mAbhyasiRegistrationStruct.getName());
		values.put(KEY_MobileNo, mAbhyasiRegistrationStruct.getMobileNo());
		values.put(KEY_Email, mAbhyasiRegistrationStruct.getEmail());
		values.put(KEY_City, mAbhyasiRegistrationStruct.getCity());
		values.put(KEY_State, mAbhyasiRegistrationStruct.getState());
		values.put(KEY_Country, mAbhyasiRegistrationStruct.getCountry());
		values.put(KEY_Password, mAbhyasiRegistrationStruct.getPassword());
		values.put(KEY_SimNo, mAbhyasiRegistrationStruct.getSimNo());
		values.put(KEY_IMEI, mAbhyasiRegistrationStruct.getIMEI());
		values.put(KEY_ImagePath, mAbhyasiRegistrationStruct.getImagePath());
		// This last value fills the INTEGER column and the earlier ones fill TEXT columns. A
		// getter that returns null is stored as SQL NULL.
		values.put(KEY_UploadationStates, mAbhyasiRegistrationStruct.getUploadationStates());

		// Inserting Row
		db.insert(TABLE_CONTACTS, null, values);
	}
}
