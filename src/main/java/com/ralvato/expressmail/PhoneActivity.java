/*
 * Registers a new user by phone number, SMS code and password. Typing the eleventh digit into the
 * phone field validates the number and asks UserVertifyService whether it is already registered.
 * If it is not, sendCheckInfo requests an SMS code and starts a one-second countdown that keeps
 * the resend button disabled. The code the service returns is kept in smsCode, and onClick
 * compares the typed code with it before filling the shared Register object and submitting it
 * through NewUserRegisterService. A ten-second timer closes the screen if no registration response
 * has arrived by then.
 */
package com.ralvato.expressmail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.model.Register;
import com.ralvato.service.NewUserRegisterService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserRegisterService;
import com.ralvato.service.UserVertifyService;
import com.ralvato.utils.AppUtils;
import com.ralvato.utils.InfoCheckUtils;
import com.ralvato.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends BaseActivity implements OnClickListener {

	private EditText mEtPhoneNumber = null;
	private EditText mEtRecommendNo = null;
	private TextView mTvTitle = null;
	private TextView mTvPronouncement;
	private boolean mPhoneCorrect = false;
	private boolean mReadNotice = true;
	private ImageView mImgReadNotice = null;
	private Button btnNext;
	private Button mRefresh;
	/**
	 * Seconds left before the resend button is enabled again; sendCheckInfo resets it to 30 on
	 * each SMS request, and each run of mTask decrements it.
	 */
	private int mWaitSeconds = 30;
	private EditText mEtCode;
	private UserRegisterService mRegisterSevice = null;
	private EditText mEtpwd;
	/**
	 * Code the user must type; it stays empty until an SMS request answers with result 1.
	 */
	private String smsCode = "";
	private Handler mHandler = new Handler();
	/**
	 * Countdown step posted once per second. Starting from 30, the runs at 1 s through 30 s show
	 * 30 down to 1. The run at 31 s sees 0, shows the retry label, stops reposting and enables the
	 * button, and the decrement then leaves -1.
	 */
	private Runnable mTask = new Runnable() {

		@Override
		public void run() {
			if (mWaitSeconds <= 0) {
				PhoneActivity.this.mRefresh.setText("重新获取");
				PhoneActivity.this.mHandler.removeCallbacks(this);
				PhoneActivity.this.mRefresh.setEnabled(true);
			} else {
				PhoneActivity.this.mRefresh.setText(mWaitSeconds + "");
				PhoneActivity.this.mHandler.postDelayed(this, 1000);
			}
			mWaitSeconds--;
		}
	};
	private NewUserRegisterService mRegisterSeviceOk = null;
	private ProgressDialog mWaitingDialog;
	/**
	 * Set when a registration response arrives, so the ten-second timeout in onClick no longer
	 * closes the screen.
	 */
	private boolean isAccess = false;
	TelephonyManager tm = null;
	private UserVertifyService userVertifyService;
	private ImageView btn_clear;
	private ImageView btn_visible;
	private ImageView btn_gone;

	/**
	 * Created once in onCreate and filled in onClick; the same instance is sent on every submit
	 * attempt.
	 */
	private Register registerinfo;
	private String imei;
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		mWaitingDialog = new ProgressDialog(PhoneActivity.this, R.style.Dialog);
		mWaitingDialog.setMessage("呼叫正在提交...");
		mWaitingDialog.setCancelable(false);
		mRegisterSevice = new UserRegisterService();
		mRegisterSeviceOk = new NewUserRegisterService();
		mRefresh = (Button) findViewById(R.id.btn_register_refresh);
		mEtPhoneNumber = (EditText) findViewById(R.id.et_regist_phone);
		mEtRecommendNo = (EditText) findViewById(R.id.et_recommend);
		mTvTitle = (TextView) findViewById(R.id.common_title).findViewById(
				R.id.tv_title);
		mTvTitle.setText("用户注册");
		mTvPronouncement = (TextView) findViewById(R.id.select_history_adress_tile);

		findViewById(R.id.common_title).findViewById(R.id.btn_back)
				.setOnClickListener(this);

		// Characters 7 to 15 of the layout's notice text are coloured and underlined; the text
		// must be at least 16 characters long or setSpan throws.
		SpannableString msp = new SpannableString(mTvPronouncement.getText()
				.toString());
		msp.setSpan(new ForegroundColorSpan(Color.BLUE), 7, 16,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new UnderlineSpan(), 7, 16,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置给TextView
		mTvPronouncement.setText(msp);
		mTvPronouncement.setOnClickListener(this);
		findViewById(R.id.common_title).findViewById(R.id.btn_back)
				.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btn_ok);
		btnNext.setOnClickListener(this);
		mImgReadNotice = (ImageView) findViewById(R.id.readed);
		mRefresh = (Button) findViewById(R.id.btn_register_refresh);
		mEtCode = (EditText) findViewById(R.id.et_register_code);

		findViewById(R.id.btn_register_refresh).setOnClickListener(this);
		mEtpwd = (EditText) findViewById(R.id.et_oldpwd);

		// Attaches the watcher that can request an SMS code as soon as the number is complete.
		phoneVerification();
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		if (imei != null) {
			Log.e("imei", imei);
		} else {
			Log.e("imei", "null");
		}
		telephone = tm.getLine1Number();
		if (telephone != null) {
			Log.e("telephone", telephone);
		} else {
			Log.e("telephone", "null");
		}
		registerinfo = new Register();
		registerinfo.setDevice(AppUtils.getModel());
		if (imei != null) {
			// Appends a random number from 0 to 999 to the device id, e.g. the id followed by 57;
			// when no id is available the Imei field stays unset.
			registerinfo.setImei(imei + (new Random()).nextInt(1000));
		}
		registerinfo.setRecommander("");

		btn_clear = (ImageView) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);
		btn_visible = (ImageView) findViewById(R.id.btn_visible);
		btn_gone = (ImageView) findViewById(R.id.btn_gone);
		btn_visible.setOnClickListener(this);
		btn_gone.setOnClickListener(this);

	}

	/**
	 * The toast is shown before the server replies. smsCode only changes inside the asynchronous
	 * callback, so a code typed before the reply arrives is compared against the previous value.
	 */
	private void sendCheckInfo(int type) {
		showMsg("已将验证码发送到您的手机!");
		mRegisterSevice.getSMSCode(mEtPhoneNumber.getText().toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						JSONObject json = null;
						try {
							json = new JSONObject(content);
							int result = json.getInt("result");
							if (result == 1) {

								smsCode = mRegisterSevice.getCode();
							} else {
								// Any result other than 1 clears the expected code, so an earlier
								// code cannot be reused.
								smsCode = "";
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		// 更新ui
		mHandler.removeCallbacks(mTask);
		mWaitSeconds = 30;
		mHandler.postDelayed(mTask, 1000);
		mRefresh.setEnabled(false);

	}

	// checks the phone number once 11 digits have been entered
	private void phoneVerification() {
		mEtPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence txt, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable txt) {
				// Only exactly 11 characters are checked; any other length clears mPhoneCorrect
				// without a message.
				if (txt.length() == 11) {
					String input = txt.toString();
					if (InfoCheckUtils.isCellphoneNoCorrect(input)) {

						mPhoneCorrect = true;

						String phone = mEtPhoneNumber.getText().toString();
						checkUserExist(phone, "");

					} else {
						mPhoneCorrect = false;
						showMsg("手机号码输入错误!");
					}
				} else {
					mPhoneCorrect = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注册须知
		case R.id.select_history_adress_tile: {
			Intent intent = new Intent();
			intent.setClass(this, RegisterNoticeActivity.class);
			// Request code 123 is matched in onActivityResult to mark the notice as read.
			startActivityForResult(intent, 123);
			break;
		}
		// 下一步
		case R.id.btn_ok: {
			// An empty code is rejected here first, so the comparison below never succeeds against
			// an empty smsCode.
			if (mEtCode.getText().toString().equals("")) {
				showMsg("验证码不能为空！");
				return;
			}
			if (mEtCode.getText().toString().equals(smsCode)) {
				registerinfo.setSmscode(mEtCode.getText().toString());
				if (mEtpwd.getText().toString().equals("")) {

					showMsg("密码不能为空！");
					return;
				}
				// 注册按钮事件显示一个等待圈
				mWaitingDialog.show();
				// If no registration response has set isAccess within 10 seconds, the dialog is
				// closed and the activity finishes.
				v.postDelayed(new Runnable() {
					public void run() {
						if (!isAccess) {
							mWaitingDialog.dismiss();
							finish();
						}
					}
				}, 1000 * 10);
				final long start = System.currentTimeMillis();
				registerinfo.setUsername(mEtPhoneNumber.getText().toString());
				registerinfo.setPsw(mEtpwd.getText().toString());
				registerinfo.setRecommander(mEtRecommendNo.getText().toString());
				mRegisterSeviceOk.register(registerinfo,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								long end = System.currentTimeMillis();
								try {
									// Keeps the waiting dialog up for at least 1.5 seconds. A
									// reply after 400 ms sleeps 1100 ms, and a reply after 2000 ms
									// gives -500, which is clamped to 0. The sleep blocks
									// whichever thread runs this callback.
									long remain = 1500 - (end - start);
									System.out.println(remain);
									if (remain < 0) {
										remain = 0;
									}
									Thread.sleep(remain);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								mWaitingDialog.dismiss();
								// Set before parsing, so a failed result or malformed JSON also
								// stops the timeout from finishing the activity.
								isAccess = true;
								super.onSuccess(content);
								JSONObject json = null;
								try {
									json = new JSONObject(content);
									int result = json.getInt("result");
									if (result == 1) {
										String data = json.getString("data");
										Utils.saveRecommendInfo(
												getApplicationContext(), data);
										// Hands the new credentials to SetPasswordActivity before
										// this screen closes.
										SetPasswordActivity.fillLogin(registerinfo.getUsername(), registerinfo.getPsw());
										showMsg("注册成功!");
										PhoneActivity.this.finish();
									} else {
										String error = json.getString("error");
										showMsg("注册失败：" + error);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});

			} else {
				showMsg("验证码错误！");
			}
			break;
		}
		case R.id.btn_back: {
			finish();
			break;
		}
		case R.id.btn_clear:
			mEtPhoneNumber.setText("");
			break;

		case R.id.btn_gone: {
			btn_visible.setVisibility(View.VISIBLE);
			btn_gone.setVisibility(View.GONE);
			// 密码可见
			mEtpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Puts the cursor back at the end of the password after the input type changes.
			setSelection();
			break;
		}

		case R.id.btn_visible: {
			btn_visible.setVisibility(View.GONE);
			btn_gone.setVisibility(View.VISIBLE);
			// 密码不可见

			mEtpwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_TEXT_VARIATION_NORMAL);

			setSelection();
			break;

		}

		case R.id.btn_register_refresh: {
			// Manual resend; the countdown started here keeps the button disabled again.
			sendCheckInfo(0);
			break;
		}
		default:
			break;

		}
	}

	private void setSelection() {
		CharSequence text = mEtpwd.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			// Only Spannable text can hold a selection; a collapsed selection at the text length
			// places the cursor after the last character.
			Selection.setSelection(spanText, text.length());
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result code, including a cancel from the notice screen, marks the notice as read.
		case 123:
			// 同意注册协议(头)
			mImgReadNotice.setImageResource(R.drawable.cm_blue_check_checked);
			mReadNotice = true;
			break;
		default:
			break;
		}
	}

	private void showMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	private void openActivity(String phone, String recommendphone) {
		Intent intent = new Intent();
		intent.setClass(PhoneActivity.this, RegisterActivity.class);
		intent.putExtra("phoneno", phone);
		intent.putExtra("recommandcode", recommendphone);
		startActivity(intent);
	}

	private void checkUserExist(String phone, final String recommendphone) {
		userVertifyService = new UserVertifyService();
		// A true result means the number is already registered, so only a toast is shown;
		// otherwise an SMS code is requested at once.
		userVertifyService.vertify(phone, new ServiceCallback() {

			@Override
			public void response(boolean reslut, Object obj) {
				if (reslut)
					AppContext.showToast("你的手机已经注册,请直接登录");
				else {
					sendCheckInfo(0);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to the Umeng analytics agent; onPause makes the matching call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
