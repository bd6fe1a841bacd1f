/*
 * Maintains the expresscompany table of the shared PPSC.db3 database as ExpressCompany objects:
 * paged reads, lookup by code, a row count, insert, update by ID and clearing all rows. Reads
 * close only their cursor, and writes close the database after their statement. Every method sets
 * the shared db field to the handle it has just opened.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.ExpressCompany;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 物流公司操作类
 */

public class ExpressDAO extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "expresscompany";

	public ExpressDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	SQLiteDatabase db;

	/**
	 * 分页获取物流公司信息
	 * 
	 * @param start
	 * @param count
	 * @return
	 */
	public List<ExpressCompany> GetScrollData(int start, int count) {
		List<ExpressCompany> result = new ArrayList<ExpressCompany>();
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			// start is the offset and count the page size, so start=0 and count=20 give the first
			// twenty companies in scan order.
			cus = db.rawQuery("select * from " + TABLENAME + " limit ?,?",
					new String[] { String.valueOf(start), String.valueOf(count) });
			while (cus.moveToNext()) {
				// The constructor order is ID, name, code, url, phone, type, logo, iscanuse. ID,
				// type and iscanuse are read as ints.
				ExpressCompany item = new ExpressCompany(cus.getInt(cus.getColumnIndex("ID")),
						cus.getString(cus.getColumnIndex("name")), cus.getString(cus.getColumnIndex("code")),
						cus.getString(cus.getColumnIndex("url")), cus.getString(cus.getColumnIndex("phone")),
						cus.getInt(cus.getColumnIndex("type")), cus.getString(cus.getColumnIndex("logo")),
						cus.getInt(cus.getColumnIndex("iscanuse")));
				result.add(item);
			}
			return result;
		} finally {
			cus.close();
		}
	}

	/**
	 * 通过物流编码查找物流信息
	 * 
	 * @param code
	 * @return
	 */
	public ExpressCompany Find(String code) {
		db = this.getReadableDatabase();
		// Returns the first row whose code matches, or null when none does. If a code repeats,
		// which row comes first is not fixed.
		Cursor cus = db.rawQuery("select * from " + TABLENAME + " where code = ?", new String[] { code });
		try {
			while (cus.moveToNext()) {
				ExpressCompany item = new ExpressCompany(cus.getInt(cus.getColumnIndex("ID")),
						cus.getString(cus.getColumnIndex("name")), cus.getString(cus.getColumnIndex("code")),
						cus.getString(cus.getColumnIndex("url")), cus.getString(cus.getColumnIndex("phone")),
						cus.getInt(cus.getColumnIndex("type")), cus.getString(cus.getColumnIndex("logo")),
						cus.getInt(cus.getColumnIndex("iscanuse")));
				return item;
			}
			return null;
		} finally {
			cus.close();
		}
	}

	/**
	 * 获取物流数据总条数
	 * 
	 * @return
	 */
	public long GetCount() {
		db = this.getReadableDatabase();
		// count(ID) excludes NULL IDs. The aggregate yields one row, so the trailing 0 is only a
		// fallback.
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
	 * 添加单条数据
	 * 
	 * @param item
	 */
	public void Add(ExpressCompany item) {
		try {
			db = this.getReadableDatabase();
			// ID is omitted, so the table supplies it. getmCode, getiType, getmUrl, getTelphone
			// and getIsCanuse feed code, type, url, phone and iscanuse. Failures are printed and
			// not rethrown.
			db.execSQL(
					"insert into " + TABLENAME + " (code, type, url,name, phone,  logo, iscanuse) values(?,?,?,?,?,?,?)",
					new Object[] { item.getmCode(), item.getiType(), item.getmUrl(), item.getName(),
							item.getTelphone(), item.getLogo(), item.getIsCanuse() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 修改单条数据
	 * 
	 * @param item
	 */
	public void Update(ExpressCompany item) {
		try {
			db = this.getReadableDatabase();

			// All seven data columns, code included, are overwritten for the row whose ID equals
			// getID(). An ID with no matching row changes nothing.
			db.execSQL("update " + TABLENAME
					+ " set code=?,type=?,url=?,name=?,phone=?,logo=?,iscanuse=? where ID = ?",
					new Object[] { item.getmCode(), item.getiType(), item.getmUrl(), item.getName(),
							item.getTelphone(), item.getLogo(), item.getIsCanuse(), item.getID() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 清空物流公司数据
	 */
	public void deleteAll() {
		try {
			db = this.getReadableDatabase();
			// With no WHERE clause every company row is removed, but the table stays, so later Add
			// calls can refill it.
			String sql = "delete from " + TABLENAME;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
