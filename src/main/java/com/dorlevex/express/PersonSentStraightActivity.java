/*
 * Lets the user place a direct-delivery order. The pickup address is prefilled from the app's last
 * known location, and pressing send builds a Caller and submits it through CallExpressService.
 * Before sending, the click handler makes sure the user is logged in, either by opening the login
 * screen and sending from onActivityResult, or by logging in again with stored credentials. Every
 * send path starts an 8 second timer that shows a timeout message and closes the waiting dialog
 * unless the shared isCallSuccess flag has been set by a successful reply. A successful reply
 * closes the screen.
 */
package com.dorlevex.express;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.GeoCode;
import com.ralvato.expressmail.LoginActivity;
import com.ralvato.expressmail.R;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.listeners.GeoCodeListener;
import com.ralvato.model.Caller;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;
import com.umeng.analytics.MobclickAgent;

/**
 * 专人直送
 * 
 */
public class PersonSentStraightActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etSendAddress;

	private EditText etReceiveAddress;

	private Button btnSend;
	
	private EditText et_bz;

	// 提交等待框
	private ProgressDialog mWaitingDialog;
	
	/**
	 * Set only by a successful order reply and reset at each send click; every pending 8 second
	 * timer reads it to decide whether to report a timeout.
	 */
	private boolean isCallSuccess=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pp_person_sent_straight);
		init();
	}

	private void init() {

		mWaitingDialog = new ProgressDialog(this, R.style.Dialog);
		mWaitingDialog.setMessage("呼叫正在提交...");
		// Not cancelable, so the dialog stays up until a timeout runnable dismisses it or the
		// screen finishes.
		mWaitingDialog.setCancelable(false);

		((TextView) findViewById(R.id.tv_title)).setText("专人直送");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard of the focused field before leaving the screen.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
	            InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
				finish();
			}
		});

		etSendAddress = (EditText) findViewById(R.id.et_send_address);
		etReceiveAddress = (EditText) findViewById(R.id.et_receive_address);

		btnSend = (Button) findViewById(R.id.send);
		btnSend.setOnClickListener(this);

		// 初始化发货展示内容
		BDLocation location = AppContext.getInstance().getCurrentLoction();
		if (location != null) {
			etSendAddress.setText(location.getAddrStr());
			// Moves the cursor to the end of the prefilled address so the user can keep editing
			// it.
			etSendAddress.setSelection(location.getAddrStr().length());
		}

		et_bz = (EditText) findViewById(R.id.et_bz);
		
	}

	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.send:
			// Reset at each attempt so the timers started below judge only this attempt. Only the
			// pickup address is required; an empty receive address still goes through.
			isCallSuccess=false;
			// 提交
			if (etSendAddress.length() == 0) {
				AppContext.showToast("信息没有填写完整!");
				return;
			}
			// When no login has succeeded yet, hasLogined picks between opening the login screen
			// and logging in again with the user and password stored under LoginInfo.
			if (!AppContext.hasLoginSuccessed) {
				// Request code 0 and the send button id go to the login screen; onActivityResult
				// places the order only when that same id comes back as the result code.
				if (!AppContext.hasLogined) {
					// 打开登录页面
					openActivity(LoginActivity.class, 0, view.getId());
				} else {
					MySharedPreferences.getInstance().open("LoginInfo");
					String user = MySharedPreferences.getInstance().getString(
							"user");
					String pwd = MySharedPreferences.getInstance().getString(
							"pwd");
					// This timer starts before the login request, so a slow or failed login also
					// ends in the timeout message.
					view.postDelayed(new Runnable() {
						public void run() {
							if(!isCallSuccess){
								AppContext.showToast("呼叫超时");
								mWaitingDialog.dismiss();
							}
							
						}
					}, 8000);
					UserLoginService login = new UserLoginService();
					login.login(user, pwd, new ServiceCallback() {
						public void response(boolean reslut, Object res) {
							// The login result is stored globally, so later clicks go straight to
							// send() once it is true. On failure nothing is sent.
							AppContext.hasLoginSuccessed = reslut;
							// 登录成功后发单
							if (AppContext.hasLoginSuccessed) {
								send();
								view.postDelayed(new Runnable() {
									public void run() {
										if(!isCallSuccess){
											AppContext.showToast("呼叫超时");
											mWaitingDialog.dismiss();
										}
										
									}
								}, 8000);
							}
						}
					});
				}
			} else {
				send();
				view.postDelayed(new Runnable() {
					public void run() {
						if(!isCallSuccess){
							AppContext.showToast("呼叫超时");
							mWaitingDialog.dismiss();
						}
					}
				}, 8000);
			}
			break;
		default:
			break;
		}
	}

	private void send() {

		// Shown here and closed by a timeout runnable; on success the screen finishes instead.
		mWaitingDialog.show();

		// 友盟
		MobclickAgent.onEvent(this, "formorder");

		final Caller caller = new Caller();

		// 交件地址
		final String senderAddress = etSendAddress.getText().toString();
		caller.setSendaddress(senderAddress);

		// 发件人电话
		caller.setSenderphone(AppContext.userinfo.getCellphone());

		// Without a current location no order is placed: only the toast is shown, and the timer
		// started by the caller later reports a timeout.
		BDLocation senderLoc = AppContext.getInstance().getCurrentLoction();
		if (senderLoc == null) {
			Toast.makeText(AppContext.getInstance(), "无法定位您的位置",
					Toast.LENGTH_LONG).show();
		} else {
			String from = etSendAddress.getText().toString();
			// The listener is registered before geocode() starts and fills caller later.
			// callExpress below does not wait for it.
			GeoCode.getInstance().registerCallback(new GeoCodeListener() {

				public void onGeocode(GeoPoint geoPoint) {
					// Converts microdegrees to degrees, e.g. 39915000 / 1E6 = 39.915.
					caller.setSendlat(geoPoint.getLatitudeE6() / 1E6);
					caller.setSendlng(geoPoint.getLongitudeE6() / 1E6);
				}

				public void onReverseGeocode(MKGeocoderAddressComponent item) {

				}
			});
			GeoCode.getInstance().geocode(from, from);
			caller.setSendaddress(from);
			// The call position comes from the device location, while the send position comes from
			// geocoding the typed address.
			caller.setCalllat(senderLoc.getLatitude());
			caller.setCalllng(senderLoc.getLongitude());
			// 到件区域
			String receiverAddress = etReceiveAddress.getText().toString();
			caller.setReceiveaddress(receiverAddress);

			caller.setExpresscode("JSKD");
			caller.setGoodsdesc(et_bz.getText().toString());
			int num = 0;
			
			final long start = System.currentTimeMillis();
			/* ============== 发单 并 显示结果====================== */
			CallExpressService callExpressService = new CallExpressService();
			callExpressService.callExpress(caller, num, 0,
					new ServiceCallback() {

						public void response(boolean reslut, Object result) {
							
							try {
								
								// Pads the reply so at least 1500 ms pass between sending and
								// handling the result: a reply after 400 ms sleeps 1100 ms, and
								// one after 2000 ms gives -500, which is clamped to 0 below.
								long sleep= 1500-(System.currentTimeMillis()-start);
								System.out.println(sleep);
								if(sleep<0)sleep=0;
								Thread.sleep(sleep);
								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							if (reslut) {
								// Setting the flag keeps any pending 8 second timer from reporting
								// a timeout.
								isCallSuccess=true;
								AppContext.showToast("订单发送成功");
								finish();
							} else {
								AppContext.showToast("订单发送失败");
							}
						}
					});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is the login screen opened from onClick.
		case 0:
			switch (resultCode) {
			// A result code equal to the send button id places the order; any other result sends
			// nothing.
			case R.id.send:
				send();
				// The same 8 s timer as the other two paths.
				btnSend.postDelayed(new Runnable() {
					public void run() {
						if(!isCallSuccess){
							AppContext.showToast("呼叫超时");
							mWaitingDialog.dismiss();
						}
					}
				}, 8000);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts pClass for a result, passing the calling view's id as FromUIID and a fixed
	 * coursiertype extra.
	 */
	private void openActivity(Class<?> pClass, int requestCode, int UIid) {
		Intent intent = new Intent();
		intent.setClass(this, pClass);
		intent.putExtra("FromUIID", UIid);
		intent.putExtra("coursiertype", "coursierselect");
		startActivityForResult(intent, requestCode);
	}

}
