/*
 * Collects a courier pickup request (sender phone, pickup and delivery addresses, optional weight,
 * volume and description) and submits it through CallLogisticsService. On creation the fields are
 * pre-filled from the "HistoryReciver" and "HistorySender" preference stores, and the pickup
 * address is then replaced by a reverse-geocoded address of the current location once GeoCode
 * answers. Buttons open the contact picker, the address-history screens or the registration
 * screen, and onActivityResult routes each reply back into the form by request code. A successful
 * call finishes the screen with result code 32768 and the service response. A failed call also
 * finishes it.
 */
package com.ralvato.expressmail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.audio.AudioPlayer;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.listeners.GeoCodeListener;
import com.ralvato.model.Customer;
import com.ralvato.model.Goods;
import com.ralvato.service.CallLogisticsService;
import com.ralvato.service.ServiceCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 【物流信息填写界面】
 * 
 */
public class FormWLActivity extends BaseActivity implements View.OnClickListener,
		SensorEventListener {

	private EditText mEtToAddress = null;
	private EditText mEtSender = null;
	private EditText mEtFromAddress = null;
	private EditText mEtPackageWeight = null;
	private EditText mEtPackageVolume = null;
	private EditText mEtDescription = null;

	private ProgressDialog mWaitingDialog = null;
	private TextView mTvTitle = null;
	
	private SensorManager mSensorManger = null;

	private boolean isCallSuccess = false;
	/**
	 * initUI must run before registUI, and the title is set only after registUI because that is
	 * where mTvTitle is looked up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wlform);
		
		mSensorManger = (SensorManager)getSystemService(SENSOR_SERVICE);
		initUI();
		registUI();
		mTvTitle.setText(R.string.wlform);

	}

	/**
	 *初始化界面控件
	 */
	private void initUI() {
		// 请求中提示框
		mWaitingDialog = new ProgressDialog(this, R.style.Dialog);
		mWaitingDialog.setMessage("呼叫正在提交...");
		mWaitingDialog.setCancelable(false);

		mEtToAddress = (EditText) this.findViewById(R.id.et_toaddress);
		mEtSender = (EditText) this.findViewById(R.id.et_sender);
		mEtFromAddress = (EditText) this.findViewById(R.id.et_fromaddress);
		mEtPackageWeight = (EditText) this.findViewById(R.id.et_weight);
		mEtPackageVolume = (EditText) this.findViewById(R.id.et_volume);
		mEtDescription = (EditText) this.findViewById(R.id.et_description);

		mEtFromAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus change, gained or lost, moves the cursor to the end of the existing
				// text so typing appends to it.
				mEtFromAddress.setSelection(mEtFromAddress.length());
			}
		});
		mEtToAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mEtToAddress.setSelection(mEtToAddress.length());

			}
		});
		mEtSender.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mEtSender.setSelection(mEtSender.length());

			}
		});

		// 填写最后一次填写的信息
		try {
			// 填写发件人电话信息
			mEtSender.setText(AppContext.userinfo.getCellphone());
			// 填写最后一次地址信息
			MySharedPreferences.getInstance().open("HistoryReciver");
			// Takes the first key with a non-empty name; if every key is empty, the last key seen
			// is used. A value that splits into exactly three comma parts yields the middle part
			// (for "a,b,c" that is "b"); any other value, such as "a,b", is used whole.
			Map<String, ?> allReciver = MySharedPreferences.getInstance().getAll();
			if (!allReciver.isEmpty()) {
				String key = "";
				for (String k : allReciver.keySet()) {
					key = k;
					if (k.length() > 0) {
						break;
					}
				}
				// A non-String value throws here; the catch below then skips the rest of this
				// block, including the sender history.
				String data = (String) allReciver.get(key);
				String[] datas = data.split(",");
				String address = "";
				if(datas.length == 3){
					address = datas[1];
				}else{
					address = data;
				}
				mEtToAddress.setText(address);
			}  
			//获取填件人上一次提交的信息
			MySharedPreferences.getInstance().open("HistorySender");
			Map<String, ?> allSender = MySharedPreferences.getInstance().getAll();
			if(!allSender.isEmpty()){
				String key = "";
				for (String k : allSender.keySet()) {
					key = k;
					if(k.length()>0){
						break;
					}
				}
				String data = (String)allSender.get(key);
				String[] datas = data.split(",");
				String address="";
				if(datas.length ==3){
					address = datas[1];
				}else{
					address = data;
				}

				mEtFromAddress.setText(address);  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 反geocode当前位置
		BDLocation loc = AppContext.getInstance().getCurrentLoction();
		if (loc != null) {
			// Degrees are scaled to integer millionths for GeoPoint, e.g. latitude 39.915 becomes
			// 39915000.
			GeoCode.getInstance().reverseGeocode(
					new GeoPoint((int) (loc.getLatitude() * 1e6), (int) (loc
							.getLongitude() * 1e6)));
			//反geocode回调函数
			GeoCode.getInstance().registerCallback(new GeoCodeListener() {

				@Override
				public void onReverseGeocode(MKGeocoderAddressComponent address) {
					String strAddress = "";
					// When province and city are equal, the city is left out so the name is not
					// repeated; with both "X", the result is "X" + district + street + number.
					if (address.province.equals(address.city)) {
						strAddress = address.province + address.district
								+ address.street + address.streetNumber;
					} else {
						strAddress = address.province + address.city
								+ address.district + address.street
								+ address.streetNumber;
					}
					//默认添加当前位置
					mEtFromAddress.setText(strAddress);
				}

				@Override
				public void onGeocode(GeoPoint pt) {

				}
			});
		}
	}
	
	/**
	 * 注册控件的点击响应的函数
	 */
	private void registUI() {
		// The express-choice button gets no listener here, so its onClick branch runs only if a
		// click reaches this handler from somewhere else.
		findViewById(R.id.btn_fill_sender).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_fill_toaddress).setOnClickListener(this);
		findViewById(R.id.btn_fill_fromaddress).setOnClickListener(this);

		findViewById(R.id.common_title).findViewById(R.id.btn_back)
				.setOnClickListener(this);
		// The title TextView lives inside the shared common_title layout, so it is looked up
		// through that container.
		mTvTitle = (TextView) (findViewById(R.id.common_title))
				.findViewById(R.id.tv_title);
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_fill_sender:
			// Request code 1: the picked contact's phone number is filled into the sender field in
			// onActivityResult.
			intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_chose_express:
			this.openActivity(ExpressActivity.class, 3, v.getId());// 打开选择邮寄方式界面
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			isCallSuccess = false;
			//判断用户是否是已注册用户
			if (AppContext.getInstance().hasRegister()) {
				//请求call调度服务
				this.send();
				// After 10 s with the call still waiting (its dialog up: send() shows it only when
				// it calls the service, and the reply dismisses it), the screen reports a timeout
				// and closes.
				v.postDelayed(new Runnable() {

					public void run() {
						if (!isCallSuccess && mWaitingDialog.isShowing()) {
							AppContext.showToast("呼叫超时");
							mWaitingDialog.dismiss();
							finish();
						}
					}
				}, 10000);
			} else {
				// Request code 0: if the registration screen returns the send button's id as
				// resultCode, onActivityResult calls send() directly.
				this.openActivity(RegisterActivity.class, 0, v.getId());//如果未注册，进入注册
			}
			break;
		case R.id.btn_fill_fromaddress:
			this.openActivity(HistorySenderActivity.class, 6, v.getId());//打开历史发件人地址
			break;
		case R.id.btn_fill_toaddress:
			this.openActivity(HistoryReciverActivity.class, 4, v.getId());//打开历史收件人地址
			break;
		}

	}

	/**
	 * 启动activity
	 */
	private void openActivity(Class<?> c, int requestCode, int UIid) {
		// The clicked button's id travels as "FromUIID", and onActivityResult compares resultCode
		// against those same view ids.
		Intent intent = new Intent();
		intent.setClass(FormWLActivity.this, c);
		intent.putExtra("FromUIID", UIid);
		intent.putExtra("phoneno", mEtSender.getText().toString());
		startActivityForResult(intent, requestCode);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes match those passed to openActivity and the contact picker: 6 pickup
		// history, 4 delivery history, 3 express choice, 0 registration, 1 contacts.
		switch (requestCode) {
		case 6:
			switch (resultCode) {
			case R.id.btn_fill_fromaddress:
				String from = data.getStringExtra("Address");
				mEtFromAddress.setText(from);
				break;
			}
			break;
		case 4:
			switch (resultCode) {
			case R.id.btn_fill_toaddress:
				String address = data.getStringExtra("Address");
				mEtToAddress.setText(address);
				break;
			}
			break;
		case 3:
			break;
		case 0:
			switch (resultCode) {
			case R.id.btn_send:
				this.send();
				break;
			}
			break;
		case 1:
				// A null data Intent, as when the picker is left without a choice, returns early
				// and skips the super call.
				if(data!=null){
				Uri uri = data.getData();
				Cursor contact = getContentResolver().query(uri, null, null,
						null, null);
				// 获取联系人对应的各个数据
				contact.moveToFirst();
				// 获取是否存储电话号码的列索引
				int idx = contact
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
				// 联系人是否存储了电话号码
				int hasPhone = contact.getInt(idx);
				// Stays as the sender field text when the contact has no phone number or no phone
				// rows are found.
				String result = "对应联系人没有存储手机号";
				// 获取联系人的号码
				if (hasPhone > 0) {
					// 获取联系人id
					idx = contact.getColumnIndex(ContactsContract.Contacts._ID);
					String contactId = contact.getString(idx);
					Cursor phones = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { contactId }, null);
					if (phones.moveToFirst()) {
						// Each row overwrites result, so a contact with several numbers ends up
						// with the last one.
						for (; !phones.isAfterLast(); phones.moveToNext()) {
							int index = phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							result = phones.getString(index);
						}
						if (!phones.isClosed()) {
							phones.close();
						}
					}
				}
				contact.close();
				mEtSender.setText(result);
				} else {
					return;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void send() {
		// Only sender, pickup and delivery address are required; weight, volume and description
		// may be empty strings.
		if (mEtSender.length() == 0 || mEtToAddress.length() == 0
				|| mEtFromAddress.length() == 0) {
			AppContext.showToast("信息没有填写完整!");
		} else {
			Goods goods = null;
			goods = new Goods();
			goods.setWeight(mEtPackageWeight.getText().toString());
			goods.setDescription(mEtDescription.getText().toString());
			goods.setVolume(mEtPackageVolume.getText().toString());
			Customer sender = new Customer();
			String senderAddress = mEtFromAddress.getText().toString();
			sender.setAddress(senderAddress);
			String senderPhone = mEtSender.getText().toString();
			// The sender's phone number also serves as their name.
			sender.setName(senderPhone);
			sender.setTelphone(senderPhone);
			BDLocation loc = AppContext.getInstance().getCurrentLoction();
			// Without a current location, nothing is sent, no dialog is shown, and no history is
			// saved.
			if (loc == null) {
				Toast.makeText(AppContext.getInstance(), "无法定位您的位置", Toast.LENGTH_LONG).show();
			} else {
				sender.setCurrentLocation(loc);
				Customer receiver = new Customer();
				String receiverAddress = mEtToAddress.getText().toString();
				receiver.setAddress(receiverAddress);
				goods.setSender(sender);
				goods.setReceiver(receiver);

				//呼叫快递
				mWaitingDialog.show();
				CallLogisticsService callLogisticsService = new CallLogisticsService();
				callLogisticsService
						.callLogistics(goods, new ServiceCallback() {

							// The dialog is dismissed and the screen finishes on either outcome.
							// Only on success is isCallSuccess set, which keeps the timeout
							// runnable from acting, and the response is returned with code 32768.
							public void response(boolean reslut, Object obj) {
								mWaitingDialog.dismiss();
								if (reslut) {
									isCallSuccess = true;
									Intent data = new Intent();
									data.putExtra("CALLERRESPONSE", obj.toString());
									FormWLActivity.this.setResult(32768, data);
								}
								FormWLActivity.this.finish();
							}
						});

				//保存发件人信息，hash是为了去掉重复的历史记录
				MySharedPreferences.getInstance().open("HistorySender");
				if (!MySharedPreferences.getInstance()
						.containValue(senderAddress)) {
					String key = String.valueOf(senderAddress.hashCode());
					MySharedPreferences.getInstance().put(key, senderAddress);
				}
				//保存收件人信息，hash是为了去掉重复的历史记录
				MySharedPreferences.getInstance().open("HistoryReciver");
				if (!MySharedPreferences.getInstance().containValue(
						receiverAddress)) {
					String key = String.valueOf(receiverAddress.hashCode());
					MySharedPreferences.getInstance().put(key, receiverAddress);
				}
			}
		}

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {       
	}

	//摇动手机时震动并播放提示音
	public void onSensorChanged(SensorEvent event) {       
		// 传感器信息改变时执行该方法
		float[] values = event.values;
		// Takes the largest absolute value of the three axes. For values (3, -20.5, 9.8), the
		// result is 20.5, which passes the threshold of 19 and triggers a 300 ms vibration plus
		// the shake sound.
		float x = Math.abs(values[0]);
		float y = Math.abs(values[1]);
		float z = Math.abs(values[2]);
		float value = Math.max(x, y);
		value = Math.max(value, z);
		
		if (Math.abs(value) > 19) {
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(300);
			AudioPlayer.getInstance().playRes(this, R.raw.shake_sound);
			
		}


	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired between onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
