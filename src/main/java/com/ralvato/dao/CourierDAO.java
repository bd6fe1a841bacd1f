/*
 * Stores contact rows in the couriers table of the shared PPSC.db3 database as Courier objects;
 * each row holds a name, address, phone, express company, level, default flag and key. Update,
 * delete and UpdateDefault address a row by usercode and key, and find picks a row by isdefault
 * within one key. The isExist overloads differ: one checks a phone within a key, the other checks
 * userkey across all keys. Reads close only their cursor, and writes close the database after
 * their statement.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.Courier;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 收寄件人操作类
 */

public class CourierDAO extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "couriers";

	public CourierDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	SQLiteDatabase db;

	/**
	 * 获取收寄件人信息
	 * 
	 * @param start
	 * @param count
	 * @return
	 */
	public List<Courier> GetScrollData(int start, int count) {
		// Pages across all keys with offset,count: start=10 and count=10 return rows 11 to 20 in
		// scan order.
		List<Courier> result = new ArrayList<Courier>();
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			cus = db.rawQuery("select * from " + TABLENAME + " limit ?,?",
					new String[] { String.valueOf(start), String.valueOf(count) });
			while (cus.moveToNext()) {
				// The constructor order is userkey, usercode, name, address, phone, expresscode,
				// expressname, level, isdefault, key. level and isdefault are read as ints.
				Courier item = new Courier(cus.getString(cus.getColumnIndex("userkey")),
						cus.getString(cus.getColumnIndex("usercode")), cus.getString(cus.getColumnIndex("name")),
						cus.getString(cus.getColumnIndex("address")), cus.getString(cus.getColumnIndex("phone")),
						cus.getString(cus.getColumnIndex("expresscode")),
						cus.getString(cus.getColumnIndex("expressname")), cus.getInt(cus.getColumnIndex("level")),
						cus.getInt(cus.getColumnIndex("isdefault")), cus.getString(cus.getColumnIndex("key")));
				result.add(item);
			}
			return result;
		} finally {
			cus.close();
		}
	}

	/**
	 * 获取收寄件人信息
	 * 
	 * @param key
	 * @return
	 */
	public List<Courier> GetAllData(String key) {
		List<Courier> result = new ArrayList<Courier>();
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			// Returns every courier under one key, in no fixed order, or an empty list when there
			// are none.
			cus = db.rawQuery("select * from " + TABLENAME + " where key=?", new String[] { key });
			while (cus.moveToNext()) {
				Courier item = new Courier(cus.getString(cus.getColumnIndex("userkey")),
						cus.getString(cus.getColumnIndex("usercode")), cus.getString(cus.getColumnIndex("name")),
						cus.getString(cus.getColumnIndex("address")), cus.getString(cus.getColumnIndex("phone")),
						cus.getString(cus.getColumnIndex("expresscode")),
						cus.getString(cus.getColumnIndex("expressname")), cus.getInt(cus.getColumnIndex("level")),
						cus.getInt(cus.getColumnIndex("isdefault")), cus.getString(cus.getColumnIndex("key")));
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
		// Counts rows with a non-NULL usercode rather than ID, across all keys. The aggregate
		// yields one row, so 0 is only a fallback.
		Cursor cus = db.rawQuery("select count(usercode) from " + TABLENAME, null);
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
	public void Add(Courier item) {
		try {
			db = this.getReadableDatabase();
			// Getter names differ from the columns: getmTelphoneNumber fills phone, getExpresecode
			// fills expresscode and getOrg_name fills expressname. Failures are printed and not
			// rethrown.
			db.execSQL("insert into " + TABLENAME
					+ " (userkey,usercode, name, address,phone, expresscode,  expressname, level,isdefault,key) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { item.getUserkey(), item.getUsercode(), item.getName(), item.getAddress(),
							item.getmTelphoneNumber(), item.getExpresecode(), item.getOrg_name(), item.getLevel(),
							item.getIsdefault(), item.getKey() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 更新单条数据
	 * 
	 * @param item
	 */
	public void Update(Courier item) {
		try {
			db = this.getReadableDatabase();
			// usercode and key identify the row and are bound last, as in delete, so the same
			// usercode under another key is left untouched. This update never changes usercode
			// itself.
			db.execSQL("update " + TABLENAME
					+ " set userkey=?, name=?,address=?,phone=?,expresscode=?,expressname=?,level=?,isdefault=?,key=? where usercode=? and key=?",
					new Object[] { item.getUserkey(), item.getName(), item.getAddress(), item.getmTelphoneNumber(),
							item.getExpresecode(), item.getOrg_name(), item.getLevel(), item.getIsdefault(),
							item.getKey(), item.getUsercode(), item.getKey() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 判断收寄件人是否存在
	 * 
	 * @param userkey
	 * @return
	 */
	public boolean isExist(String userkey) {
		db = this.getReadableDatabase();
		// Matches userkey across every key. String.valueOf turns a null userkey into the text
		// "null".
		Cursor cursor = db.rawQuery("select * from " + TABLENAME + " where userkey = ?",
				new String[] { String.valueOf(userkey) });
		if (cursor != null) {
			try {
				// Any match is enough for true. The finally block closes the cursor before either
				// return.
				if (cursor.getCount() > 0) {
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 判断收寄件人是否存在
	 * 
	 * @param cellphone
	 * @param key
	 * @return
	 */
	public boolean isExist(String cellphone, String key) {
		db = this.getReadableDatabase();
		// Unlike the one-argument overload, this one checks the phone column within a single key,
		// so the same number under another key gives false.
		Cursor cursor = db.rawQuery("select * from " + TABLENAME + " where phone = ? and key=?",
				new String[] { String.valueOf(cellphone), key });
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 删除收寄件人收据
	 * 
	 * @param usercode
	 * @param key
	 */
	public void delete(String usercode, String key) {
		try {
			db = this.getReadableDatabase();
			// Removes every row with this usercode in this key. No match changes nothing, and
			// failures are printed.
			String sql = " delete  from " + TABLENAME + " where usercode = ? and key=?";
			db.execSQL(sql, new Object[] { usercode, key });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 找到某一条数据
	 * 
	 * @param isdefault
	 * @param key
	 * @return
	 */
	public Courier find(int isdefault, String key) {
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			// isdefault is bound as its decimal text, so 1 becomes "1". The first matching row is
			// returned, or null if none matches.
			cus = db.rawQuery("select * from " + TABLENAME + " where isdefault=? and key=?",
					new String[] { String.valueOf(isdefault), key });
			while (cus.moveToNext()) {
				Courier item = new Courier(cus.getString(cus.getColumnIndex("userkey")),
						cus.getString(cus.getColumnIndex("usercode")), cus.getString(cus.getColumnIndex("name")),
						cus.getString(cus.getColumnIndex("address")), cus.getString(cus.getColumnIndex("phone")),
						cus.getString(cus.getColumnIndex("expresscode")),
						cus.getString(cus.getColumnIndex("expressname")), cus.getInt(cus.getColumnIndex("level")),
						cus.getInt(cus.getColumnIndex("isdefault")), cus.getString(cus.getColumnIndex("key")));
				return item;
			}
			return null;
		} finally {
			cus.close();
		}
	}

	/**
	 * 更新默认地址
	 * 
	 * @param isdefault
	 * @param usercode
	 * @param key
	 */
	public void UpdateDefault(String isdefault, String usercode, String key) {
		try {
			db = this.getReadableDatabase();
			// Only the row for this usercode and key changes. Other rows of the same key keep
			// their isdefault value, so clearing an earlier default takes a separate call.
			db.execSQL("update " + TABLENAME + " set isdefault=? where usercode=? and key=?",
					new Object[] { isdefault, usercode, key });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
