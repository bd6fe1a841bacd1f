/*
 * Builds a sender or receiver address from a base area plus a typed detail, posts it to the server
 * through AddressService, then saves a local copy through AddressDAO and closes. The base area
 * comes from the current location, from the current-area button, or from SelectCityActivity. It is
 * kept on both btnArea and tvBaseAddress. The request callbacks share sendId and reciverId:
 * onSuccess fills one in, and onFinish writes it into the local record. The caller gets back the
 * page index it passed in as "currItem".
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.AddressDAO;
import com.ralvato.model.Address;
import com.ralvato.model.CommonAddress;
import com.ralvato.service.AddressService;
import com.ralvato.utils.TransferUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTvTitle;
	private Button btnArea;
	private Button btnCurrentArea;
	private Spinner spAddressType;
	private EditText etSuggest;
	private Button btnAdd;
	private TextView tvBaseAddress;
	private TextView tvTitle2;

	/**
	 * Position 0 is the sender address and position 1 the receiver address; the add button uses
	 * the same position to choose between addSendAddress and addReciverAddress.
	 */
	private String[] typeItems = new String[] { "发件地址", "收件地址" };
	/**
	 * Server-assigned ids, set by onSuccess of the matching add request and stored as the local
	 * entity's name in onFinish; they stay "" when no successful response arrives.
	 */
	private String sendId = "";
	private String reciverId = "";
	
	private AddressService addressService;
	
	/**
	 * Read from "currItem" and returned unchanged in the result intent, so the caller can go back
	 * to the same page.
	 */
	private int viewPagerCurrItem= 0;

	private AddressDAO addressDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewPagerCurrItem = getIntent().getIntExtra("currItem", 0);
		
		setContentView(R.layout.activity_add_address);

		addressDao = new AddressDAO(this);

		addressService = new AddressService();

		setUpViews();
	}

	public void setUpViews() {

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("添加常用地址");

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddAddressActivity.this.finish();
			}
		});

		spAddressType = (Spinner) findViewById(R.id.sp_address_type);
		btnArea = (Button) findViewById(R.id.btn_area);
		tvBaseAddress = (TextView) findViewById(R.id.tv_base_address);
		tvTitle2 = (TextView) findViewById(R.id.tv_title2);

		btnArea.setOnClickListener(this);

		btnCurrentArea = (Button) findViewById(R.id.btn_current_area);
		btnCurrentArea.setOnClickListener(this);

		etSuggest = (EditText) findViewById(R.id.et_suggest);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAddressType.setAdapter(adapter);
		spAddressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// Sender position refills area and street from the current location; receiver
				// position only clears the detail text and keeps whatever area is shown.
				switch (position) {
				case 0:
					tvTitle2.setText(typeItems[position]);
					setCurrentAddress();
					break;
				case 1:
					tvTitle2.setText(typeItems[position]);
					etSuggest.setText("");
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Prefills the area when the screen opens, using the same area rule as setCurrentAddress
		// but without copying the street into the detail field.
		BDLocation loc = AppContext.getInstance().getCurrentLoction();
		if (loc != null) {
			String curaddress = loc.getAddrStr();
			if (curaddress != null) {

				String address_province = loc.getProvince();
				String address_city = loc.getCity();
				String address_town = loc.getDistrict();
				String address;
				// For these four municipalities province and city are the same level, so city plus
				// district is used; for example a province and city of 上海市 with district D gives
				// 上海市D rather than 上海市上海市. Elsewhere the area is province plus city.
				if (address_province.equals("北京市")
						|| address_province.equals("上海市")
						|| address_province.equals("天津市")
						|| address_province.equals("重庆市")) {
					address = address_city + address_town;
				} else {
					address = address_province + address_city;
				}

				btnArea.setText(address);
				tvBaseAddress.setText(address);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_area:
			Intent intentcity = new Intent();
			intentcity.setClass(this, SelectCityActivity.class);
			intentcity.putExtra("FromUIID", v.getId());
			// Request code 13 is matched in onActivityResult, where the picked province and admin
			// name replace the area.
			startActivityForResult(intentcity, 13);
			break;
		case R.id.btn_current_area:
			setCurrentAddress();
			break;
		case R.id.btn_add:
			if (spAddressType.getSelectedItemPosition() == 0) {

				addSendAddress();

			} else {

				addReciverAddress();
			}

			break;

		}
	}

	/**
	 * 添加收件人地址
	 */
	public void addReciverAddress() {
		// Full address is the base area followed directly by the typed detail with no separator;
		// the server copy is passed through TransferUtils.Encode while the local record keeps
		// plain text.
		final String baseaddr = tvBaseAddress.getText().toString();
		String et_address = etSuggest.getText().toString();

		final String fulladdr = baseaddr + et_address;

		CommonAddress comaddr = new CommonAddress();
		comaddr.setAddress(TransferUtils.Encode(fulladdr));
		comaddr.setArea(TransferUtils.Encode(baseaddr));
		comaddr.setName("");
		comaddr.setPhonenumber("");
		comaddr.setType(1);// 收件人地址

		// In this HTTP client onFinish runs after onSuccess or onFailure, so reciverId is already
		// set when the local record is built; the local save and finish happen whether or not the
		// server accepted the address.
		addressService.add(comaddr, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();

				Address entity = new Address();
				entity.setDate(System.currentTimeMillis());
				entity.setArea(btnArea.getText().toString());
				entity.setAddress(fulladdr);
				entity.setBak(fulladdr);
				entity.setIsdefault(0);
				entity.setIssync(0);
				entity.setType(1);
				// AppContext.userinfo must already be set when this callback runs.
				entity.setKey(AppContext.userinfo.getUserkey());
				entity.setName(reciverId);
				addressDao.Add(entity);

				Intent it = new Intent();
				it.putExtra("currItem", viewPagerCurrItem);
				setResult(RESULT_OK, it);
				finish();

			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				try {
					// Expects "result" 1 with "data" holding JSON text that contains "id"; any
					// other result or a parse error leaves the id unchanged.
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					if (result == 1) {// 返回成功
						String data = json.getString("data");
						JSONObject json1 = new JSONObject(data);
						reciverId = json1.getString("id");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 添加发件人地址
	 */
	public void addSendAddress() {
		// Same flow as addReciverAddress, but type 2 is used on both the server and local objects
		// and sendId is filled instead.
		final String baseaddr = tvBaseAddress.getText().toString();
		String et_address = etSuggest.getText().toString();

		final String fulladdr = baseaddr + et_address;

		CommonAddress comaddr = new CommonAddress();
		comaddr.setAddress(TransferUtils.Encode(fulladdr));
		comaddr.setArea(TransferUtils.Encode(baseaddr));
		comaddr.setName("");
		comaddr.setPhonenumber("");
		comaddr.setType(2);// 寄件人地址

		addressService.add(comaddr, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				Address entity = new Address();
				entity.setDate(System.currentTimeMillis());
				entity.setArea(btnArea.getText().toString());
				entity.setAddress(fulladdr);
				entity.setBak(fulladdr);
				entity.setIsdefault(0);
				entity.setIssync(0);
				entity.setType(2);
				entity.setKey(AppContext.userinfo.getUserkey());
				entity.setName(sendId);

				addressDao.Add(entity);
				
				Intent it = new Intent();
				it.putExtra("currItem", viewPagerCurrItem);
				setResult(RESULT_OK, it);
				finish();

			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					if (result == 1) {// 返回成功
						String data = json.getString("data");
						JSONObject json1 = new JSONObject(data);
						sendId = json1.getString("id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Does nothing when there is no location or no address string; otherwise writes the area to
	 * the button and base label and the street into the detail field.
	 */
	public void setCurrentAddress() {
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

				btnArea.setText(address);

				tvBaseAddress.setText(address);
				etSuggest.setText(address_stress);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 13:
			if (resultCode == RESULT_OK) {
				// Assumes data is present whenever the result is RESULT_OK; the detail is cleared
				// because it belonged to the previous area.
				String province = data.getStringExtra("ProvinceName");
				String adminname = data.getStringExtra("AdminName");
				btnArea.setText(province + adminname);
				
				tvBaseAddress.setText(province + adminname);//设置发件或收件地址的基本地址部分
				etSuggest.setText("");
			}

			break;
		}

	}

}
