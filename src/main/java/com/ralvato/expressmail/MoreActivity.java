/*
 * Shows the "more" menu, where each row is routed through onClick by its view id. Rows that need a
 * signed-in user send other users to LoginActivity with a request code and the row id as
 * "FromUIID". onActivityResult resumes the intended screen only when the login screen returns that
 * same id as its result code. The phone-number label is reloaded from the "LoginInfo" preferences
 * on create, on every resume and after the account login flow. A dot beside the current-order
 * label reflects MainActivity's static new-info and read flags.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvato.file.MySharedPreferences;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Row containers; all six share this activity as their click listener, so onClick must cover
	 * each of their ids.
	 */
	private RelativeLayout lv_currentorder, lv_invite, lv_suggest,
			lv_account, lv_about, lv_his_order;
	private TextView tv_curorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more);
		setUpView();
	}
	private void setUpView(){
		((TextView)findViewById(R.id.tv_title)).setText(R.string.more);
		tv_curorder = (TextView)findViewById(R.id.tv_curorder);
		// The dot is shown only when MainActivity reports new info that is not yet read; it is
		// decided once here, so a later read does not remove it until the screen is created again.
		if(MainActivity.isNewInfo && !MainActivity.isInfoRead){
			showInfoTips(true);
			
		}else{
			
			showInfoTips(false);
		}
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
			}
		});
		// These ids must match the case labels in onClick; a row whose id has no case does nothing
		// when tapped.
		lv_currentorder = (RelativeLayout) findViewById(R.id.cur_order);
		lv_account = (RelativeLayout) findViewById(R.id.account);
		lv_his_order = (RelativeLayout) findViewById(R.id.his_order);
		lv_invite = (RelativeLayout) findViewById(R.id.invite);
		lv_about = (RelativeLayout) findViewById(R.id.about);
		lv_suggest = (RelativeLayout) findViewById(R.id.suggest);

		lv_currentorder.setOnClickListener(this);
		lv_account.setOnClickListener(this);
		lv_his_order.setOnClickListener(this);
		lv_invite.setOnClickListener(this);
		lv_about.setOnClickListener(this);
		lv_suggest.setOnClickListener(this);
		// Fills the account label at once; onResume refreshes it again after the user returns from
		// another screen.
		setMyAccount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggest:
			// Signed-out users go to login with request code 26 and the suggest row id; case 26 in
			// onActivityResult opens SuggestActivity if login returns that id.
			if (AppContext.hasLoginSuccessed) {
				openActivity(SuggestActivity.class);
			} else {
				openActivity(LoginActivity.class, 26,v.getId());
			}
			break;
		case R.id.about:

			Intent intent_ab = new Intent();
			intent_ab.putExtra("abouttype", "about");
			intent_ab.setClass(this, AboutActivity.class);
			startActivity(intent_ab);

			break;
		case R.id.account:
			// Login uses request code 0, which onActivityResult handles by refreshing the label;
			// the account screen uses 18, which falls to the default case there.
			if (!AppContext.hasLoginSuccessed) {
				Intent aintent = new Intent().setClass(this, LoginActivity.class);
				aintent.putExtra("FromUIID", R.id.account);
				startActivityForResult(aintent, 0);
			} else {
				Intent aintent = new Intent().setClass(this, AccountActivity.class);
				aintent.putExtra("FromUIID", R.id.account);
				startActivityForResult(aintent, 18);
			}
			break;
		case R.id.cur_order:
			if (AppContext.hasLoginSuccessed) {
				MobclickAgent.onEvent(MoreActivity.this,"myorder");
				openActivity(MyOrderActivity.class);
				// Marks the new info as read so the dot is hidden the next time this screen is
				// built; the dot on the current screen stays as it is.
				MainActivity.isInfoRead = true;
			} else {
				openActivity(LoginActivity.class, 25,v.getId());
			}
			break;
			case R.id.his_order:
				openActivity(QueryExpressActivity.class);
				break;
			case R.id.invite:
				openActivity(ShareActivity.class);
				break;
		}
	}
	/**
	 * Sends the tapped row's id as "FromUIID" so the started screen can return it as its result
	 * code.
	 */
	private void openActivity(Class<?> c, int requestCode,int UIid){
		Intent intent = new Intent();
		intent.setClass(this, c);
		intent.putExtra("FromUIID", UIid);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// The result code is compared with a view id, not with RESULT_OK. For example, login
			// must finish with resultCode R.id.account before the label is refreshed here.
			if (resultCode == R.id.account) {
				setMyAccount();
			}
			break;
		case 25:
			if (resultCode == R.id.cur_order) {
				openActivity(MyOrderActivity.class);
			}
			break;
		case 26:
			if (resultCode == R.id.suggest) {
				openActivity(SuggestActivity.class);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts the activity without waiting for a result and passes type as the "Type" extra.
	 */
	public void openActivity(Class<?> cls, int type) {
		Intent intent = new Intent().setClass(this, cls);
		intent.putExtra("Type", type);
		startActivity(intent);
	};
	private void setMyAccount() {
		
		// The "LoginInfo" store is opened before the "user" value is read from the same shared
		// instance.
		MySharedPreferences.getInstance().open("LoginInfo");
		TextView tvPhoneNo = (TextView) findViewById(R.id.tv_phoneno);
		if (!AppContext.hasLoginSuccessed) {
			// Shown instead of a phone number while no login has succeeded; the text means "not
			// logged in yet".
			tvPhoneNo.setText("尚未登录");
		} else {
			String phone = MySharedPreferences.getInstance().getString(
					"user");
			tvPhoneNo.setText(phone);
		}
	}
	private void showInfoTips(boolean isshow){
		if(isshow){
			Drawable drawable= getResources().getDrawable(R.drawable.skin_point_new);  
			// setCompoundDrawables draws only drawables that already have bounds, so the dot is
			// sized to its minimum width and height first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			tv_curorder.setCompoundDrawables(null, null, drawable, null);
		}else{
			tv_curorder.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired with the onPause call below.
		MobclickAgent.onResume(this);
		setMyAccount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
