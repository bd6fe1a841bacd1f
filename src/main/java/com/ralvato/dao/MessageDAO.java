/*
 * Reads and writes rows of the message table in the PPSC.db3 SQLite database, which
 * SQLiteAssetHelper opens from the app's packaged assets. GetScrollData pages through rows and
 * Find looks one up by usercode; both map each row into a Message with the same sixteen-column
 * read in the same order. Add inserts one Message. Each method fetches the database into the
 * shared db field itself, so no setup call is needed; Add closes the database afterwards, while
 * the reads close only their cursors.
 */
package com.ralvato.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralvato.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDAO extends SQLiteAssetHelper{

	/**
	 * Same file name and version as OrderDAO and ProvinceDAO, so all three open one database.
	 */
	private static final String DATABASE_NAME = "PPSC.db3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLENAME = "message";
	/**
	 * Every method reassigns this before use, so it holds whichever connection was fetched last.
	 */
	SQLiteDatabase db;

	public MessageDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public List<Message> GetScrollData(int firstResult, int maxResult) {
		List<Message> collects = new ArrayList<Message>();

		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();

			// SQLite reads "limit a,b" as offset a then count b: firstResult 20 and maxResult 10
			// skip 20 rows and return at most 10, in the order SQLite scans them since there is no
			// order by.
			String sql = "select * from message limit ?,?";

			cursor = db.rawQuery(sql, new String[] {String.valueOf(firstResult),String.valueOf(maxResult) });
			while (cursor.moveToNext()) {
				// getColumnIndex gives -1 for a name absent from the result and the getter then
				// fails, so these names must match the table; their order must match the Message
				// constructor.
				collects.add(new Message(
						cursor.getInt(cursor.getColumnIndex("ID")),
						cursor.getString(cursor.getColumnIndex("usercode")),
						cursor.getString(cursor.getColumnIndex("userkey")),
						
						cursor.getString(cursor.getColumnIndex("username")),
						cursor.getInt(cursor.getColumnIndex("usertype")),
						cursor.getInt(cursor.getColumnIndex("userlevel")),
						cursor.getString(cursor.getColumnIndex("userhead")),
						cursor.getString(cursor.getColumnIndex("phone")),
						
						
						cursor.getString(cursor.getColumnIndex("msgcontent")),
						cursor.getLong(cursor.getColumnIndex("msgdatetime")),
						cursor.getInt(cursor.getColumnIndex("msgtype")),
						cursor.getInt(cursor.getColumnIndex("chattype")),
						cursor.getInt(cursor.getColumnIndex("eventtype")),
						
						
						cursor.getString(cursor.getColumnIndex("eventcontent")),
						cursor.getString(cursor.getColumnIndex("eventremark")),
						cursor.getString(cursor.getColumnIndex("remark"))
						
						));
			}
			return collects;
		} finally {
			cursor.close();
		}
	}

	public Message Find(String id) {

		db = this.getReadableDatabase();

		// Only the first row with this usercode is returned; a missing usercode gives null.
		String sql = "select * from message where usercode = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		try {
			if (cursor.moveToNext()) {
				return new Message(
						cursor.getInt(cursor.getColumnIndex("ID")),
						cursor.getString(cursor.getColumnIndex("usercode")),
						cursor.getString(cursor.getColumnIndex("userkey")),
						
						cursor.getString(cursor.getColumnIndex("username")),
						cursor.getInt(cursor.getColumnIndex("usertype")),
						cursor.getInt(cursor.getColumnIndex("userlevel")),
						cursor.getString(cursor.getColumnIndex("userhead")),
						cursor.getString(cursor.getColumnIndex("phone")),
						
						
						cursor.getString(cursor.getColumnIndex("msgcontent")),
						cursor.getLong(cursor.getColumnIndex("msgdatetime")),
						cursor.getInt(cursor.getColumnIndex("msgtype")),
						cursor.getInt(cursor.getColumnIndex("chattype")),
						cursor.getInt(cursor.getColumnIndex("eventtype")),
						
						
						cursor.getString(cursor.getColumnIndex("eventcontent")),
						cursor.getString(cursor.getColumnIndex("eventremark")),
						cursor.getString(cursor.getColumnIndex("remark"))
						
						);
			}

			return null;
		} finally {
			cursor.close();
		}
	}
	
	public void Add(Message entity) {
		try {
			db = this.getReadableDatabase();
			// ID is left out, so the database supplies it; the fifteen placeholders bind in order
			// to the fifteen values below, and the eventtype column takes getEvttype.
			String sql = "insert into message (usercode, userkey, username"
					+ ",usertype, userlevel"
					+ ",userhead, phone"
					+ ",msgcontent,msgdatetime,msgtype,chattype"
					+ ",eventtype,eventcontent,eventremark"
					+ ",remark) values"
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(
					sql,
					new Object[] {entity.getUsercode(),entity.getUserkey(),entity.getUsername(),
							entity.getUsertype(),
									entity.getUserlevel(),entity.getUserhead(),entity.getPhone(),
											entity.getMsgcontent(), entity.getMsgdatetime(),
												entity.getMsgtype(), entity.getChattype(), 
												entity.getEvttype(), entity.getEventcontent(), 
												entity.getEventremark(), entity.getRemark()
											});

		} catch (Exception e) {
			// A failed insert is only printed; Add returns normally and the caller cannot tell.
			e.printStackTrace();
		} finally {
			db.close();
		}

	}


}
