/*
 * Lists the messages for one order, given by the "orderno" extra, and offers a call button. The
 * list is fetched once in setupViews through GetMsgService. The "data" field of the JSON reply is
 * parsed into Message objects, reversed and shown by a MessageAdapter. onCreate opens a loading
 * dialog after starting the request, and onFinish dismisses it whether the request succeeded or
 * failed.
 */
package com.dorlevex.express;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.MessageAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.Message;
import com.ralvato.service.GetMsgService;
import com.ralvato.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is filled once per creation. msgs and mAdapter stay null until the request succeeds.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private ListView mLvMessage = null;
	private ImageButton mbtnBack = null;
	private TextView mTvTitle = null;
	private MessageAdapter mAdapter;
	private List<Message> msgs;
	private GetMsgService msgservice;
	private String orderno;
	private Button btn_call_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_activity_message);
		// If the extra is missing, null is passed on to getmessage.
		orderno = this.getIntent().getStringExtra("orderno");
		setupViews();
		// The request's callbacks come later on the main thread, so this dialog is open before
		// onFinish closes it.
		openDialog("正在加载中...");
	}

	private void setupViews() {
		mbtnBack = (ImageButton) findViewById(R.id.layout_title).findViewById(
				R.id.btn_back);
		mTvTitle = (TextView) findViewById(R.id.layout_title).findViewById(
				R.id.tv_title);
		mTvTitle.setText("消息详细");
		mbtnBack.setOnClickListener(this);
		btn_call_order = (Button) findViewById(R.id.btn_call_order);
		btn_call_order.setOnClickListener(this);
		mLvMessage = (ListView) findViewById(R.id.listmessage);
		msgservice = new GetMsgService();
		msgservice.getmessage(orderno, 0L, new AsyncHttpResponseHandler() {
			

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog never stays open after a
				// reply or an error.
				super.onFinish();
				dismissDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				AppContext.showToast("请求失败，请检查网络");
			}

			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonobj = new JSONObject(content);
					// getString throws JSONException if "data" is missing. The catch only logs it,
					// and the list stays without an adapter.
					String data = jsonobj.getString("data");
					msgs = GsonUtils.json2List(data,
							new TypeToken<List<Message>>() {
							});
					// 最新的消息排在前面
					Collections.reverse(msgs);
					mAdapter = new MessageAdapter(msgs);
					mLvMessage.setAdapter(mAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_call_order:
			// android.intent.action.CALL places the call directly instead of opening the dialer
			// with the number.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + "4001234567"));

			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
