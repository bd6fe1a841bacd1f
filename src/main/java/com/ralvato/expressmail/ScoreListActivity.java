/*
 * Shows the user's score as one list row. onCreate starts GetScoreService. When the reply's result
 * is 1, the data field is parsed and a single PP积分 line is added to the adapter.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.service.GetScoreService;

import org.json.JSONObject;

/**
 * 我的积分：CreditServlet.do 的应答显示在列表中
 */
public class ScoreListActivity extends BaseActivity {
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorelist);
		((TextView) findViewById(R.id.tv_title)).setText("我的积分");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list_score)).setAdapter(mAdapter);
		new GetScoreService().get(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// Any other result, a parse error or a failed request leaves the list empty,
					// because the exception is swallowed.
					if (json.getInt("result") == 1) {
						// data holds JSON as a string, so it is parsed a second time; a score of
						// 12 becomes the row PP积分：12.
						int score = new JSONObject(json.getString("data")).getInt("score");
						// 与我的账号一致：-1 显示为 0
						if (score == -1) {
							score = 0;
						}
						mAdapter.add("PP积分：" + score);
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
