package com.talvevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper over the "contacts" table. The date, duration and call type columns are integers, and the
 * rest are text.
 */
public class CallSQLiteOpenHelper extends SQLiteOpenHelper {
	public static CallSQLiteOpenHelper mDatabaseHandler_Call = null;

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 4;

	// Database Name
	private static final String DATABASE_NAME = "contactsManager";

	// Contacts table name
	private static final String TABLE_CONTACTS = "contacts";

	// Columns of TABLE_CONTACTS
	private static final String KEY_ID = "_id";
	private static final String KEY_NAME = "_sName";
	private static final String KEY_PH_NO = "_sPhone_number";
	private static final String KEY_LAT = "_slat";
	private static final String KEY_LON = "_slon";
	private static final String KEY_DATE = "_dwdate";
	private static final String KEY_DUARTION = "_dwduration";
	private static final String KEY_CALLTYPE ="_iCallType" ;

	public CallSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Date, duration and call type are declared integer so the date range filter in
		// getContactFromDate compares numbers rather than text. Raising DATABASE_VERSION drops
		// this table and loses its rows.
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_PH_NO + " TEXT," + KEY_LAT + " TEXT," + KEY_LON
				+ " TEXT," + KEY_DATE + " integer," + KEY_DUARTION
				+ " integer," + KEY_CALLTYPE + " integer" + ")";
		db.execSQL(CREATE_CONTACTS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

		// Create tables again
		onCreate(db);
	}

	public void addContact(com.talvevik.database.ContactInfoStruct contact) {
	}

	// Rows are iterated but not mapped, so the returned list stays empty
	public List<com.talvevik.database.ContactInfoStruct> getContact(String name) {
		List<com.talvevik.database.ContactInfoStruct> contactList = new ArrayList<com.talvevik.database.ContactInfoStruct>();

		SQLiteDatabase db = this.getReadableDatabase();

		// The name is bound through "?", so only rows whose name equals it exactly are matched.
		Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
				KEY_NAME, KEY_PH_NO, KEY_LAT, KEY_LON, KEY_DATE, KEY_DUARTION,KEY_CALLTYPE }, KEY_NAME
				+ "=?", new String[] { name }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
			} while (cursor.moveToNext());
		}
		cursor.close();

		return contactList;
	}

	public List<com.talvevik.database.ContactInfoStruct> getAllContacts() {
		List<com.talvevik.database.ContactInfoStruct> contactList = new ArrayList<com.talvevik.database.ContactInfoStruct>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return contactList;
	}

	// Updating contacts by name
	public int updateContact(com.talvevik.database.ContactInfoStruct struct_Contact,String Where) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, struct_Contact.get_contact_Person_Name());
		values.put(KEY_PH_NO, struct_Contact.get_contact_Person_Phone_Number1());
		// Only the name and the first phone number are written. Rows are matched on their current
		// name equal to Where, and the return value is the number of rows changed, 0 when none
		// match.
		return db.update(TABLE_CONTACTS, values, KEY_NAME + "=?", new String[] { Where });
	}

	public void deleteContact(com.talvevik.database.ContactInfoStruct struct_Contact) {
	}

	/**
	 * The count comes from loading every row into a cursor, and it is 0 for an empty table.
	 */
	public int getContactsCount() {
		String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public List<com.talvevik.database.ContactInfoStruct> getContactFromDate(long Startdate,
			long Enddate) {
		List<com.talvevik.database.ContactInfoStruct> contactList = new ArrayList<com.talvevik.database.ContactInfoStruct>();

		SQLiteDatabase db = this.getReadableDatabase();

		// Both bounds are inclusive and compared numerically. For example, Startdate 100 and
		// Enddate 200 select rows with 100 <= date <= 200, and a start greater than the end
		// matches nothing.
		Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
				KEY_NAME, KEY_PH_NO, KEY_LAT, KEY_LON, KEY_DATE, KEY_DUARTION,KEY_CALLTYPE },
				 KEY_DATE + ">=" + Startdate + " AND " + KEY_DATE + "<=" + Enddate, null, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
			} while (cursor.moveToNext());

		}
		cursor.close();
		return contactList;

	}

	/**
	 * The first call creates the shared helper, and later calls return it whatever context they
	 * pass. The field is public, so it can also be replaced directly.
	 */
	public static CallSQLiteOpenHelper getInstance(Context ctx) {
		if (mDatabaseHandler_Call == null) {
			mDatabaseHandler_Call = new CallSQLiteOpenHelper(ctx);
		}
		return mDatabaseHandler_Call;
	}
}
