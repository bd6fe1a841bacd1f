/*
 * Lets the user edit a sender address and return it to the calling activity. The field starts from
 * the SenderAddress intent extra and can be overwritten from three sources: the city picker's
 * selection, the device's current located address, or an address sent back by MapAddressActivity.
 * Submitting an empty field shows a toast; otherwise the text is returned under SenderAddress with
 * the caller's FromUIID as the result code.
 */
package com.dorlevex.express;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.dorlevex.view.CityPicker;

public class CitySelectActivity extends Activity implements OnClickListener {
	
	private CityPicker cityPicker;
	private Button submit;
	private EditText detailedAddress;
	private Button btnDetailedAddress;
	private ImageView btnMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pp_activity_city_select);
		init();
	}
	
	private void init(){
		
		ImageView btnBack = (ImageView)this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The soft keyboard is hidden using the address field's window token before
				// closing, so it does not stay open over the previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(detailedAddress.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				CitySelectActivity.this.finish();
			}
		});
		
		((TextView) findViewById(R.id.tv_title)).setText("发快递");

		cityPicker = (CityPicker) findViewById(R.id.citypicker);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);

		// The callback reads detailedAddress when it fires, after init has assigned it a few lines
		// below.
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {

			
			@Override
			public void selected(boolean selected) {

				String strAdress = cityPicker.getCity_string();
				detailedAddress.setText(strAdress);
				// Moving the cursor to the end of the new text lets the user keep typing after the
				// picked city.
				detailedAddress.setSelection(strAdress.length());
			}
		});
		
		detailedAddress = (EditText)findViewById(R.id.detailed_address);
		btnDetailedAddress = (Button)findViewById(R.id.btn_detailed_address);
		btnDetailedAddress.setOnClickListener(this);
		btnMap = (ImageView)findViewById(R.id.map);
		btnMap.setOnClickListener(this);
		
		String	address = this.getIntent().getStringExtra("SenderAddress");
		detailedAddress.setText(address);
		detailedAddress.setSelection(address.length());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit:
			if (detailedAddress.length() == 0) {
				
				AppContext.showToast("地址不能为空");
			}
			else {
				
				Intent intent = new Intent();
				intent.putExtra("SenderAddress", detailedAddress.getText().toString());		
				// The result code is whatever the caller passed as FromUIID; with no such extra it
				// is -1, the same value as RESULT_OK.
				int FromUIID = this.getIntent().getIntExtra("FromUIID", -1);
				this.setResult(FromUIID, intent); 
				finish();
			}
			break;
		case R.id.btn_detailed_address:
			getDetailedAddress();
			break;
		case R.id.map:
			Intent intentMap = new Intent();
			intentMap.setClass(this, MapAddressActivity.class);
			// The map screen receives this view's id, R.id.map, as FromUIID; onActivityResult
			// below accepts only a result code equal to that id.
			intentMap.putExtra("FromUIID", v.getId());
			startActivityForResult(intentMap, 28);
			break;
		}		
	}
	
	private void getDetailedAddress(){
		
		// Nothing changes when no location is stored yet or it has no address string; the field is
		// then left as it was.
		BDLocation loc = AppContext.getInstance().getCurrentLoction();
		if (loc != null ) {

			String curaddress = loc.getAddrStr();
			if (curaddress != null)
			{
				
				String address_province	= loc.getProvince();
				String address_city = loc.getCity();
				String address_town= loc.getDistrict();
				String address_area = loc.getStreet();

				// 如果是直辖市，那么去除市区，取区就可以了
				String address;
				if (address_province.equals("北京市") || address_province.equals("上海市") ||
					address_province.equals("天津市") || address_province.equals("重庆市")) {
					
					address = address_city + address_town;
				}
				else {
					
					address = address_province + address_city;
				}
				
				detailedAddress.setText(curaddress);
				detailedAddress.setSelection(curaddress.length());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 28:
		{
			// Any other result code, such as one from a cancelled map screen, leaves the field
			// untouched.
			switch (resultCode) {
			case R.id.map:		
				String address = data.getStringExtra("SenderAddress");
				detailedAddress.setText(address);
				detailedAddress.setSelection(address.length());
				break;
			}
			break;
		}
		}
	}
}
