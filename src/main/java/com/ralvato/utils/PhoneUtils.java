/*
 * Reads the device's phone entries through the contacts provider into simple Contacts holders, one
 * per phone row, opening a contact's photo stream only when the row has a photo id.
 */
package com.ralvato.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

/*****************************************************************
 * 功能描述：读取手机通讯录
 *****************************************************************/
public class PhoneUtils {

	public static class Contacts {
		public String Name;
		public String PhoneNumber;
		public Bitmap Photo;
	}

	/**
	 * 每个电话号码一项；联系人没有头像时 Photo 为 null
	 */
	public static ArrayList<Contacts> getPhoneContacts(Context context) {
		ArrayList<Contacts> result = new ArrayList<Contacts>();
		ContentResolver resolver = context.getContentResolver();
		// This column order fixes the indexes read below: 0 name, 1 number, 2 contact id, 3 photo
		// id.
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.PHOTO_ID }, null, null, null);
		// A provider that returns no cursor yields an empty list.
		if (cursor == null) {
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				Contacts c = new Contacts();
				c.Name = cursor.getString(0);
				c.PhoneNumber = cursor.getString(1);
				// A photo id of 0 means no photo, so Photo stays null; a contact with two numbers
				// appears twice, once per row.
				if (cursor.getLong(3) > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2));
					InputStream in = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					c.Photo = BitmapFactory.decodeStream(in);
				}
				result.add(c);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
