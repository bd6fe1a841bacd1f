/*
 * Completes sign-up. The phone number, referral code and SMS code come from the starting intent.
 * OK checks the password pair and calls register. A reply with result 1 fills in the login screen
 * with the new account, sets RESULT_OK and finishes. checkPassword and fillLogin are static
 * helpers that the reset and retrieve screens also use.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.service.UserRegisterService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码：验证码通过后完成注册，登录界面自动填入刚注册的账号
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPwd;
	private EditText etPwdAgain;
	private String mPhoneNo;
	private String mRecommandNo;
	private String mSmsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpossword);
		((TextView) findViewById(R.id.tv_title)).setText("设置密码");
		// getStringExtra gives null for any extra the caller left out, and such values are sent as
		// they are.
		mPhoneNo = getIntent().getStringExtra("phoneno");
		mRecommandNo = getIntent().getStringExtra("recommandcode");
		mSmsCode = getIntent().getStringExtra("smscode");
		etPwd = (EditText) findViewById(R.id.et_newpwd);
		etPwdAgain = (EditText) findViewById(R.id.et_resetpwd);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			final String pwd = checkPassword(this, etPwd, etPwdAgain);
			if (pwd == null) {
				return;
			}
			openDialog("正在注册...");
			new UserRegisterService().register(mPhoneNo, pwd, mRecommandNo, mSmsCode, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					dismissDialog();
					try {
						JSONObject json = new JSONObject(content);
						// A result other than 1 keeps the screen open and shows the error field. A
						// reply that is not valid JSON only prints the stack trace, with no toast.
						if (json.getInt("result") == 1) {
							fillLogin(mPhoneNo, pwd);
							showToast("注册成功!");
							setResult(RESULT_OK);
							finish();
						} else {
							showToast("注册失败 " + json.optString("error"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					dismissDialog();
					showToast("注册失败，请检查网络");
				}
			});
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * 两次输入一致且不为空时返回密码，否则提示并返回 null（重置密码共用）
	 */
	static String checkPassword(BaseActivity activity, EditText pwd, EditText again) {
		// The empty check comes first; for example "abc" and "abd" give the mismatch toast and
		// null.
		String text = pwd.getText().toString();
		if (text.equals("")) {
			activity.showToast("密码不能为空");
			return null;
		}
		if (!text.equals(again.getText().toString())) {
			activity.showToast("两次输入的密码不一致");
			return null;
		}
		return text;
	}

	/**
	 * 回到登录界面时自动填入该账号（找回密码共用）
	 */
	static void fillLogin(String phone, String pwd) {
		// Each call replaces LoginActivity.sRegisterEntity with a new entity, so earlier values
		// are never mixed in. Because the field is static, it outlives this activity.
		LoginActivity.sRegisterEntity = new LoginActivity.RegisterEntity();
		LoginActivity.sRegisterEntity.phone = phone;
		LoginActivity.sRegisterEntity.pwd = pwd;
		LoginActivity.sRegisterEntity.isRegisterSuccessed = true;
	}
}
