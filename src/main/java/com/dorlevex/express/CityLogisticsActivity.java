/*
 * Shows a back-navigable screen listing logistics contacts, each pairing a name with a phone
 * number read from two parallel string-array resources. onCreate sets the layout and then calls
 * init, which builds the HousePhone list and hands it to a HouseMovingAdapter bound to the list
 * view.
 */
package com.dorlevex.express;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.HouseMovingAdapter;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.HousePhone;

import java.util.ArrayList;
import java.util.List;

public class CityLogisticsActivity extends BaseActivity implements
		OnClickListener {

	private ListView lvList;
	private HouseMovingAdapter adapter;
	private List<HousePhone> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pp_city_logistics);
		init();
	}

	private void init() {

		// 设置顶部导航
		((TextView) findViewById(R.id.tv_title)).setText("同城物流");
		ImageButton btnBack = ((ImageButton) findViewById(R.id.btn_back));
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		lvList = (ListView) findViewById(R.id.lv_list);
		datas = new ArrayList<HousePhone>();
		Resources res = getResources();
		String[] logisticsname = res.getStringArray(R.array.logistics_name);
		String[] logisticsphone = res.getStringArray(R.array.logistics_phone);
		// Names and phones are paired by index, so the phone array needs at least as many entries
		// as the name array; a shorter one throws ArrayIndexOutOfBoundsException, while extra
		// phones are ignored.
		for (int i = 0; i < logisticsname.length; i++) {
			HousePhone housephone = new HousePhone();
			housephone.setName(logisticsname[i]);
			housephone.setPhone(logisticsphone[i]);
			datas.add(housephone);
		}
		adapter = new HouseMovingAdapter(datas);
		lvList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
