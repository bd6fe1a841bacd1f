/*
 * Shows one notice passed in by the caller, followed by a list of system notices loaded from the
 * server. onCreate fills the two text views from the extras and then calls setupViews, which
 * starts the request with the fixed id "user_system_id". On success, the reply's "data" array is
 * parsed into Notice objects, reversed and set as the list's adapter. Each row opens
 * InfoPageActivity with its url. mAdapter and notices stay null until that reply arrives.
 */
package com.dorlevex.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.NoticeAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.expressmail.R;
import com.ralvato.model.Notice;
import com.ralvato.service.GetMsgService;
import com.ralvato.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single notice from the "title" and "content" extras, above the list of system notices.
 * A missing extra leaves that TextView empty.
 */
public class NoticeActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled only after a successful fetch. Before that it has no adapter and shows no rows.
	 */
	private ListView mLvNotice = null;
	private ImageButton mbtnBack = null;
	private TextView mTvTitle = null;
	private NoticeAdapter mAdapter;
	private List<Notice> notices;
	private GetMsgService msgservice;
	private TextView tv_info_title;
	private TextView tv_info_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_activity_notice);
		mbtnBack = (ImageButton) findViewById(R.id.layout_title).findViewById(
				R.id.btn_back);
		mTvTitle = (TextView) findViewById(R.id.layout_title).findViewById(
				R.id.tv_title);
		mTvTitle.setText("通知详细");
		mbtnBack.setOnClickListener(this);
		tv_info_title = (TextView) findViewById(R.id.tv_info_title);
		tv_info_content = (TextView) findViewById(R.id.tv_info_content);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		// setText accepts null, which shows an empty field, so a missing extra does not stop the
		// screen from opening.
		tv_info_title.setText(title);
		tv_info_content.setText(content);
		setupViews();
	}
	/**
	 * Builds the notice list below it: notices for "user_system_id" are fetched, reversed, and open
	 * InfoPageActivity with their url when tapped.
	 */
	private void setupViews() {
		mbtnBack = (ImageButton) findViewById(R.id.layout_title)
				.findViewById(R.id.btn_back);
		mTvTitle = (TextView) findViewById(R.id.layout_title).findViewById(
				R.id.tv_title);
		mTvTitle.setText("通知详细");
		mbtnBack.setOnClickListener(this);
		mLvNotice = (ListView) findViewById(R.id.listnotice);
		mLvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after mAdapter is set, and a null item is skipped without
				// opening a page.
				if(mAdapter.getItem(position)!=null){
					Notice notice = (Notice)mAdapter.getItem(position);
					String url = notice.getUrl();
					Intent intent = new Intent();
					// The url is passed as given, even if it is null.
					intent.putExtra("url", url);							
					intent.setClass(NoticeActivity.this,InfoPageActivity.class);			
					startActivity(intent);
				}
			}
			
		});
		msgservice = new GetMsgService();
		// Only onSuccess is handled, so a failed request leaves the list empty with no message.
		msgservice.getmessage("user_system_id", 0L, new AsyncHttpResponseHandler(){
			public void onSuccess(String content){
				super.onSuccess(content);
				try {
					JSONObject jsonobj = new JSONObject(content);
					// A missing "data" field throws JSONException, which is only logged. The list
					// then stays unset.
					String data = jsonobj.getString("data");
					notices = GsonUtils.json2List(data, new TypeToken<List<Notice>>(){});
					// Reverses the parsed order in place, e.g. [n1, n2] becomes [n2, n1].
					Collections.reverse(notices);
					mAdapter = new NoticeAdapter(notices);
					mLvNotice.setAdapter(mAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Only the back button is routed here, and it closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
