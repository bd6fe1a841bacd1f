/*
 * Pages through and counts rows of the Province table in the shared PPSC.db3 database, building
 * each Province from its ProvinceID and Province columns.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvinceDAO extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "Province";
	SQLiteDatabase db;

	public ProvinceDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public List<Province> GetScrollData(int firstResult, int maxResult) {
		List<Province> collects = new ArrayList<Province>();

		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();

			// Offset then count: firstResult 10 and maxResult 10 return rows 11 to 20 in scan
			// order.
			String sql = "select * from Province limit ?,?";

			cursor = db.rawQuery(sql, new String[] {
					String.valueOf(firstResult), String.valueOf(maxResult) });
			while (cursor.moveToNext()) {
				collects.add(new Province(
						cursor.getInt(cursor.getColumnIndex("ProvinceID")),
						cursor.getString(cursor.getColumnIndex("Province"))));
			}
			return collects;
		} finally {
			cursor.close();
		}
	}

	public long GetCount() {
		db = this.getReadableDatabase();
		// Counts non-null ProvinceID values; with a count of 34 and pages of 10, GetScrollData
		// needs offsets 0, 10, 20 and 30.
		String sql = "select count(ProvinceID) from Province";
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return 0;
		} finally {
			cursor.close();
		}
	}

}
