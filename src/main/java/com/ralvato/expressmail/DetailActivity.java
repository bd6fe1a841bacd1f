/*
 * Form for a parcel's receiver phone, weight, volume and description. initUI pre-fills the phone
 * from the "HistoryReciver" preference store, and the contact button opens the system contact
 * picker with request code 1, whose result replaces the phone field. OK returns the four values as
 * string extras, using as the result code the "FromUIID" value the caller passed in, or -1 if none
 * was passed.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.Customer;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Map;

public class DetailActivity extends Activity implements View.OnClickListener {

	private EditText mEtReciver = null;
	private EditText mEtPackageWeight = null;
	private EditText mEtPackageVolume = null;
	private EditText mEtPackageDescription = null;
	private TextView mTvTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initUI();
		mTvTitle.setText("填写详细快递信息");
	}

	private void initUI() {
		mEtReciver = (EditText) findViewById(R.id.et_reciver);
		mEtPackageWeight = (EditText) findViewById(R.id.et_pgweight);
		mEtPackageVolume = (EditText) findViewById(R.id.et_pgvolume);
		mEtPackageDescription = (EditText) findViewById(R.id.et_pg_type);
		// Fires on both gaining and losing focus, and each time moves the cursor to the end of the
		// text.
		mEtReciver.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mEtReciver.setSelection(mEtReciver.length());
			}
		});
		findViewById(R.id.btn_reciver).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.common_title).findViewById(
				R.id.tv_title);
		findViewById(R.id.common_title).findViewById(R.id.btn_back)
				.setOnClickListener(this);
		try {
			// The stored receivers are read with getAll on the same shared instance right after
			// open. Any exception, such as a value that is not a String, is printed and leaves the
			// field blank.
			MySharedPreferences.getInstance().open("HistoryReciver");
			Map<String, ?> allReciver = MySharedPreferences.getInstance()
					.getAll();
			if (!allReciver.isEmpty()) {
				Customer reciver = new Customer();
				Iterator iterator = allReciver.keySet().iterator();
				String key = "";
				// prefer the first key that looks like an 11-digit phone number
				while (iterator.hasNext()) {
					key = (String) iterator.next();
					if (key.length() == 11) {
						break;
					}
				}
				// If no key has 11 characters, the loop ends on the last key visited. For example,
				// with keys "ab" and "xyz" and no 11-character key, the last one iterated is used.
				String jsonXML = (String) allReciver.get(key);
				reciver.fromJsonXML(jsonXML);
				// The phone is copied only when the parsed telephone is non-empty.
				if (reciver.getTelphone().length() > 0) {
					mEtReciver.setText(reciver.getTelphone());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			Intent intent = new Intent();
			intent.putExtra("ReciverPhone", mEtReciver.getText().toString());
			intent.putExtra("PackageWeight", mEtPackageWeight.getText()
					.toString());
			intent.putExtra("PackageVolume", mEtPackageVolume.getText()
					.toString());
			intent.putExtra("PackageDescription", mEtPackageDescription
					.getText().toString());
			// The caller tells this result apart by the result code taken from its own "FromUIID"
			// extra, not by the request code.
			this.setResult(getIntent().getIntExtra("FromUIID", -1), intent);
			this.finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_reciver:
			Intent contactintent = new Intent();
			contactintent.setAction(Intent.ACTION_PICK);
			contactintent.setData(ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(contactintent, 1);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A null result, such as a cancelled picker, returns before super is called.
			if (data != null) {
				String results = "对应联系人没有存储手机号";
				Uri uri = data.getData();
				ContentResolver res = getContentResolver();
				Cursor cursor = res.query(uri, null, null, null, null);
				cursor.moveToFirst();
				int phoneColumn = cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
				// The picked contact's HAS_PHONE_NUMBER column is checked first. When it is 0,
				// results keeps the default message, and that message is written into the phone
				// field.
				int phoneNum = cursor.getInt(phoneColumn);
				if (phoneNum > 0) {
					int idColumn = cursor
							.getColumnIndex(ContactsContract.Contacts._ID);
					String contactId = cursor.getString(idColumn);
					// Looks up the contact's phone rows by CONTACT_ID.
					Cursor phones = res.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { contactId }, null);
					if (phones.moveToFirst()) {
						// the last listed number wins
						while (!phones.isAfterLast()) {
							int index = phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							results = phones.getString(index);
							phones.moveToNext();
						}
						if (!phones.isClosed()) {
							phones.close();
						}
					}
				}
				cursor.close();
				mEtReciver.setText(results);
			} else {
				return;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
