/*
 * Resets a forgotten password from one screen. The refresh button asks for an SMS code for the
 * typed phone number. OK compares the typed code with the code held by the same service object,
 * checks that the new password is not empty, and then submits both.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserResetPwdService;

/**
 * 找回密码：手机号 → 短信验证码 → 新密码。验证码代替旧密码提交给 user/resetpassword，
 * 成功后登录界面自动填入手机号和新密码
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone;
	private EditText etCode;
	private EditText etNewPwd;
	/**
	 * One instance serves both requests, so getCode on OK reads the same object that ran
	 * getSMSCode.
	 */
	private UserResetPwdService mService = new UserResetPwdService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrievepossword);
		((TextView) findViewById(R.id.tv_title)).setText("找回密码");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_register_code);
		etNewPwd = (EditText) findViewById(R.id.et_newpwd);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_register_refresh).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_refresh:
			// Only success shows a toast; a failed request gives no message.
			mService.getSMSCode(etPhone.getText().toString(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					showToast("已将验证码发送到您的手机!");
				}
			});
			break;
		case R.id.btn_ok:
			final String code = etCode.getText().toString();
			final String pwd = etNewPwd.getText().toString();
			// Empty input is rejected before the comparison; otherwise the typed code must equal
			// getCode exactly.
			if (code.equals("") || !code.equals(mService.getCode())) {
				showToast("验证码错误！");
				return;
			}
			if (pwd.equals("")) {
				showToast("密码不能为空");
				return;
			}
			openDialog("正在提交...");
			mService.resetPwd(code, pwd, new ServiceCallback() {

				@Override
				public void response(boolean result, Object obj) {
					dismissDialog();
					if (result) {
						// The phone field is read again when the reply arrives, so an edit made
						// while waiting is what gets filled in.
						SetPasswordActivity.fillLogin(etPhone.getText().toString(), pwd);
						showToast("密码已重置");
						finish();
					} else {
						showToast("重置密码失败 " + obj);
					}
				}
			});
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
