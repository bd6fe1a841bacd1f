/*
 * Screen shown after a voice recording. It displays the recording's length, which can be tapped to
 * replay it, lets the user choose an express company and a courier on sub-screens, and sends the
 * recording. There are three send paths. If an earlier login succeeded, it uploads at once. If the
 * user never logged in, the login screen opens, and a result of R.id.send resumes the upload.
 * Otherwise it logs in again with stored credentials and then uploads. Each path arms a 10-second
 * timeout that closes the screen if no success arrives. A successful upload returns the server
 * reply with result code 1 << 15, renames the audio file and records it in
 * AppContext.mRecordsTable.
 */
package com.ralvato.expressmail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvato.audio.AudioPlayer;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.Caller;
import com.ralvato.service.FileUploadService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class VoiceOrderSendActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton ib_express, ib_cursior;
	private ProgressDialog mWaitingDialog = null;
	/**
	 * Set to true only by a successful upload callback; every timeout runnable checks it together
	 * with whether the dialog is still showing.
	 */
	private boolean isCallSuccess = false;
	private TextView mEtExpress = null;

	private TextView mEtCursior = null;
	private TextView tv_Routetitle;
	private LinearLayout layout_Route;
	AudioPlayer audioplayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voicesender);
		audioplayer=AudioPlayer.getInstance();
		setUpViews();

	}

	private void setUpViews() {
		// One dialog serves both the login phase and the upload phase, and the timeouts use
		// whether it is showing to tell if work is still pending.
		mWaitingDialog = new ProgressDialog(this, R.style.Dialog);
		mWaitingDialog.setMessage("呼叫正在提交...");
		mWaitingDialog.setCancelable(false);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		Button btnsend = (Button) findViewById(R.id.send);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.voiceorder);
		TextView tvVoiceTime = (TextView) findViewById(R.id.tv_voicetime);
		// 显示录音时间
		tvVoiceTime.setText(getVoiceTime());
		// 判断是否是快递呼叫或者物流呼叫
		tv_Routetitle = (TextView) findViewById(R.id.tv_route);
		layout_Route = (LinearLayout) findViewById(R.id.layout_route);
		// Call type 1 hides the route title and section, type 2 shows them, and any other value
		// leaves the layout's default visibility.
		switch (AppContext.callType) {
		case 1:
			tv_Routetitle.setVisibility(View.GONE);
			layout_Route.setVisibility(View.GONE);
			break;
		case 2:
			tv_Routetitle.setVisibility(View.VISIBLE);
			layout_Route.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		ib_express = (ImageButton) findViewById(R.id.btn_chose_express);
		ib_cursior = (ImageButton) findViewById(R.id.btn_chose_cursior);
		mEtExpress = (TextView) findViewById(R.id.et_express_company);
		mEtCursior = (TextView) findViewById(R.id.et_express_cursior);
		tvVoiceTime.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnsend.setOnClickListener(this);
		ib_express.setOnClickListener(this);
		ib_cursior.setOnClickListener(this);
	}

	private String getVoiceTime() {
		// The label is prefix, duration, unit, for example voice_time text + "8" + timeunit text
		// for an 8-unit recording.
		String content = getResources().getString(R.string.voice_time)
				+ AudioPlayer.getDuration(this, AppContext.AudioName)
				+ getResources().getString(R.string.timeunit);
		return content;
	}

	private void playVoice() {
		audioplayer.play(AppContext.AudioName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_voicetime:
			playVoice();
			break;
		case R.id.send:
			// Reset before each attempt so a success from an earlier attempt cannot stop this
			// attempt's timeout from firing.
			isCallSuccess = false;
			
			if (AppContext.hasLoginSuccessed) {
				sendVioce();
				// After 10 s, closes the screen if the upload is still waiting: any reply dismisses
				// the dialog (and closes the screen itself), and only a successful one sets
				// isCallSuccess.
				v.postDelayed(new Runnable() {
					public void run() {
						if (!isCallSuccess && mWaitingDialog.isShowing()) {
							mWaitingDialog.dismiss();
							AppContext.showToast("呼叫超时");
							finish();
						}
					}
				}, 10000);
				return;
			}

			// Never logged in: the login screen opens with request code 0 and the send button's id
			// as FromUIID; onActivityResult resumes sending when that id comes back.
			if (!AppContext.hasLogined) {
				openActivity(LoginActivity.class, 0, v.getId());
				return;
			}

			// Credentials come from the "LoginInfo" preferences for the silent re-login below.
			MySharedPreferences.getInstance().open("LoginInfo");
			String user = MySharedPreferences.getInstance().getString(
					"user");
			String pwd = MySharedPreferences.getInstance().getString(
					"pwd");
			mWaitingDialog.show();
			// This timeout covers the login request; a separate one is armed for the upload once
			// login succeeds.
			v.postDelayed(new Runnable() {
				public void run() {
					if (!isCallSuccess && mWaitingDialog.isShowing()) {
						AppContext.showToast("呼叫超时");
						mWaitingDialog.dismiss();
						finish();
					}
				}
			}, 10000);
			UserLoginService login = new UserLoginService();
			login.login(user, pwd, new ServiceCallback() {

				@Override
				public void response(boolean reslut, Object err) {
					// Stored globally, so after a success the next tap takes the direct upload
					// path. After a failure the dialog stays up until the timeout closes the
					// screen.
					AppContext.hasLoginSuccessed = reslut;
					if (AppContext.hasLoginSuccessed) {
						// Dismissing here ends the login phase; sendVioce shows the same dialog
						// again for the upload.
						mWaitingDialog.dismiss();
						sendVioce();
						v.postDelayed(new Runnable() {
							public void run() {
								if (!isCallSuccess && mWaitingDialog.isShowing()) {
									AppContext.showToast("呼叫超时");
									mWaitingDialog.dismiss();
									finish();
								}
							}
						}, 10000);
					}

				}

			});

			break;
		case R.id.btn_chose_express:
			// Request code 16; its result falls through to the shared block at the end of
			// onActivityResult, which reads Name and ExpressCode.
			Intent intent = new Intent();
			intent.putExtra("Express", mEtExpress.getText().toString());
			intent.setClass(this, ExpressListActivity.class);
			intent.putExtra("FromUIID", "1");
			startActivityForResult(intent, 16);
			break;
		case R.id.btn_chose_cursior:
			openActivity(FavCourierActivity.class, 17, v.getId());
			break;
		default:
			break;
		}
	}

	private void sendVioce() {
		MobclickAgent.onEvent(this, "voiceorder");

		// Start time for holding the waiting dialog on screen for a minimum time.
		final long start = System.currentTimeMillis();
		FileUploadService uploadservice = new FileUploadService();
		uploadservice.fileUpload(new ServiceCallback() {

			@Override
			public void response(boolean reslut, Object obj) {
				try {

					// For example, a reply after 400 ms gives diff 1100, so it sleeps 1.1 s and
					// the dialog stays about 1.5 s in total; a reply after 2000 ms gives -500,
					// clamped to 0. The sleep blocks whichever thread delivers the callback.
					long diff = 1500 - (System.currentTimeMillis() - start);
					System.out.println(diff);
					if (diff < 0) {
						diff = 0;
					}
					Thread.sleep(diff);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				mWaitingDialog.dismiss();
				// On failure the screen closes without setting any result.
				if (reslut) {
					isCallSuccess = true;
					Intent data = new Intent();
					data.putExtra("CALLERRESPONSE", obj.toString());
					// 1 << 15 is 32768, the result code that tells the caller the reply extra is
					// present.
					setResult(1 << 15, data);
					Caller caller = Caller.fromJson(obj.toString());
					File audio = new File(AppContext.AudioName);
					// The recording is renamed to LocalFilePath/<voicefile>.au, and the new path
					// is stored under the call id returned by the server.
					String newVoiceName = AppContext.LocalFilePath + "/"
							+ caller.getVoicefile() + ".au";
					audio.renameTo(new File(newVoiceName));
					AppContext.getInstance().mRecordsTable.put(
							caller.getCallid(), newVoiceName);
				}

				finish();

			}

		});
		// Shown after the upload starts; the callback dismisses it before finishing.
		mWaitingDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 is the login screen, 16 the express list and 17 the courier list.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			// Sending resumes only when the login screen returns R.id.send as its result code.
			case R.id.send:
				sendVioce();
				break;

			default:
				break;
			}
			break;
		// Code 16 breaks out of the switch into the shared block below, while 17 and unknown codes
		// return early.
		case 16:
			break;
		case 17:
			if (data != null) {

				String express = data.getStringExtra("Name");
				String courier = data.getStringExtra("Courier");
				String courierkey = data.getStringExtra("key");
				// The courier key is kept globally, and the courier field reads
				// "courier(express)", e.g. a courier "Li" with company "SF" shows "Li(SF)".
				AppContext.sendCourierKey = courierkey;

				mEtExpress.setText(express);
				mEtCursior.setText(courier + "(" + express + ")");
			}
			return;
		default:
			return;
		}
		// Reached only for request codes 0 and 16; the express code is stored globally for the
		// send.
		if (data != null) {

			String express = data.getStringExtra("Name");
			String expresscode = data.getStringExtra("ExpressCode");
			AppContext.sendExpressCode = expresscode;

			mEtExpress.setText(express);
		}
	}

	/**
	 * FromUIID is passed here as an int view id, unlike the string "1" used for the express list.
	 */
	private void openActivity(Class<?> pClass, int pRequestCode, int UIid) {
		Intent intent = new Intent();
		intent.setClass(this, pClass);
		intent.putExtra("FromUIID", UIid);
		intent.putExtra("coursiertype", "coursierselect");
		startActivityForResult(intent, pRequestCode);
	}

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
