/*
 * Runs the SMS verification step of sign-up for the phone number and referral code passed in by
 * the caller. On start and on each refresh press, sendCheckInfo requests a code through
 * UserRegisterService and restarts a 30-second countdown on mHandler that keeps the refresh button
 * disabled. The OK button is enabled once at least four characters are typed. Pressing it compares
 * the input with the service's code and, on a match, opens SetPasswordActivity with the phone
 * number, referral code and SMS code, then finishes.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.service.UserRegisterService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 短信验证注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText mEtCode = null;
	private Button mRefresh = null;
	private Button btnOK = null;
	private TextView mTvTitle = null;
	private TextView mTvTips = null;
	/**
	 * Countdown counter shared by sendCheckInfo, which resets it to 30, and mTask, which
	 * decrements it once per tick.
	 */
	private int mWaitSeconds = 30;
	private UserRegisterService mRegisterSevice = null;
	// 手机号码和推荐码
	private String mphoneNo, mrecommandNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		if (getIntent() != null) {
			mphoneNo = getIntent().getStringExtra("phoneno");
			mrecommandNo = getIntent().getStringExtra("recommandcode");
		}
		mRegisterSevice = new UserRegisterService();
		mRefresh = (Button) findViewById(R.id.btn_register_refresh);
		mEtCode = (EditText) findViewById(R.id.et_register_code);
		mTvTitle = (TextView) findViewById(R.id.common_title).findViewById(
				R.id.tv_title);
		mTvTips = (TextView) findViewById(R.id.tv_tips);
		mTvTips.setText("");
		mTvTitle.setText("填写验证码");
		btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setEnabled(false);
		mEtCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable txt) {
				// Four characters is the threshold; fewer disables the button and greys it out
				// again, for example after deleting a digit.
				if (txt.length() >= 4) {
					btnOK.setEnabled(true);
					btnOK.setBackgroundResource(R.drawable.ic_btn_gb_fill);
					btnOK.setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					btnOK.setEnabled(false);
					btnOK.setBackgroundResource(R.drawable.ic_btn_gb_fill_gray);
					btnOK.setTextColor(Color.LTGRAY);
				}
			}
		});
		findViewById(R.id.btn_register_refresh).setOnClickListener(this);
		findViewById(R.id.common_title).findViewById(R.id.btn_back)
				.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// Type 0 sends the first code without user action and leaves the input field as it is.
		sendCheckInfo(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_register_refresh:
			sendCheckInfo(1);
			break;
		case R.id.btn_ok:
			// Compared against the code held by the service from the last SMS request, so a
			// refresh changes what counts as correct.
			if (mRegisterSevice.getCode().equals(mEtCode.getText().toString())) {
				openActivity(mphoneNo, mrecommandNo);
				// The result code is whatever FromUIID the caller passed, or 0 when it is absent,
				// which equals RESULT_CANCELED.
				setResult(getIntent().getIntExtra("FromUIID", 0));
				finish();
			} else
				showMsg("验证码错误！");
		default:
			break;
		}
	}

	private void sendCheckInfo(final int type) {
		// Shown as soon as the request is sent, before the server replies, whatever the outcome.
		showMsg("已将验证码发送到您的手机!");
		setTipText(mphoneNo);
		mRegisterSevice.getSMSCode(mphoneNo, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					int result = jsonObject.getInt("result");
					// 重新获取时清空旧验证码，新验证码由用户从短信填入
					if (result == 1) {
						if (type == 0) {
						} else if (type == 1)
							mEtCode.setText("");
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Removing the pending tick first stops a second refresh from starting a parallel
		// countdown that would tick twice per second.
		mHandler.removeCallbacks(mTask);
		mWaitSeconds = 30;
		mHandler.postDelayed(mTask, 1000);
		mRefresh.setEnabled(false);
		mRefresh.setTextColor(Color.LTGRAY);
	}

	private void showMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	private void openActivity(String phone, String recommandphone) {
		Intent intent = new Intent();
		intent.setClass(this, SetPasswordActivity.class);
		intent.putExtra("phoneno", phone);
		intent.putExtra("recommandcode", recommandphone);
		intent.putExtra("smscode", mEtCode.getText().toString());
		startActivity(intent);
	}

	private void setTipText(String phone) {
		String text = "我们已经给您的手机号码" + "  " + phone + " 发" + "送" + "了" + "一条"
				+ "验证" + "短信";
		mTvTips.setText(text);
	}

	private Handler mHandler = new Handler();
	// 每秒刷新一次重新获取按钮的倒计时
	private Runnable mTask = new Runnable() {

		@Override
		public void run() {
			// Trace: the first tick, after one second, shows 30 and the thirtieth shows 1. The
			// thirty-first finds 0, re-enables the button and posts nothing further; the counter
			// then drops to -1 until the next reset.
			if (mWaitSeconds <= 0) {
				mRefresh.setText("重新获取");
				mHandler.removeCallbacks(this);
				mRefresh.setEnabled(true);
				mRefresh.setTextColor(getResources().getColor(
						R.color.maincolor_blue));
			} else {
				mRefresh.setText("重新获取(" + mWaitSeconds + ")");
				// Reposts itself only while time remains, so the button stays disabled for the
				// whole countdown.
				mHandler.postDelayed(this, 1000);
			}
			mWaitSeconds--;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
