/*
 * Stores call records in the order_his table of the same PPSC.db3 asset database that AddressDAO
 * uses. CallInfo's call id, JSON text, state and key map onto the orderno, remark, status and key
 * columns. Add and Update open the database, run one statement, print any failure and close it.
 * The query methods open it, walk a cursor into CallInfo objects and close only the cursor.
 * Records can be fetched by order number, by page, or by status and key, and they can be counted.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.CallInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要对表order_his进行相关操作
 */
public class CallDAO extends SQLiteAssetHelper {


    private static final String DATABASE_NAME = "PPSC.db3";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLENAME = "order_his";

    /**
     * Reassigned by each method to the database handle it opens.
     */
    SQLiteDatabase db;

    public CallDAO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Inserts one record. A failing insert is printed and swallowed, and the database is closed
     * either way.
     */
    public void Add(CallInfo entity) {
        try {
            db = this.getReadableDatabase();
            String sql = "insert into " + TABLENAME
                    + " (orderno, remark,status,key) values(?,?,?,?)";
            // callid goes into orderno and calljson into remark. Find and the list queries read
            // those columns back in the same order into the CallInfo constructor.
            db.execSQL(sql, new Object[]{entity.getCallid(),
                    entity.getCalljson(), entity.getState(), entity.getKey()});

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }

    }

    public void Delete() {
    }

    /**
     * @param entity
     */
    public void Update(CallInfo entity) {
        try {
            db = this.getReadableDatabase();
            // Overwrites all four data columns of the row whose ID equals getID(); no row changes
            // if that ID is absent.
            String sql = "update " + TABLENAME
                    + " set orderno=?,remark=?,status=?,key=? where ID = ?";
            db.execSQL(sql, new Object[]{entity.getCallid(),
                    entity.getCalljson(), entity.getState(), entity.getKey(),
                    entity.getID()});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * @param callid
     * @return CallInfo
     */
    public CallInfo Find(long callid) {

        db = this.getReadableDatabase();

        Cursor cursor = null;
        String sqlStr = "select * from " + TABLENAME + " where orderno = ?";
        // The long id is bound as its decimal string, for example 1024 becomes "1024", and matched
        // against orderno. Only the first matching row is returned, or null if none matches.
        cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(callid)});

        try {
            if (cursor.moveToNext()) {
                return new CallInfo(cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("orderno")),
                        cursor.getString(cursor.getColumnIndex("remark")),
                        cursor.getInt(cursor.getColumnIndex("status")),
                        cursor.getString(cursor.getColumnIndex("key")));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * @param start
     * @param count
     * @return List<CallInfo>
     */
    public List<CallInfo> GetScrollData(int start, int count) {

        List<CallInfo> collects = new ArrayList<CallInfo>();

        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // 以指针访问的方法
            String sqlStr = "select * from " + TABLENAME + " limit ?,?";

            cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(start),
                    String.valueOf(count)});

            while (cursor.moveToNext()) {
                // 存入数据
                CallInfo item = new CallInfo(cursor.getInt(cursor
                        .getColumnIndex("ID")), cursor.getString(cursor
                        .getColumnIndex("orderno")), cursor.getString(cursor
                        .getColumnIndex("remark")), cursor.getInt(cursor
                        .getColumnIndex("status")), cursor.getString(cursor
                        .getColumnIndex("key")));

                collects.add(item);
            }
            return collects;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return long
     */
    public long GetCount() {
        db = this.getReadableDatabase();
        // Counts every record regardless of status or key; the result is 0 when the table is
        // empty.
        String sqlStr = "select count(ID) from " + TABLENAME;
        Cursor cursor = db.rawQuery(sqlStr, null);

        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 根据status和key获取记录列表
     *
     * @return List<CallInfo>
     */
    public List<CallInfo> GetData(int status, String key) {

        List<CallInfo> collects = new ArrayList<CallInfo>();
        db = this.getReadableDatabase();
        // 以指针访问的方法
        String sql = "select * from " + TABLENAME + " where status = ? and key=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(status), key});

        try {
            while (cursor.moveToNext()) {
                // 存入数据
                CallInfo item = new CallInfo(cursor.getInt(cursor
                        .getColumnIndex("ID")), cursor.getString(cursor
                        .getColumnIndex("orderno")), cursor.getString(cursor
                        .getColumnIndex("remark")), cursor.getInt(cursor
                        .getColumnIndex("status")), cursor.getString(cursor
                        .getColumnIndex("key")));

                collects.add(item);
            }
            Log.e("call", "success");
        } catch (Exception ex) {


            // A failure while reading rows is logged and swallowed, so the caller gets the rows
            // read up to that point, possibly none.
            Log.e("call", ex.toString());

        } finally {
            cursor.close();
        }

        return collects;
    }

}
