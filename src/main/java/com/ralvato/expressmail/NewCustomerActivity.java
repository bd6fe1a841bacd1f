/*
 * Collects a name, phone number and address. OK validates them and returns them as extras with a
 * result code equal to the caller's FromUIID extra, or -1 if that extra is absent. The contacts
 * button opens ContactsActivity with request 1, and the name and phone it returns are copied into
 * the fields.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvato.utils.InfoCheckUtils;
import com.umeng.analytics.MobclickAgent;

public class NewCustomerActivity extends Activity implements View.OnClickListener {
	private EditText mEtName = null;
	private EditText mEtPhone = null;
	private EditText mEtAddress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addnew);
		findViewById(R.id.btn_addnew_ok).setOnClickListener(this);
		findViewById(R.id.btn_addnew_cancel).setOnClickListener(this);
		findViewById(R.id.btn_addnew_readcontacts).setOnClickListener(this);
		
		mEtName = (EditText) findViewById(R.id.et_addnew_name);
		mEtPhone = (EditText) findViewById(R.id.et_addnew_phone);
		mEtAddress = (EditText) findViewById(R.id.et_addnew_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addnew_ok:
			// Accepts input only if InfoCheckUtils approves the phone number, the address has at
			// least 3 characters and the name has at least 1; otherwise a toast is shown and the
			// screen stays open.
			if(InfoCheckUtils.isCellphoneNoCorrect(mEtPhone.getText().toString())&&(mEtAddress.length()>=3) && (mEtName.length()>=1))
			{
				Intent intent = new Intent();
				intent.putExtra("Name", mEtName.getText().toString());
				intent.putExtra("PhoneNumber", mEtPhone.getText().toString());
				intent.putExtra("Address", mEtAddress.getText().toString());
				setResult(this.getIntent().getIntExtra("FromUIID", -1), intent); // 判定从哪里来设置回哪里
				this.finish();
				
			}else
			{
				Toast.makeText(getApplicationContext(), "信息错误,请完整填写!", Toast.LENGTH_SHORT).show();
				
			}
			
			
			break;
		case R.id.btn_addnew_cancel:
			this.finish();
			break;
		case R.id.btn_addnew_readcontacts:

			Intent intent = new Intent();
			intent.setClass(this, ContactsActivity.class);
			// ContactsActivity is expected to echo this button id back as its result code, which
			// is what the check below matches.
			intent.putExtra("FromUIID", v.getId());
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			// Only this result code fills the fields, and only name and phone; the address is left
			// as typed.
			case R.id.btn_addnew_readcontacts:
				mEtName.setText(data.getStringExtra("Name"));
				mEtPhone.setText(data.getStringExtra("PhoneNumber"));
				break;
			default:
				break;
			}
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
