/*
 * Reads and writes rows of the checkrecord table in the shared PPSC.db3 database, which
 * SQLiteAssetHelper copies from the app's assets when it is first opened. Each method opens a
 * handle with getReadableDatabase and stores it in the shared db field. The query methods map each
 * row to a CheckRecord by column name and close only their cursor, while the write methods close
 * the database after their single statement. Update, delete and find all address a row by recordno
 * together with key, so a record number has meaning only within one key.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.CheckRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 查询记录操作类
 */

public class CheckRecordDAO extends SQLiteAssetHelper {
	/**
	 * Every DAO in this package uses the same file name and version, so they all read and write
	 * one database.
	 */
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "checkrecord";

	public CheckRecordDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Each method assigns this field before using it, so no method depends on a handle left by an
	 * earlier call.
	 */
	SQLiteDatabase db;

	/**
	 * Returns one page of rows across all keys. LIMIT ?,? is SQLite's offset,count form, so
	 * start=20 and count=10 yield at most rows 21 to 30. With no ORDER BY, pages follow the
	 * table's scan order. An offset past the end gives an empty list.
	 */
	public List<CheckRecord> GetScrollData(int start, int count) {
		List<CheckRecord> result = new ArrayList<CheckRecord>();
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			cus = db.rawQuery("select * from " + TABLENAME + " limit ?,?",
					new String[] { String.valueOf(start), String.valueOf(count) });
			while (cus.moveToNext()) {
				// Columns are looked up by name, so the table must keep exactly these names.
				// Values go to the constructor in the order ID, expresscode, expressname,
				// recordno, bak, status, type, key.
				CheckRecord item = new CheckRecord(cus.getInt(cus.getColumnIndex("ID")),
						cus.getString(cus.getColumnIndex("expresscode")),
						cus.getString(cus.getColumnIndex("expressname")),
						cus.getString(cus.getColumnIndex("recordno")), cus.getString(cus.getColumnIndex("bak")),
						cus.getString(cus.getColumnIndex("status")), cus.getInt(cus.getColumnIndex("type")),
						cus.getString(cus.getColumnIndex("key")));
				result.add(item);
			}
			return result;
		} finally {
			cus.close();
		}
	}

	/**
	 * Returns every record whose key column equals the argument, in no fixed order, or an empty
	 * list when none match.
	 */
	public List<CheckRecord> GetAllData(String key) {
		List<CheckRecord> result = new ArrayList<CheckRecord>();
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			cus = db.rawQuery("select * from " + TABLENAME + " where key=?", new String[] { key });
			while (cus.moveToNext()) {
				CheckRecord item = new CheckRecord(cus.getInt(cus.getColumnIndex("ID")),
						cus.getString(cus.getColumnIndex("expresscode")),
						cus.getString(cus.getColumnIndex("expressname")),
						cus.getString(cus.getColumnIndex("recordno")), cus.getString(cus.getColumnIndex("bak")),
						cus.getString(cus.getColumnIndex("status")), cus.getInt(cus.getColumnIndex("type")),
						cus.getString(cus.getColumnIndex("key")));
				result.add(item);
			}
			return result;
		} finally {
			cus.close();
		}
	}

	/**
	 * 获取数据总条数
	 * 
	 * @return
	 */
	public long GetCount() {
		db = this.getReadableDatabase();
		// count(ID) skips rows whose ID is NULL. An aggregate without GROUP BY yields one row, so
		// the loop returns on its first pass and the trailing 0 is reached only when the cursor
		// has no row.
		Cursor cus = db.rawQuery("select count(ID) from " + TABLENAME, null);
		try {
			while (cus.moveToNext()) {
				return cus.getLong(0);
			}
			return 0;
		} finally {
			cus.close();
		}
	}

	/**
	 * 添加单条记录
	 * 
	 * @param item
	 */
	public void Add(CheckRecord item) {
		try {
			// getReadableDatabase normally returns a writable connection, which execSQL needs here
			// and in the other write methods. ID is not in the column list, so its value comes
			// from the table definition. An SQL error is printed and not rethrown, so the caller
			// cannot tell whether the row was added.
			db = this.getReadableDatabase();
			db.execSQL(
					"insert into " + TABLENAME
							+ " (expresscode,expressname, recordno, bak,status, type,  key) values(?,?,?,?,?,?,?)",
					new Object[] { item.getExpresscode(), item.getExpressname(), item.getRecordno(), item.getBak(),
							item.getStatus(), item.getType(), item.getKey() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 修改单条记录
	 * 
	 * @param item
	 */
	public void Update(CheckRecord item) {
		try {
			db = this.getReadableDatabase();
			// Rows are matched on recordno and key, as find and delete do, so the same number
			// under another key is left untouched. recordno itself is never rewritten.
			db.execSQL("update " + TABLENAME
					+ " set expresscode=?, expressname=?,bak=?,status=?,type=?,key=? where recordno=? and key=?",
					new Object[] { item.getExpresscode(), item.getExpressname(), item.getBak(), item.getStatus(),
							item.getType(), item.getKey(), item.getRecordno(), item.getKey() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 删除单条记录
	 * 
	 * @param key
	 * @param recordno
	 */
	public void delete(String key, String recordno) {
		try {
			db = this.getReadableDatabase();
			String sql = " delete  from " + TABLENAME + " where recordno = ? and key=?";
			// The method takes key first, but the values are bound in SQL order, recordno first.
			// Every row matching both values is removed, and no match leaves the table unchanged.
			db.execSQL(sql, new Object[] { recordno, key });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the first row matching both recordno and key, or null when there is none. If several
	 * rows match, which one comes first is not fixed.
	 */
	public CheckRecord find(String recordno, String key) {
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			cus = db.rawQuery("select * from " + TABLENAME + " where recordno=? and key=?",
					new String[] { recordno, key });
			while (cus.moveToNext()) {
				CheckRecord item = new CheckRecord(cus.getInt(cus.getColumnIndex("ID")),
						cus.getString(cus.getColumnIndex("expresscode")),
						cus.getString(cus.getColumnIndex("expressname")),
						cus.getString(cus.getColumnIndex("recordno")), cus.getString(cus.getColumnIndex("bak")),
						cus.getString(cus.getColumnIndex("status")), cus.getInt(cus.getColumnIndex("type")),
						cus.getString(cus.getColumnIndex("key")));
				return item;
			}
			return null;
		} finally {
			cus.close();
		}
	}
}
