/*
 * Serves the "more" menu and routes each row to its screen. The QR and about rows both open
 * AboutActivity and differ only in the "abouttype" extra. The feedback row opens SuggestActivity
 * only when AppContext.hasLoginSuccessed is set. Otherwise it opens LoginActivity for result with
 * request code 26 and passes its own view id as "FromUIID". onActivityResult opens feedback when
 * the login screen returns that id as its result code. Logout clears saved records, the static
 * login flags and stored credentials, then replaces this screen with LoginActivity.
 */
package com.dorlevex.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvato.expressmail.AboutActivity;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.LoginActivity;
import com.ralvato.expressmail.R;
import com.ralvato.expressmail.ResetPosswordActivity;
import com.ralvato.expressmail.SuggestActivity;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.utils.Utils;

public class MyMoreActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlMyQR;//我的二维码
	private RelativeLayout rlResetPwd;//重置密码
	private RelativeLayout lv_about;
	private RelativeLayout lv_suggest;
	private Button btnExitAccount;//退出登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pp_activity_more);
		setUpView();
	}

	private void setUpView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("更多");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rlMyQR = (RelativeLayout) findViewById(R.id.rl_my_qr);
		rlResetPwd = (RelativeLayout) findViewById(R.id.rl_reset_password);
		lv_about = (RelativeLayout) findViewById(R.id.about);
		lv_suggest = (RelativeLayout) findViewById(R.id.suggest);
		btnExitAccount = (Button) findViewById(R.id.btnExitAccount);
		
		rlMyQR.setOnClickListener(this);
		rlResetPwd.setOnClickListener(this);
		lv_about.setOnClickListener(this);
		lv_suggest.setOnClickListener(this);
		btnExitAccount.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_my_qr:{
				Intent intent_ab = new Intent();
				// "myqr" and "about" select what AboutActivity shows.
				intent_ab.putExtra("abouttype", "myqr");							
				intent_ab.setClass(MyMoreActivity.this,AboutActivity.class);
				startActivity(intent_ab);
			}
			break;
			case R.id.rl_reset_password:{
				Intent intent_ab = new Intent(MyMoreActivity.this,ResetPosswordActivity.class);
				startActivity(intent_ab);
			}
			break;
			case R.id.btnExitAccount:{
				// Resets saved records before the static flags and preferences, so nothing from
				// the old account survives the logout.
				Utils.saveFavCourierRecord(this,false);
				Utils.saveRecommendInfo(this, "");
				
				AppContext.hasLogined = false;
				AppContext.hasLoginSuccessed = false;
				// The user key is emptied along with both login flags, which the feedback row
				// checks.
				AppContext.userkey = "";
				clearAccountInfo();//退出登录的时候清空登录信息
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so Back from the login screen does not return to
				// it.
				finish();
				
			}
			break;
			case R.id.suggest:{
				if(com.ralvato.expressmail.AppContext.hasLoginSuccessed){
					openActivity(SuggestActivity.class);
				}else{
					// Request code 26 and the suggest id are the values onActivityResult checks to
					// resume the feedback flow.
					openActivity(LoginActivity.class,26,view.getId());
				}
			}
			break;
			case R.id.about:{
				Intent intent = new Intent();
				intent.putExtra("abouttype", "about");							
				intent.setClass(MyMoreActivity.this,AboutActivity.class);
				startActivity(intent);
		}
		break;
	}

}
	/**
	 * Starts c for result and tags it with the "FromUIID" extra. The started screen can then echo
	 * the id back as its result code.
	 */
	private void openActivity(Class<?> c,int requestCode,int UIid) {
		Intent intent = new Intent();
		intent.setClass(this, c);
		intent.putExtra("FromUIID", UIid);
		this.startActivityForResult(intent,requestCode);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 26:
			// 登录成功后回到意见反馈
			if(resultCode==R.id.suggest){
				openActivity(SuggestActivity.class);
			}
			break;

		default:
			break;
		}
	}
	// 清除登录信息和保存的userkey
		private void clearAccountInfo() {
			// 每次退出的时候都需把登陆数据清零
			MySharedPreferences.getInstance().open("LoginInfo");
			// Resets the flags and stored username and password under "LoginInfo", then the
			// registration data under "LocalInfo".
			MySharedPreferences.getInstance().put("hasregister", false);
			MySharedPreferences.getInstance().put("autologin", false);
			MySharedPreferences.getInstance().put("user", "");
			MySharedPreferences.getInstance().put("pwd", "");
			MySharedPreferences.getInstance().open("LocalInfo");
			MySharedPreferences.getInstance().put("HasRegister", false);
			MySharedPreferences.getInstance().put("Data", "");
			// Reloads so AppContext picks up the cleared values.
			AppContext.getInstance().loadLocalInfo();
		}

}
