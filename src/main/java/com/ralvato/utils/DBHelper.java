/*
 * SQLiteOpenHelper for the local database "ppsc", version 1. It creates a single table, order_db,
 * the first time the database is opened.
 */
package com.ralvato.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ppsc";
	private static final int DATABASE_VERSION = 1;

	// 暂存信息
	private static final String TABLE_ORDER = "order_db";

	public DBHelper(Context context) {
		// Passes null as the cursor factory, so the default cursors are used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// 创建订单暂存表
			String sql = "Create table " + TABLE_ORDER
					+ "(ID integer primary key autoincrement, "
					+ "name VARCHAR(20) ,remark VARCHAR(200),"
					+ "addprice integer,address VARCHAR(150),"
					+ "idatetime long," + "callid VARCHAR(30),updatetime long,"
					+ "gooddesc VARCHAR(150)," + "goodsname VARCHAR(50),"
					+ "lat double," + "orderno VARCHAR(15),"
					+ "orderstatus VARCHAR(10)," + "lng double,"
					+ "receiveuser VARCHAR(15)," + "sid VARCHAR(15),"
					+ "price double," + "specialrequire VARCHAR(100),"
					+ "usercode VARCHAR(15)," + "weight double)";
			// If this statement fails, the error is only logged and the database exists without
			// the table.
			db.execSQL(sql);

		} catch (Exception e) {
			Log.e("db", e.getMessage());
		}
	}

	/**
	 * Empty, so raising DATABASE_VERSION runs this and changes nothing; schema changes must be
	 * written here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
