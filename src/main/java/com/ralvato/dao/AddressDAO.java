/*
 * Reads and writes address rows in the expressaddress table of the PPSC.db3 database, which
 * SQLiteAssetHelper supplies from the app's assets. Each method opens the database itself and
 * stores it in the shared db field. The write methods and getSelectedDefault close it when done,
 * while the other queries close only their cursor. Rows are grouped by a key column and a type,
 * and lookups turn each matching row into an Address, some with the name column and some without.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址实体类主要对表expressaddress进行相关操作
 */
public class AddressDAO extends SQLiteAssetHelper {

    /**
     * CallDAO opens the same file name and version, so both helpers work on one asset database.
     */
    private static final String DATABASE_NAME = "PPSC.db3";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLENAME = "expressaddress";

    /**
     * Reassigned at the start of every method to the handle that call opens.
     */
    SQLiteDatabase db;

    public AddressDAO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 获取表expressaddress中指定key的数据
     *
     * @return List<Address>
     */
    public List<Address> GetScrollData(String key) {

        // Collects every row whose key matches, in the order SQLite returns them; this lookup
        // builds Address without the name column.
        List<Address> collects = new ArrayList<Address>();

        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // 以指针访问的方法
            String sqlStr = "select * from " + TABLENAME + " where key=?";
            // The key is bound as an argument, so any string, including one containing quotes, is
            // matched literally.
            cursor = db.rawQuery(sqlStr, new String[]{key});

            while (cursor.moveToNext()) {
                // 存入数据
                Address addr = new Address(cursor.getInt(cursor
                        .getColumnIndex("ID")), cursor.getInt(cursor
                        .getColumnIndex("isdefault")), cursor.getInt(cursor
                        .getColumnIndex("type")), cursor.getInt(cursor
                        .getColumnIndex("issync")), cursor.getString(cursor
                        .getColumnIndex("area")), cursor.getString(cursor
                        .getColumnIndex("address")), cursor.getLong(cursor
                        .getColumnIndex("date")), cursor.getString(cursor
                        .getColumnIndex("bak")), cursor.getString(cursor
                        .getColumnIndex("key")));

                collects.add(addr);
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
        // Counts every address row regardless of key or type; an empty table gives 0.
        db = this.getReadableDatabase();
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
     * @param entity
     */
    public void Add(Address entity) {
        try {
            db = this.getReadableDatabase();
            // name is written here, but Update does not touch it, so a row's name is set only when
            // the row is inserted.
            String sql = "insert into " + TABLENAME
                    + " (isdefault,type,issync,area,address,date,bak,key,name)"
                    + " values(?,?,?,?,?,?,?,?,?)";
            // Any failure is printed and swallowed, so the caller gets no signal whether the row
            // was stored; the database is closed either way.
            db.execSQL(
                    sql,
                    new Object[]{entity.getIsdefault(), entity.getType(),
                            entity.getIssync(), entity.getArea(),
                            entity.getAddress(), entity.getDate(),
                            entity.getBak(), entity.getKey(), entity.getName()});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * @param entity
     */
    public void Update(Address entity) {
        try {
            db = this.getReadableDatabase();
            // Overwrites every listed column except name from the entity, on the row chosen by
            // getID().
            String sql = "update "
                    + TABLENAME
                    + " set isdefault=?,type=?,issync=?,area=?,address=?,date=?,bak=?,key=?"
                    + " where ID = ?";
            db.execSQL(
                    sql,
                    new Object[]{entity.getIsdefault(), entity.getType(),
                            entity.getIssync(), entity.getArea(),
                            entity.getAddress(), entity.getDate(),
                            entity.getBak(), entity.getKey(),
                            entity.getID()
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 根据type和key获取记录列表
     *
     * @param type
     * @return List<Address>
     */
    public List<Address> getData(int type, String key) {

        List<Address> collects = new ArrayList<Address>();

        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();
            // type is bound as its decimal string, for example 2 becomes "2", together with the
            // key.
            String sql = "select * from expressaddress where type = ? and key=?";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(type), key});
            while (cursor.moveToNext()) {// 判断游标下是否有数据，有:true，无:false
                Address entity = new Address(cursor.getInt(cursor
                        .getColumnIndex("ID")), cursor.getInt(cursor
                        .getColumnIndex("isdefault")), cursor.getInt(cursor
                        .getColumnIndex("type")), cursor.getInt(cursor
                        .getColumnIndex("issync")), cursor.getString(cursor
                        .getColumnIndex("area")), cursor.getString(cursor
                        .getColumnIndex("address")), cursor.getLong(cursor
                        .getColumnIndex("date")), cursor.getString(cursor
                        .getColumnIndex("bak")), cursor.getString(cursor
                        .getColumnIndex("key")), cursor.getString(cursor
                        .getColumnIndex("name")));

                // Inserting at index 0 reverses the query order: rows returned as A, B, C end up
                // in the list as C, B, A.
                collects.add(0, entity);
            }
        } finally {
            cursor.close();
        }
        return collects;
    }

    /**
     * @param ID
     */
    public void delete(int ID) {
        try {
            db = this.getReadableDatabase();
            // ID is an int, so concatenation yields a plain numeric literal. An ID that matches no
            // row deletes nothing.
            String sql = " delete  from " + TABLENAME + " where ID = " + ID;
            db.execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 根据type获取最新记录
     *
     * @param type
     * @return Address
     */
    public Address getNewlyData(int type, String key) {

        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();
            // First finds the largest date among rows with this type and key, then loads a row
            // carrying that date.
            String sql = "select max(date) from " + TABLENAME
                    + " where type = ? and key= ? ";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(type), key});
            long date = -1;
            if (cursor.moveToNext()) {// 判断游标下是否有数据，有:true，无:false
                date = cursor.getLong(0);
            }
            if (date == -1) {
                return null;
            }
            // This second lookup filters on the date value alone and returns the first matching
            // row, built without name.
            String sql1 = "select * from " + TABLENAME + " where date = "
                    + date;
            cursor = db.rawQuery(sql1, null);
            if (cursor.moveToNext()) {
                return new Address(cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getInt(cursor.getColumnIndex("isdefault")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getInt(cursor.getColumnIndex("issync")),
                        cursor.getString(cursor.getColumnIndex("area")),
                        cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getLong(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("bak")),
                        cursor.getString(cursor.getColumnIndex("key")));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 根据type、key和isdefault获取记录
     */
    public Address getSelectedDefault(int type, String key, String isdefault) {
        try {
            db = this.getReadableDatabase();
            String sql = "select * from " + TABLENAME
                    + " where type = ? and key=? and isdefault=?";

            // isdefault is bound exactly as the given string, for example "1", next to the type
            // and key.
            Cursor cursor = db
                    .rawQuery(sql, new String[]{String.valueOf(type), key,
                            isdefault});
            // Only the first match is returned. The result is null when no row matches, and also
            // when the query throws, because the catch falls through to the final return.
            if (cursor.moveToNext()) {
                return new Address(cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getInt(cursor.getColumnIndex("isdefault")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getInt(cursor.getColumnIndex("issync")),
                        cursor.getString(cursor.getColumnIndex("area")),
                        cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getLong(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("bak")),
                        cursor.getString(cursor.getColumnIndex("key")),
                        cursor.getString(cursor.getColumnIndex("name")));
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * @param id
     */
    public void UpdateDefault(int id, String isdefault) {
        try {
            db = this.getReadableDatabase();
            // Changes only the isdefault value of the row with this ID. Other rows keep their
            // flag, so marking one address as default here does not clear another.
            String sql = "update " + TABLENAME
                    + " set isdefault=? where ID = ?";
            db.execSQL(sql, new Object[]{isdefault, id});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }

    }
}
