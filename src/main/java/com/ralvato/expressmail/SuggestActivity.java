/*
 * Feedback screen: OK passes the typed text to a new FeedBackService and finishes right away,
 * without waiting for the submission.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvato.service.FeedBackService;

/**
 * 意见反馈：FeedBackService 在后台提交，结果由它自己提示
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
		etContent = (EditText) findViewById(R.id.suggestcontent);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The text is not checked: whatever is typed, even nothing, goes to execute.
			new FeedBackService().execute(etContent.getText().toString());
			// The activity keeps no reference to the task and closes as soon as it has been
			// started.
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
