/*
 * Creates and owns the "surface" SQLite database, version 1, whose single table holds address rows
 * with an auto-increment id and four text columns named by SurfaceAddressDao. getInstance hands
 * out one shared helper, and onCreate runs the table statement the first time the database file is
 * created.
 */
package com.ralvato.db.surface;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String ADDRESS_TABLE_CREATE = "CREATE TABLE "
			+ SurfaceAddressDao.TABLE_NAME + " ("
			+ SurfaceAddressDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SurfaceAddressDao.COLUMN_NAME_SHENG + " TEXT, "
			+ SurfaceAddressDao.COLUMN_NAME_SHI + " TEXT, "
			+ SurfaceAddressDao.COLUMN_NAME_QU + " TEXT, "
			+ SurfaceAddressDao.COLUMN_NAME_DETAIL + " TEXT);";

	private static final String DATABASE_NAME = "surface";

	private static final int DATABASE_VERSION = 1;

	private static DBOpenHelper instance;

	public static DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is stored rather than the caller's, so the long-lived shared
			// helper does not keep an activity alive.
			instance = new DBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ADDRESS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
