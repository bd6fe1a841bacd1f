/*
 * Stores and loads orders in the order_db table of the same PPSC.db3 database the other DAO
 * classes open. Add inserts a row and Update rewrites all twenty-one data columns of the row whose
 * ID matches; Find, GetScrollData and GetData read rows back into Order objects, and GetCount
 * counts them. The reads share one identical twenty-two-argument constructor call with ID sixth,
 * after goodsname, so any column change must be made in all three reads and in both write
 * statements. Writes close the shared database afterwards; reads close only their cursors.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderDAO extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "order_db";
	/**
	 * Reassigned at the start of every method; holds the connection fetched last.
	 */
	SQLiteDatabase db;

	public OrderDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void Add(Order order) {
		try {
			db = this.getReadableDatabase();

			// Twenty-one columns without ID, which the database assigns; the values below must
			// stay in exactly this column order, since placeholders bind by position.
			String sql = "insert into order_db (addprice, address, callid,"
					+ "gooddesc, goodsname,  idatetime, lat,"
					+ "lng,name,orderno,orderstatus,price,receiveuser,remark,sid,"
					+ "specialrequire,updatetime,usercode,weight,pickuper,pickuperphone) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(
					sql,
					new Object[] {
							order.getAddprice(),
							order.getAddress(),
							order.getCallid(),
							order.getGooddesc(),
							order.getGoodsname(),
							order.getIdatetime(),
							order.getLat(),
							order.getLng(),
							order.getName(),
							order.getOrderno(),
							order.getOrderstatus(),
							order.getPrice(),
							order.getReceiveuser(),
							order.getRemark(),
							order.getSid(),
							order.getSpecialrequire(),
							order.getUpdatetime(),
							order.getUsercode(),
							order.getWeight(),
							order.getPickuper(),
							order.getPickuperPhone()

					});

		} catch (Exception e) {
			// Any failure is printed and swallowed, so Add gives the caller no signal that nothing
			// was stored.
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	public void Update(Order order) {
		try {
			db = this.getReadableDatabase();
			// TABLENAME holds order_db, the name the other statements spell out. Every data column
			// is overwritten, so any field not set on order is written as whatever its getter
			// returns. The final placeholder belongs to the where clause and binds getID as the
			// twenty-second value.
			String sql = "update "
					+ TABLENAME
					+ " set addprice=?,address=?,"
					+ "callid=?,gooddesc=?,goodsname=?,idatetime=?,"
					+ "lat=?,lng=?,name=?,orderno=?, orderstatus=?,price=?,receiveuser=?,"
					+ "remark=?,sid=?,specialrequire=?,updatetime=?,"
					+ "usercode=?,weight=?,pickuper=?, pickuperphone=? where ID = ?";

			// An ID that matches no row changes nothing and raises no error.
			db.execSQL(
					sql,
					new Object[] {
							order.getAddprice(),
							order.getAddress(),
							order.getCallid(),
							order.getGooddesc(),
							order.getGoodsname(),
							order.getIdatetime(),
							order.getLat(),
							order.getLng(),
							order.getName(),
							order.getOrderno(),
							order.getOrderstatus(),
							order.getPrice(),
							order.getReceiveuser(),
							order.getRemark(),
							order.getSid(),
							order.getSpecialrequire(),
							order.getUpdatetime(),
							order.getUsercode(),
							order.getWeight(),
							order.getPickuper(),
							order.getPickuperPhone(),
							order.getID()
					});
		} catch (Exception e) {
			// Failures are printed and swallowed, as in Add.
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	public void Delete() {

	}

	public Order Find(int orderid) {
		db = this.getReadableDatabase();
		// Lookup by ID; returns the first matching row as an Order, or null when none matches.
		String sql = "select * from order_db where ID = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String
				.valueOf(orderid) });
		try {
			if (cursor.moveToNext()) {
				// Argument order here differs from the insert column list: ID comes between
				// goodsname and idatetime. addprice is read as int; lat, lng and price as double;
				// idatetime and updatetime as long; the rest as strings.
				return new Order(
						cursor.getInt(cursor.getColumnIndex("addprice")),
						cursor.getString(cursor.getColumnIndex("address")),
						cursor.getString(cursor.getColumnIndex("callid")),
						cursor.getString(cursor.getColumnIndex("gooddesc")),
						cursor.getString(cursor.getColumnIndex("goodsname")),
						cursor.getInt(cursor.getColumnIndex("ID")),
						cursor.getLong(cursor.getColumnIndex("idatetime")),
						cursor.getDouble(cursor.getColumnIndex("lat")),
						cursor.getDouble(cursor.getColumnIndex("lng")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("orderno")),
						cursor.getString(cursor.getColumnIndex("orderstatus")),
						cursor.getDouble(cursor.getColumnIndex("price")),
						cursor.getString(cursor.getColumnIndex("receiveuser")),
						cursor.getString(cursor.getColumnIndex("remark")),
						cursor.getString(cursor.getColumnIndex("sid")),
						cursor.getString(cursor.getColumnIndex("specialrequire")),
						cursor.getLong(cursor.getColumnIndex("updatetime")),
						cursor.getString(cursor.getColumnIndex("usercode")),
						cursor.getString(cursor.getColumnIndex("weight")),
						cursor.getString(cursor.getColumnIndex("pickuper")),
						cursor.getString(cursor.getColumnIndex("pickuperphone"))
				);
			}

			return null;
		} finally {
			cursor.close();
		}
	}

	public List<Order> GetScrollData(int firstResult, int maxResult) {
		List<Order> collects = new ArrayList<Order>();

		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();

			// "limit a,b" is offset then count: firstResult 0 and maxResult 15 return up to the
			// first 15 rows SQLite scans, with no order by fixing their order.
			String sql = "select * from order_db limit ?,?";

			cursor = db.rawQuery(sql, new String[] {
					String.valueOf(firstResult), String.valueOf(maxResult) });
			while (cursor.moveToNext()) {
				collects.add(new Order(
						cursor.getInt(cursor.getColumnIndex("addprice")),
						cursor.getString(cursor.getColumnIndex("address")),
						cursor.getString(cursor.getColumnIndex("callid")),
						cursor.getString(cursor.getColumnIndex("gooddesc")),
						cursor.getString(cursor.getColumnIndex("goodsname")),
						cursor.getInt(cursor.getColumnIndex("ID")),
						cursor.getLong(cursor.getColumnIndex("idatetime")),
						cursor.getDouble(cursor.getColumnIndex("lat")),
						cursor.getDouble(cursor.getColumnIndex("lng")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("orderno")),
						cursor.getString(cursor.getColumnIndex("orderstatus")),
						cursor.getDouble(cursor.getColumnIndex("price")),
						cursor.getString(cursor.getColumnIndex("receiveuser")),
						cursor.getString(cursor.getColumnIndex("remark")),
						cursor.getString(cursor.getColumnIndex("sid")),
						cursor.getString(cursor.getColumnIndex("specialrequire")),
						cursor.getLong(cursor.getColumnIndex("updatetime")),
						cursor.getString(cursor.getColumnIndex("usercode")),
						cursor.getString(cursor.getColumnIndex("weight")),
						cursor.getString(cursor.getColumnIndex("pickuper")),
						cursor.getString(cursor.getColumnIndex("pickuperphone"))
				));
			}
			return collects;
		} finally {
			cursor.close();
		}
	}

	public long GetCount() {
		db = this.getReadableDatabase();
		// count(ID) skips rows whose ID is null; the aggregate yields a single row, and the 0
		// below covers an empty cursor.
		String sql = "select count(ID) from order_db";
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

	public List<Order> GetData(String type) {
		List<Order> collects = new ArrayList<Order>();
		db = this.getReadableDatabase();
		// Exact match on orderstatus; all matching rows are returned, and none gives an empty
		// list.
		String sql = "select * from order_db where orderstatus = ?";
		// String.valueOf on a null type yields the text "null", so a null argument matches rows
		// whose status is that string, not rows where it is SQL NULL.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
		try {
			while (cursor.moveToNext()) {
				collects.add(new Order(
						cursor.getInt(cursor.getColumnIndex("addprice")),
						cursor.getString(cursor.getColumnIndex("address")),
						cursor.getString(cursor.getColumnIndex("callid")),
						cursor.getString(cursor.getColumnIndex("gooddesc")),
						cursor.getString(cursor.getColumnIndex("goodsname")),
						cursor.getInt(cursor.getColumnIndex("ID")),
						cursor.getLong(cursor.getColumnIndex("idatetime")),
						cursor.getDouble(cursor.getColumnIndex("lat")),
						cursor.getDouble(cursor.getColumnIndex("lng")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("orderno")),
						cursor.getString(cursor.getColumnIndex("orderstatus")),
						cursor.getDouble(cursor.getColumnIndex("price")),
						cursor.getString(cursor.getColumnIndex("receiveuser")),
						cursor.getString(cursor.getColumnIndex("remark")),
						cursor.getString(cursor.getColumnIndex("sid")),
						cursor.getString(cursor.getColumnIndex("specialrequire")),
						cursor.getLong(cursor.getColumnIndex("updatetime")),
						cursor.getString(cursor.getColumnIndex("usercode")),
						cursor.getString(cursor.getColumnIndex("weight")),
						cursor.getString(cursor.getColumnIndex("pickuper")),
						cursor.getString(cursor.getColumnIndex("pickuperphone"))
				));
			}
			return collects;
		} finally {
			cursor.close();
		}
	}
}
