/*
 * Looks up rows of the Admin table in the shared PPSC.db3 database for one ProvinceID and maps
 * each row to a City.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 城市行政区域数据操作类
 */

public class CityDAO extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "Admin";

	public CityDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	SQLiteDatabase db;

	/**
	 * 获取市下面的所有地区 
	 * 
	 * @param provicecode
	 * @param isdirectcity
	 * @return
	 */
	public List<City> GetData(String provicecode, boolean isdirectcity) {
		String sql;
		List<City> result = new ArrayList<City>();
		db = this.getReadableDatabase();
		// When isdirectcity is true, every row of the province is returned. Otherwise only rows
		// whose AdminCode ends in "00" are kept: for example, "320100" passes and "320102" does
		// not.
		if (isdirectcity)
			sql = "select * from " + TABLENAME + " where ProvinceID = ?";
		else
			sql = "select * from " + TABLENAME + " where ProvinceID = ?" + "  and AdminCode like '%00'";

		// String.valueOf on a null String returns the text "null", so a null provicecode is bound
		// as that text rather than as SQL NULL.
		Cursor cus = db.rawQuery(sql, new String[] { String.valueOf(provicecode) });
		try {
			while (cus.moveToNext()) {
				// The constructor receives AdminName, AdminCode, ProvinceID, Province, CityID and
				// CityName in that order, all read as strings.
				City item = new City(cus.getString(cus.getColumnIndex("AdminName")),
						cus.getString(cus.getColumnIndex("AdminCode")),
						cus.getString(cus.getColumnIndex("ProvinceID")), cus.getString(cus.getColumnIndex("Province")),
						cus.getString(cus.getColumnIndex("CityID")), cus.getString(cus.getColumnIndex("CityName")));
				result.add(item);
			}
			return result;
		} finally {
			cus.close();
		}
	}
}
