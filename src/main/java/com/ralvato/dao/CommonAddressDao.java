/*
 * Keeps the rows of the expressaddress table in the shared PPSC.db3 database and maps them to
 * CommonAddress objects. Update and delete address a row by its ID, while find selects by the
 * isdefault flag. The write methods close the database after their statement, and the read methods
 * close only their cursor. Every method sets the shared db field to the handle it has just opened.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.CommonAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 常用地址操作类
 */

public class CommonAddressDao extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "expressaddress";

	public CommonAddressDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	SQLiteDatabase db;

	/**
	 * 添加单条记录
	 * 
	 * @param item
	 */
	public void Add(CommonAddress item) {
		try {
			db = this.getReadableDatabase();
			// The nine columns are inserted without ID, so the table supplies it. A failing insert
			// is printed and not rethrown.
			db.execSQL("insert into " + TABLENAME
					+ " (bak, issync,area,  address, date,type,isdefault,name,phonenumber) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { item.getBak(), item.getIssync(), item.getArea(), item.getAddress(), item.getDate(),
							item.getType(), item.getIsdefault(), item.getName(), item.getPhonenumber() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 删除单条记录 by id
	 * 
	 * @param id
	 */
	public void delete(String id) {
		try {
			db = this.getReadableDatabase();
			// Removes only the rows whose ID equals the argument. An ID with no matching row
			// leaves the table unchanged.
			String sql = " delete  from " + TABLENAME + " where ID = ?";
			db.execSQL(sql, new Object[] { id });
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
	public void Update(CommonAddress item) {
		try {
			db = this.getReadableDatabase();
			// Every column except ID is overwritten from the item, so any field left unset on the
			// item replaces the stored value. The row is chosen by item.getId().
			db.execSQL("update " + TABLENAME
					+ " set bak=?, issync=?,area=?,address=?,date=?,type=?,isdefault=?,name=?,phonenumber=? where ID=?",
					new Object[] { item.getBak(), item.getIssync(), item.getArea(), item.getAddress(), item.getDate(),
							item.getType(), item.getIsdefault(), item.getName(), item.getPhonenumber(), item.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 找到某一条数据
	 * 
	 * @param idefault
	 * @return
	 */
	public CommonAddress find(int idefault) {
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			// Returns the first row whose isdefault equals the argument (for example, find(1)), or
			// null if there is none. If several rows share the value, which one comes first is not
			// fixed.
			cus = db.rawQuery("select * from " + TABLENAME + " where isdefault=?",
					new String[] { String.valueOf(idefault) });
			while (cus.moveToNext()) {
				// The constructor order is bak, issync, ID, area, address, date, type, isdefault,
				// name, phonenumber. date is read with getLong, and the flags and ID with getInt.
				CommonAddress item = new CommonAddress(cus.getString(cus.getColumnIndex("bak")),
						cus.getInt(cus.getColumnIndex("issync")), cus.getInt(cus.getColumnIndex("ID")),
						cus.getString(cus.getColumnIndex("area")), cus.getString(cus.getColumnIndex("address")),
						cus.getLong(cus.getColumnIndex("date")), cus.getInt(cus.getColumnIndex("type")),
						cus.getInt(cus.getColumnIndex("isdefault")), cus.getString(cus.getColumnIndex("name")),
						cus.getString(cus.getColumnIndex("phonenumber")));
				return item;
			}
			return null;
		} finally {
			cus.close();
		}
	}

	/**
	 * 分页获取常用地址数据
	 * 
	 * @param start
	 * @param count
	 * @return
	 */
	public List<CommonAddress> GetScrollData(int start, int count) {
		List<CommonAddress> result = new ArrayList<CommonAddress>();
		Cursor cus = null;
		try {
			db = this.getReadableDatabase();
			// Offset,count paging: start=0 and count=5 return the first five rows in scan order,
			// or fewer if the table is shorter.
			cus = db.rawQuery("select * from " + TABLENAME + " limit ?,?",
					new String[] { String.valueOf(start), String.valueOf(count) });
			while (cus.moveToNext()) {
				CommonAddress item = new CommonAddress(cus.getString(cus.getColumnIndex("bak")),
						cus.getInt(cus.getColumnIndex("issync")), cus.getInt(cus.getColumnIndex("ID")),
						cus.getString(cus.getColumnIndex("area")), cus.getString(cus.getColumnIndex("address")),
						cus.getLong(cus.getColumnIndex("date")), cus.getInt(cus.getColumnIndex("type")),
						cus.getInt(cus.getColumnIndex("isdefault")), cus.getString(cus.getColumnIndex("name")),
						cus.getString(cus.getColumnIndex("phonenumber")));
				result.add(item);
			}
			return result;
		} finally {
			cus.close();
		}
	}

	/**
	 * 获取常用地址总数
	 * 
	 * @return
	 */
	public long GetCount() {
		db = this.getReadableDatabase();
		// count(ID) leaves out NULL IDs. The single aggregate row means the loop returns at once,
		// and 0 is only a fallback.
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
}
