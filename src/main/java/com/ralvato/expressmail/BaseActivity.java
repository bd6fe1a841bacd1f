/*
 * Base activity that gives every screen one way to start another activity, a single reusable wait
 * dialog and long toasts.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

/**
 * 所有界面的基类：打开界面、等待框、提示
 */
public class BaseActivity extends Activity {
	private ProgressDialog mDialog;

	/**
	 * 打开一个Activity
	 */
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent().setClass(this, cls);
		startActivity(intent);
	}

	public void openDialog(String message) {
		// The dialog is created on first use and then reused, so later calls only change its
		// message.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setMessage(message);
		mDialog.show();
	}

	// 没有打开等待框时什么也不做
	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
