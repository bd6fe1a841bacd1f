/*
 * Static screen that shows the activity_register_notice layout under the title 注册须知.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 注册须知
 */
public class RegisterNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_notice);
		((TextView) findViewById(R.id.tv_title)).setText("注册须知");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only finishes; no result is set.
				finish();
			}
		});
	}
}
