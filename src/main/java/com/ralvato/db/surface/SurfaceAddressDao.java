/*
 * Stores and reads address records in the table built by DBOpenHelper, using the shared helper.
 * Each method opens the database, runs parameterized SQL and closes it again before returning, so
 * calls do not depend on each other's state. save decides between update and insert by first
 * looking for a row whose four text fields all match. The four-argument query returns a single
 * object or null, while query() returns every row, newest first.
 */
package com.ralvato.db.surface;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvato.model.SurfaceCity;

import java.util.ArrayList;
import java.util.List;

public class SurfaceAddressDao {
	public static final String TABLE_NAME = "address";
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_SHENG = "sheng";
	public static final String COLUMN_NAME_SHI = "shi";
	public static final String COLUMN_NAME_QU = "qu";
	public static final String COLUMN_NAME_DETAIL = "detail";

	private DBOpenHelper dbHelper;

	public SurfaceAddressDao(Context context) {
		dbHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * insert
	 * 
	 * @param city
	 */
	public void insert(SurfaceCity city) {

		// _id is left out of the column list so that AUTOINCREMENT assigns it.
		String sql = "insert into " + TABLE_NAME;
		sql += " ( " + COLUMN_NAME_SHENG + ", "
				+ COLUMN_NAME_SHI + ", " + COLUMN_NAME_QU
				+ ", " + COLUMN_NAME_DETAIL
				+ ") values (?, ?, ?, ?)";

		SQLiteDatabase sqlite = dbHelper.getWritableDatabase();

		// The four values bind to the placeholders in the same order as the column list above.
		sqlite.execSQL(sql, new String[] { city.getSheng(), city.getShi(), city.getQu(), city.getDetail()});
		// This closes the shared helper's database, and the next getWritableDatabase or
		// getReadableDatabase call reopens it.
		sqlite.close();
	}

	/**
	 * update
	 * 
	 * @param city
	 */
	public void update(SurfaceCity city) {
		SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
		String sql = "update " + TABLE_NAME + " set " + COLUMN_NAME_SHENG
				+ "=?, " + COLUMN_NAME_SHI + "=?,"+ COLUMN_NAME_QU + "=?, "
				+ COLUMN_NAME_DETAIL + "=? where " + COLUMN_NAME_ID + "=?";
		sqlite.execSQL(
				sql,
				new String[] { city.getSheng(), city.getShi(), city.getQu(), city.getDetail(),
						city.get_id() + ""});
		sqlite.close();
	}

	/**
	 * 保存
	 * 
	 * @param city
	 */
	public void save(SurfaceCity city) {
		// update(city) writes to the row whose _id equals the id carried on the city object passed
		// in, not the _id of the row that query found.
		SurfaceCity temp = query(city.getSheng(), city.getShi(),city.getQu(), city.getDetail());
		if (temp != null) {
			update(city);
			System.out.println("----------更新成功");
		} else {
			insert(city);
			System.out.println("----------插入成功");
		}
	}

	/**
	 * query by sheng&&shi&&qu&&detail
	 */
	public SurfaceCity query(String sheng, String shi, String qu, String detail) {
		SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
		SurfaceCity city = null;
		Cursor cursor = sqlite.rawQuery("select * from " + TABLE_NAME
				+ " where " + COLUMN_NAME_SHENG + "=? and " + COLUMN_NAME_SHI
				+ "=? and " + COLUMN_NAME_QU
                + "=? and " + COLUMN_NAME_DETAIL + "=?",
				new String[] {sheng, shi, qu, detail});
		// On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// null is returned. With several matches each pass replaces city, so the last matching row
		// is the one returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			city = new SurfaceCity();
			city.set_id(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
			city.setSheng(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHENG)));
			city.setShi(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHI)));
			city.setQu(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_QU)));
			city.setDetail(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL)));
			cursor.moveToNext();
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		sqlite.close();
		return city;
	}

	/**
	 * query all
	 */
	public List<SurfaceCity> query() {
		SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
		List<SurfaceCity> lists = new ArrayList<SurfaceCity>();
		// _id grows with each insert, so descending order lists the newest address first.
		Cursor cursor = sqlite.rawQuery("select * from " + TABLE_NAME
				+ " order by " + COLUMN_NAME_ID + " desc;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Unlike the four-argument query, _id is not read here, so these objects hold only the
			// four text fields.
			SurfaceCity city = new SurfaceCity();
			city.setSheng(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHENG)));
			city.setShi(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHI)));
			city.setQu(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_QU)));
			city.setDetail(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_DETAIL)));
			lists.add(city);
			cursor.moveToNext();
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		sqlite.close();
		return lists;
	}

}
