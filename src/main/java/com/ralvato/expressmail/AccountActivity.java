/*
 * Account hub screen that shows the logged-in phone number and a points score, and sends taps on
 * its rows to the score list, common addresses, favourite couriers, the QR screen and password
 * reset. The score label first shows the value cached through Utils, and GetScoreService then
 * refreshes it. A response with result 1 replaces both the label and the cache. Logging out clears
 * the favourite-courier and recommendation records, the AppContext login flags and user key, and
 * the stored credentials, then opens LoginActivity and closes this screen.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.service.GetScoreService;
import com.ralvato.utils.Utils;

import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlMyAccount;
	private RelativeLayout rlCommonAddress;
	private RelativeLayout rlFavCourier;
	private RelativeLayout rlMyQR;
	private RelativeLayout rlResetPwd;
	private RelativeLayout rlMyScore;
	private TextView mTvTitle = null;
	private TextView tvAccount;
	private TextView tvScore;
	private Button btnExitAccount;
	private GetScoreService myScoreService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		myScoreService = new GetScoreService();
		setUpViews();
	}

	private void setUpViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("我的账号");
		rlMyAccount = (RelativeLayout) findViewById(R.id.rl_myaccount);
		rlCommonAddress = (RelativeLayout) findViewById(R.id.rl_common_address);
		rlFavCourier = (RelativeLayout) findViewById(R.id.rl_fav_courier);
		rlMyQR = (RelativeLayout) findViewById(R.id.rl_my_qr);
		rlResetPwd = (RelativeLayout) findViewById(R.id.rl_reset_password);
		rlMyScore = (RelativeLayout) findViewById(R.id.rl_my_score);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		// AppContext.userinfo must already be set when this screen opens, because getCellphone is
		// called on it directly.
		tvAccount.setText(AppContext.userinfo.getCellphone());
		tvScore = (TextView) findViewById(R.id.tv_score);
		rlMyAccount.setOnClickListener(this);
		rlCommonAddress.setOnClickListener(this);
		rlFavCourier.setOnClickListener(this);
		rlMyQR.setOnClickListener(this);
		rlResetPwd.setOnClickListener(this);
		rlMyScore.setOnClickListener(this);
		// The cached score is shown right away so the label has a value while the network request
		// is still running.
		int score = Utils.getMyScore(getApplicationContext());
		tvScore.setText("PP积分：" + score);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountActivity.this.finish();
			}
		});
		btnExitAccount = (Button) findViewById(R.id.btnExitAccount);
		btnExitAccount.setOnClickListener(this);
		myScoreService.get(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// For example, {"result":1,"data":"{\"score\":-1}"} has its data read as text
					// and parsed again, and -1 becomes 0, so the label shows "PP积分：0" and 0 is
					// cached.
					int result = json.getInt("result");
					// Any other result, or any parsing exception (swallowed by the empty catch
					// below), leaves the cached score on screen.
					if (result == 1) {
						String data = json.getString("data");
						JSONObject retData = new JSONObject(data);
						int score = retData.getInt("score");
						if (score == -1) {
							score = 0;
						}
						tvScore.setText("PP积分：" + score);
						Utils.saveMyScore(getApplicationContext(), score);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_my_score:
			openActivity(ScoreListActivity.class);
			break;
		case R.id.rl_common_address:
			intent = new Intent(this,ComonAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_fav_courier:
			intent = new Intent();
			intent.setClass(this, FavCourierActivity.class);
			intent.putExtra("coursiertype", "coursiermanage");
			startActivity(intent);
			break;
		case R.id.rl_my_qr:
			Intent intent_ab = new Intent();
			// "myqr" matches the branch in AboutActivity.setUpView that sets the QR title.
			intent_ab.putExtra("abouttype", "myqr");
			intent_ab.setClass(this, AboutActivity.class);
			startActivity(intent_ab);
			break;
		case R.id.rl_reset_password:
			intent = new Intent(this, ResetPosswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btnExitAccount:
			// All account state is cleared before LoginActivity starts, and finish() removes this
			// screen from the back stack so Back cannot return to it.
			Utils.saveFavCourierRecord(this, false);
			Utils.saveRecommendInfo(this, "");
			AppContext.hasLogined = false;
			AppContext.hasLoginSuccessed = false;
			AppContext.userkey = "";
			clearAccountInfo();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		}
	}

	/**
	 * Resets the register and auto-login flags and replaces the stored user and password with
	 * empty strings in "LoginInfo"; in "LocalInfo" it resets the register flag and the stored key.
	 */
	private void clearAccountInfo() {
		// Keep each put after its own open call, because moving a put across the second open would
		// clear that key in the other file.
		MySharedPreferences.getInstance().open("LoginInfo");
		MySharedPreferences.getInstance().put("hasregister", false);
		MySharedPreferences.getInstance().put("autologin", false);
		MySharedPreferences.getInstance().put("user", "");
		MySharedPreferences.getInstance().put("pwd", "");
		MySharedPreferences.getInstance().open("LocalInfo");
		MySharedPreferences.getInstance().put("HasRegister", false);
		MySharedPreferences.getInstance().put("Data", "");
		AppContext.getInstance().loadLocalInfo();
	}
}
