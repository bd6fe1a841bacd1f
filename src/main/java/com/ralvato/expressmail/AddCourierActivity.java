/*
 * Collects a courier's phone, name and express company and returns them to the caller with result
 * code 20. The phone can be typed or filled from a contact picked in the system contacts app. The
 * company label is filled from ExpressListActivity. Both pickers report back through
 * onActivityResult, keyed by their request codes.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AddCourierActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvTitle = null;
	private EditText et_phone;
	private EditText et_name;
	private ImageButton btn_add;

	private ArrayAdapter<String> adapter;
	private ImageButton btnBack;
	private TextView tv_addCourier;
	private RelativeLayout rl_addCourier;
	private Button btn_fill_Courier,btn_addCourier; // 选择联系人按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_courier);

		setUpViews();
	}

	public void setUpViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("添加快递员");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_addCourier = (TextView) findViewById(R.id.tv_addCourier);

		rl_addCourier = (RelativeLayout) findViewById(R.id.rl_addCourier);
		
		rl_addCourier.setOnClickListener(this);

		btn_fill_Courier = (Button) findViewById(R.id.btn_fill_Courier);
		btn_fill_Courier.setOnClickListener(this);
		
		btn_addCourier = (Button) findViewById(R.id.btn_add);
		btn_addCourier.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:// 添加快递员
			Intent intent = new Intent();
			String phone = et_phone.getText().toString();
			String name = et_name.getText().toString();

			// Checks the phone first, then the name; the first empty field shows a toast, and the
			// break leaves the activity open.
			if (phone.isEmpty()) {

				Toast.makeText(AppContext.getInstance(), "快递员的手机号不能为空",
						Toast.LENGTH_LONG).show();
				break;
			}

			if (name.isEmpty()) {
				Toast.makeText(AppContext.getInstance(), "快递员的名字不能为空",
						Toast.LENGTH_LONG).show();
				break;
			}

			intent.putExtra("phone", phone);
			intent.putExtra("name", et_name.getText().toString());
			intent.putExtra("Organization", tv_addCourier.getText().toString());

			// Uses custom result code 20 rather than RESULT_OK, so the caller must match on 20;
			// "Organization" carries the company label text.
			setResult(20, intent);
			finish();
			break;
		case R.id.btn_fill_Courier:
			// 到联系人界面去选联系人,选中后再返回，填充到姓名电话消息里来。
			Intent intent1 = new Intent();
			/* 调用一个新的Activity */
			intent1.setAction(Intent.ACTION_PICK);
			/* 获取联系人Uri */
			intent1.setData(ContactsContract.Contacts.CONTENT_URI);
			/* 启动Activity */
			startActivityForResult(intent1, 0001);
			break;
		// Opens the company list with the current label and FromUIID "1"; request 16 returns
		// "Name", which replaces the label.
		case R.id.rl_addCourier:
			Intent intent2 = new Intent();
			intent2.putExtra("Express", tv_addCourier.getText().toString());
			intent2.setClass(this, ExpressListActivity.class);
			intent2.putExtra("FromUIID", "1");
			startActivityForResult(intent2, 16);
			break;
		case R.id.btn_back:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 0001 is an octal literal equal to 1, matching the request code used for the contact
		// picker; data is null when the picker is cancelled, so nothing changes.
		case 0001:
			if (data != null) {
				// 得到选中联系人的uri
				Uri uri = data.getData(); // query电话
				// 通过getContentResolver()获取一个内容提供者对象
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				// 根据cursor得到string，先插到有无电话号这个字段索引的位置。
				String phoneResult = "对应联系人没有存储手机号";
				// cursor开始必须先接到第一个。
				cursor.moveToFirst();
				// When has_phone_number is above 0, the phone table is queried by contact id; the
				// loop overwrites phoneResult, so the last number wins. With no number, the
				// placeholder text is written into the phone field.
				int phones = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
				if (phones > 0) {// 支持需要读取联系人权限
					String contactId = cursor
							.getString(cursor.getColumnIndex("_id"));
					Cursor phone_cur = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
									new String[] { contactId }, null);
					if (phone_cur.moveToFirst()) {
						while (!phone_cur.isAfterLast()) {
							// phone_cur得到相应的电话
							int index = phone_cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							phoneResult = phone_cur.getString(index);
							phone_cur.moveToNext();
						}
					}
					if (!phone_cur.isClosed()) {
						phone_cur.close();
					}
				}
				cursor.close();
				// 设置给那个控件
				et_phone.setText(phoneResult);
			}
			break;
		case 16:
			if (data != null) {
				String express = data.getStringExtra("Name");
				// 设置给那个控件
				tv_addCourier.setText(express);
			}
			break;
		}

	}

}
