/*
 * Lets the user build a sender address from an area plus typed detail, or add a new contact, and
 * returns the address to the caller. init prefills the area from the current location, and onClick
 * routes the back, add, area and OK buttons. While the activity is resumed, an accelerometer
 * listener watches for a shake, vibrates, and posts a message to handler, which refills the area
 * and street from the latest location. On OK the address is set as the result, posted to the
 * server as a type 2 entry, and saved locally once the request ends. The span helpers share
 * curlength to track the last inserted marker.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralvato.adapter.HistorySenderDBAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.AddressDAO;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.Address;
import com.ralvato.model.CommonAddress;
import com.ralvato.model.Customer;
import com.ralvato.service.AddressService;
import com.ralvato.utils.TransferUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择历史发件人
 * 
 */
public class HistorySenderActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "HistorySenderActivity";
	private TextView mTvTitle = null;
	private ListView mListViewHistoty = null;
	private HistorySenderDBAdapter mAdpapter = null;
	private AddressDAO addressDao;
	private AddressService addressService;
	private SensorManager sensorManager; // 传感器管理器
	private Vibrator vibrator; // 震动
	/**
	 * The what code of shake messages; handler ignores any other code.
	 */
	private static final int SENSOR_SHAKE = 10; // 摇一摇识别码

	private EditText et_suggestAddress;
	private Button btn_area, btn_ok;
	private TextView tv_baseAddress;
	/**
	 * Length of the last marker string inserted, used by repaceEditText to delete exactly that
	 * prefix.
	 */
	private int curlength = 0;

	/**
	 * Server id for the saved address. onSuccess sets it before onFinish stores it as the local
	 * entry's name; it keeps its earlier value (initially empty) when no id arrives.
	 */
	private String sendId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the recipient layout, so the same view ids exist for init to look up.
		this.setContentView(R.layout.activity_historyreciver);

		// Both services are fetched once here, then used by the sensor listener and by the
		// onResume and onPause pair.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		this.addressDao = new AddressDAO(this);
		this.addressService = new AddressService();
		init();
		// Only the title is set; the other header texts keep what the layout gives them.
		mTvTitle.setText("选择历史发件人");

		mAdpapter = new HistorySenderDBAdapter(this);
		this.mListViewHistoty.setAdapter(mAdpapter);
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.common_title).findViewById(
				R.id.tv_title);
		mListViewHistoty = (ListView) findViewById(R.id.list_history);
		et_suggestAddress = (EditText) findViewById(R.id.suggest);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_area = (Button) findViewById(R.id.btn_other);
		tv_baseAddress = (TextView) findViewById(R.id.tv_baseaddress);

		// 获取百度定位结果
		BDLocation loc = AppContext.getInstance().getCurrentLoction();
		if (loc != null) {
			String curaddress = loc.getAddrStr();
			if (curaddress != null) {
				String address_province = loc.getProvince();
				String address_city = loc.getCity();
				String address_town = loc.getDistrict();
				String address;
				// City plus district for the four municipalities listed, province plus city
				// elsewhere, e.g. "浙江省" and "杭州市" give "浙江省杭州市".
				if (address_province.equals("北京市")
						|| address_province.equals("上海市")
						|| address_province.equals("天津市")
						|| address_province.equals("重庆市")) {
					address = address_city + address_town;
				} else {
					address = address_province + address_city;
				}
				btn_area.setText(address);
				tv_baseAddress.setText(address);
			}
		}

		findViewById(R.id.common_title).findViewById(R.id.btn_back)
				.setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_area.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_add:
			Intent intent = new Intent();
			intent.setClass(HistorySenderActivity.this,
					NewCustomerActivity.class);
			intent.putExtra("FromUIID", v.getId());
			startActivityForResult(intent, 5);
			break;
		case R.id.btn_ok:
			Intent myintent = new Intent();
			String address = tv_baseAddress.getText().toString();
			final String baseaddr = address;
			String et_address = et_suggestAddress.getText().toString();
			// Only the typed detail is limited: 30 or more characters show a warning and keep the
			// screen open with no result set.
			if (et_address.length() >= 30) {
				MainActivity.showWarnToast("您输入的地址太长,我们可能无法正确发送...");
				break;
			}
			address += et_address;
			myintent.putExtra("Address", address);
			// Echoes the caller's FromUIID as the result code. Without the extra it is -1, the
			// same value as RESULT_OK.
			int reslut = getIntent().getIntExtra("FromUIID", -1);
			setResult(reslut, myintent);

			final String fulladdr = address;
			CommonAddress comaddr = new CommonAddress();
			comaddr.setAddress(TransferUtils.Encode(fulladdr));
			comaddr.setArea(TransferUtils.Encode(baseaddr));
			comaddr.setName("");
			comaddr.setPhonenumber("");
			// Type 2 marks a sender entry, both on the server and in the local entry below.
			comaddr.setType(2);
			// The activity finishes right after this call without waiting. loopj runs onFinish
			// after onSuccess or failure, so the local save uses any id this response supplied.
			addressService.add(comaddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					Address entity = new Address();
					entity.setDate(System.currentTimeMillis());
					// The area is read from the button when the request ends, so it reflects the
					// button text at that moment rather than baseaddr.
					entity.setArea(HistorySenderActivity.this.btn_area.getText().toString());
					entity.setAddress(fulladdr);
					entity.setBak(fulladdr);
					entity.setIsdefault(0);
					entity.setIssync(0);
					entity.setType(2);
					entity.setKey(AppContext.userinfo.getUserkey());
					entity.setName(sendId);
					addressDao.Add(entity);
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						// An id is taken only when result is 1. A JSON error is printed and sendId
						// stays unchanged.
						if (json.getInt("result") == 1) {
							String data = json.getString("data");
							JSONObject json1 = new JSONObject(data);
							sendId = json1.getString("id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			finish();
			break;
		case R.id.btn_other:
			Intent intentcity = new Intent();
			intentcity.setClass(HistorySenderActivity.this,
					SelectCityActivity.class);
			intentcity.putExtra("FromUIID", v.getId());
			startActivityForResult(intentcity, 13);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			// NewCustomerActivity was passed btn_add's id as FromUIID, and that id is what comes
			// back as the result code here.
			if (resultCode == R.id.btn_add) {
				// Opens the HistorySender store before put. The contact is saved under its phone
				// number, then the list reloads.
				MySharedPreferences.getInstance().open("HistorySender");
				Customer c = new Customer();
				c.setName(data.getStringExtra("Name"));
				c.setAddress(data.getStringExtra("Address"));
				c.setTelphone(data.getStringExtra("PhoneNumber"));
				MySharedPreferences.getInstance().put(c.getTelphone(),
						c.toJsonXML());
				mAdpapter.refresh();
			}
			break;
		case 13:
			// The area is province name plus admin name, written to both the button and the prefix
			// view.
			if (resultCode == Activity.RESULT_OK) {
				String province = data.getStringExtra("ProvinceName");
				String adminname = data.getStringExtra("AdminName");
				btn_area.setText(province + adminname);
				tv_baseAddress.setText(province + adminname);
			}
			break;
		}
	}

	// 插入自定义控件
	private void insertEditText(String str) {
		// Wraps the text in marker tags and covers it with one image span. For example, "Li"
		// becomes a 15-character string, "[name]" being 6 and "[/name]" 7. That length goes into
		// curlength; without a bitmap nothing changes.
		Bitmap bm = TransferUtils.createBitmap(HistorySenderActivity.this, str);
		if (bm != null) {
			ImageSpan imageSpan = new ImageSpan(this, bm);
			SpannableString spannableString = new SpannableString("[name]" + str
					+ "[/name]");
			spannableString.setSpan(imageSpan, 0, ("[name]" + str + "[/name]")
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int index = et_suggestAddress.getSelectionStart(); // 获取光标所在位置
			Editable editable = et_suggestAddress.getEditableText(); // 获取EditText的文字
			// Either branch ends up putting the span after the existing text, whatever the cursor
			// position.
			if (index < 0 || index >= editable.length()) {
				editable.append(spannableString);
			} else {
				editable.insert(editable.length(), spannableString); // 在末尾插入文字
			}
			this.curlength = spannableString.length();
		}
	}

	// 替换
	private void repaceEditText(String newstr) {
		Editable editable = et_suggestAddress.getEditableText();
		// Removes the previous marker before building the new one. If no bitmap is made, the text
		// stays without a marker and curlength is not reset.
		editable.delete(0, this.curlength);
		Bitmap bm = TransferUtils.createBitmap(HistorySenderActivity.this, newstr);
		if (bm != null) {
			ImageSpan imageSpan = new ImageSpan(this, bm);
			SpannableString spannableString = new SpannableString("[name]"
					+ newstr + "[/name]");
			spannableString.setSpan(imageSpan, 0, ("[name]" + newstr
					+ "[/name]").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editable.insert(0, spannableString); // 在开头插入文字
			this.curlength = spannableString.length();
		}
	}

	// 添加
	@SuppressWarnings("unused")
	private void addEditText(String newstr) {
		// Inserts at the start without deleting, so earlier markers stay after the new one;
		// curlength then covers only this newest marker.
		Editable editable = et_suggestAddress.getEditableText();
		Bitmap bm = TransferUtils.createBitmap(HistorySenderActivity.this, newstr);
		if (bm != null) {
			ImageSpan imageSpan = new ImageSpan(this, bm);
			SpannableString spannableString = new SpannableString("[name]"
					+ newstr + "[/name]");
			spannableString.setSpan(imageSpan, 0, ("[name]" + newstr
					+ "[/name]").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editable.insert(0, spannableString); // 在开头插入文字
			this.curlength = spannableString.length();
		}
	}

	private String getAddress(String address) {
		// Removes both tags and keeps the text between them, e.g. "[name]Li[/name]Road" gives
		// "LiRoad".
		return address.replace("[name]", "").replace("[/name]", "");
	}

	// 摇一摇监听程序
	/** 传感器监听 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		// Runs for each accelerometer reading while the listener is registered in onResume. The
		// three values are accelerations in m/s² including gravity.
		@Override
		public void onSensorChanged(SensorEvent event) {

			// 传感器信息改变时执行该方法
			float[] values = event.values;
			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正
			Log.i(TAG, "x轴方向的重力加速度" + x + "；y轴方向的重力加速度" + y + "；z轴方向的重力加速度"
					+ z);
			// 任一方向的重力加速度超过阈值即视为摇晃
			int medumValue = 14;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				// Gives 200 ms of vibration as feedback for the detected shake.
				vibrator.vibrate(200);
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				// The work is handed to handler, which was created with the activity, so the view
				// updates run on that handler's thread.
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// 处理摇一摇消息
	Handler handler = new Handler() {
		// On a shake message it reads the location again, the same way init does, then also puts
		// the street into the detail field.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				// 处理摇操作
				BDLocation loc = AppContext.getInstance().getCurrentLoction();
				if (loc != null) {
					String curaddress = loc.getAddrStr();
					if (curaddress != null) {
						String address_province = loc.getProvince();
						String address_city = loc.getCity();
						String address_town = loc.getDistrict();
						String address_stress = loc.getStreet();
						String address;
						if (address_province.equals("北京市")
								|| address_province.equals("上海市")
								|| address_province.equals("天津市")
								|| address_province.equals("重庆市")) {
							address = address_city + address_town;
						} else {
							address = address_province + address_city;
						}
						// Both views get the area, so the saved area and the prefix the OK button
						// uses agree. Any typed text is replaced.
						btn_area.setText(address);
						tv_baseAddress.setText(address);
						et_suggestAddress.setText(address_stress);
					}
				}
				Log.i(TAG, "检测到摇晃，执行操作！");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the accelerometer is only read while the
		// screen is in front. SENSOR_DELAY_NORMAL is the slowest standard rate.
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) { // 取消监听器
			// Unregistering stops readings and shake messages while paused; the analytics pause
			// follows, matching the resume call.
			sensorManager.unregisterListener(sensorEventListener);
		}
		MobclickAgent.onPause(this);
	}

}
