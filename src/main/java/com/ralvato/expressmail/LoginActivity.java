/*
 * Signs the user in with a name and password, showing a waiting dialog that closes on reply or
 * after a ten-second timeout. On success it may add a recommended courier for the user, then
 * returns the phone to the caller with mFromUIID as the result code. The auto-login checkbox state
 * is written to the LoginInfo preferences both at start and on every change. Register and
 * forgot-password each reset the shared sRegisterEntity first, and onResume uses it to fill in the
 * fields once a registration has succeeded.
 */
package com.ralvato.expressmail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.service.MyExpressService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;
import com.ralvato.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录框
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox mCheckAutoLogin = null;
	private EditText mUser = null;
	private EditText mPwd = null;
	/**
	 * Result code set on success; taken from the FromUIID int extra, and -1 when absent.
	 */
	private int mFromUIID = -1;
	private ProgressDialog mWaitingDialog = null;
	/**
	 * Shared by the timeout task and the login reply: the reply sets it, and the timeout acts only
	 * while it is false.
	 */
	private boolean isLogined = false;
	private ImageView btn_clear;
	private ImageView btn_gone;
	private ImageView btn_visible;
	private MyExpressService myexpressService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (getIntent() != null) {
			mFromUIID = getIntent().getIntExtra("FromUIID", -1);
		}
		myexpressService = new MyExpressService();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fields are filled only after a successful registration; a fresh RegisterEntity has the
		// flag false and leaves them as typed.
		if (sRegisterEntity != null && sRegisterEntity.isRegisterSuccessed) {
			mUser.setText(sRegisterEntity.phone);
			mPwd.setText(sRegisterEntity.pwd);
		}
		/**
		 * Umeng 页面监控
		 */
		MobclickAgent.onResume(this);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录");
		((ImageButton) findViewById(R.id.btn_back)).setVisibility(View.GONE);

		mUser = (EditText) findViewById(R.id.et_user);
		mPwd = (EditText) findViewById(R.id.et_pwd);

		mCheckAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);
		tv_forgetpsw = (TextView) findViewById(R.id.forgetpsw);

		// 默认是否自动登录 勾选为自动
		boolean ischecked = mCheckAutoLogin.isChecked();
		MySharedPreferences.getInstance().open("LoginInfo");
		// The current checkbox state is saved at start, so the stored flag matches the screen even
		// if the box is never touched.
		MySharedPreferences.getInstance().put("autologin", ischecked);

		mCheckAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				MySharedPreferences.getInstance().open("LoginInfo");
				MySharedPreferences.getInstance().put("autologin", checked);
			}
		});

		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.forgetpsw).setOnClickListener(this);

		mWaitingDialog = new ProgressDialog(this, R.style.Dialog);
		mWaitingDialog.setMessage("正在登陆...");
		mWaitingDialog.setCancelable(false);

		btn_clear = (ImageView) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);
		btn_visible = (ImageView) findViewById(R.id.btn_visible);
		btn_gone = (ImageView) findViewById(R.id.btn_gone);
		btn_visible.setOnClickListener(this);
		btn_gone.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			mUser.setText("");
			break;
		case R.id.btn_gone:
			btn_visible.setVisibility(View.VISIBLE);
			btn_gone.setVisibility(View.GONE);
			// btn_gone is shown while the password is hidden; tapping it reveals the text and
			// swaps the two icons.
			mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// setSelection then places the cursor after the last character of the password.
			setSelection();
			break;
		case R.id.btn_visible:
			btn_visible.setVisibility(View.GONE);
			btn_gone.setVisibility(View.VISIBLE);
			mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			setSelection();
			break;
		case R.id.btn_register:
			// A new entity clears any earlier registration, so old credentials are not filled in
			// on return.
			sRegisterEntity = new RegisterEntity();
			openActivity(PhoneActivity.class);
			break;
		case R.id.forgetpsw:
			sRegisterEntity = new RegisterEntity();
			openActivity(RetrievePasswordActivity.class);
			break;
		case R.id.btn_login:
			final String user = mUser.getText().toString();
			final String pwd = mPwd.getText().toString();

			// The check runs on trimmed input, so a name or password of only spaces is refused;
			// the untrimmed values are sent.
			if (user.trim().equals("") || pwd.trim().equals("")) {
				AppContext.showToast("用户名或密码不能为空");
				return;
			}

			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);// 影藏软键盘

			mWaitingDialog.show();
			isLogined = false;

			AppContext.hasLogined = true;// 登录中

			// 登录超时
			// The reply removes this attempt's timer, so it cannot fire during a retry.
			final Runnable timeout = new Runnable() {

				@Override
				public void run() {
					if (!isLogined) {
						AppContext.showToast("登陆超时");
						mWaitingDialog.dismiss();
						finish();
					}
				}
			};
			// After 10000 ms with no reply, the toast shows and the whole screen closes, not only
			// the dialog.
			v.postDelayed(timeout, 10000);
			final long start = System.currentTimeMillis();
		    UserLoginService loginService = new UserLoginService();
			loginService.login(user, pwd, new ServiceCallback() {

				@Override
				public void response(boolean reslut, Object obj) {
					long interval;
					try {
						// 等待框至少显示1.5秒
						interval = 1500 - (System.currentTimeMillis() - start);
						System.out.println(interval);
						interval = interval < 0 ? 0 : interval;
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					isLogined = true;
					v.removeCallbacks(timeout);
					mWaitingDialog.dismiss();
					// hasLogined stays true whatever the outcome; the outcome itself goes into
					// hasLoginSuccessed.
					AppContext.hasLoginSuccessed = reslut;
					if (!reslut) {
						// On failure obj carries the message shown, and the screen stays open for
						// another try.
						AppContext.showToast(obj.toString());
						return;
					} else {// 登录成功
                                // 推荐
							String recommendno = Utils.getRecommendInfo(getApplicationContext());
							// A recommender code stored on the device is sent only when it is
							// non-empty.
							if(!recommendno.equals("")){
								addFavCourier(recommendno);
							}
						
						Intent data = new Intent();
						data.putExtra("Phone", user);
						// The phone number goes back to the caller under Phone.
						setResult(mFromUIID, data);
						finish();
					}
				}
			});

			break;
		default:
			break;
		}
	}

	private void setSelection() {
		CharSequence text = mPwd.getText();
		// The cursor is moved only when the text is Spannable, which an EditText's editable text
		// is.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 注册成功后返回的电话和密码，可以自动填充
	 * 创建一个临时的静态内部类，用于储存刚注册成功的账号和密码
	 */
	public static RegisterEntity sRegisterEntity = null;
	/**
	 * Holds the phone and password from a registration; a new instance starts with both strings
	 * null and the flag false.
	 */
	static class RegisterEntity {
		String phone;
		String pwd;
		boolean isRegisterSuccessed;
	}
	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * Umeng 页面监控
		 */
		MobclickAgent.onPause(this);
	}
	private TextView tv_forgetpsw;
	
	private void addFavCourier(String usercode) {
		// The reply is parsed for its result field; a body that is not valid JSON is only printed.
		myexpressService.add(usercode, new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
				   JSONObject json;
	                try {
						json = new JSONObject(content);
						json.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}

               
            }
        });
	}
}
