/*
 * Lets a signed-in user change the password. OK checks the new password pair, shows a wait dialog
 * and sends the old and new passwords through UserResetPwdService. The callback closes the dialog.
 * On success it stores the new password under pwd in the LoginInfo file and finishes; on failure
 * it shows the reply.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvato.file.MySharedPreferences;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserResetPwdService;

/**
 * 重置密码：已登录用户输入旧密码和新密码
 */
public class ResetPosswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etResetPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpossword);
		((TextView) findViewById(R.id.tv_title)).setText("重置密码");
		etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
		etNewPwd = (EditText) findViewById(R.id.et_newpwd);
		etResetPwd = (EditText) findViewById(R.id.et_resetpwd);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// checkPassword shows its own toast and returns null when the field is empty or the
			// two entries differ, so nothing is sent.
			final String newPwd = SetPasswordActivity.checkPassword(this, etNewPwd, etResetPwd);
			if (newPwd == null) {
				return;
			}
			openDialog("正在提交...");
			// The old password is sent exactly as typed, even when empty; it is not checked on
			// this screen.
			new UserResetPwdService().resetPwd(etOldPwd.getText().toString(), newPwd, new ServiceCallback() {

				@Override
				public void response(boolean result, Object obj) {
					dismissDialog();
					if (result) {
						// 自动登录使用新密码
						MySharedPreferences.getInstance().open("LoginInfo");
						MySharedPreferences.getInstance().put("pwd", newPwd);
						showToast("密码修改成功");
						finish();
					} else {
						showToast("密码修改失败 " + obj);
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
