/*
 * Sets up the contacts screen: the 通讯录 title, a back button that just finishes, and a list whose
 * rows come from a ContactsAdapter built with this activity.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.ContactsAdapter;

/**
 * 通讯录：点击联系人由 ContactsAdapter 返回 Name / PhoneNumber（结果码为 FromUIID）
 */
public class ContactsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		((TextView) findViewById(R.id.tv_title)).setText("通讯录");
		// Back finishes without setting a result.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView) findViewById(R.id.list_contacts)).setAdapter(new ContactsAdapter(this));
	}
}
