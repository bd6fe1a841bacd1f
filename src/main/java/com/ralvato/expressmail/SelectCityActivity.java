/*
 * Two-step picker on a single list. onCreate loads the provinces from ProvinceDAO into the
 * adapter. The first tap remembers the province and refills the same adapter with its entries from
 * CityDAO. The second tap returns both names and finishes. Whether mProvince is null is what tells
 * the two steps apart.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.dao.CityDAO;
import com.ralvato.dao.ProvinceDAO;
import com.ralvato.model.City;
import com.ralvato.model.Province;

import java.util.List;

/**
 * 选择地区：先选省，再选市（直辖市选区），返回 RESULT_OK 及 ProvinceName、AdminName
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<String> mAdapter;
	private List<Province> mProvinces;
	private List<City> mCities;
	private Province mProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);
		((TextView) findViewById(R.id.tv_title)).setText("选择地区");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ProvinceDAO dao = new ProvinceDAO(this);
		// Asks for rows from offset 0, with GetCount as the count narrowed to int.
		mProvinces = dao.GetScrollData(0, (int) dao.GetCount());
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (Province p : mProvinces) {
			mAdapter.add(p.getProvince());
		}
		ListView lv = (ListView) findViewById(R.id.list_city);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mProvince == null) {
			mProvince = mProvinces.get(position);
			// 直辖市列出所有区，其他省份只列地级市
			String name = mProvince.getProvince();
			// Matched by name prefix, so only names that start with these four cities get the
			// district list; for example 上海市 gives true.
			boolean isDirectCity = name.startsWith("北京") || name.startsWith("天津")
					|| name.startsWith("上海") || name.startsWith("重庆");
			mCities = new CityDAO(this).GetData(String.valueOf(mProvince.getProvinceID()), isDirectCity);
			// From here on, adapter positions index mCities instead of mProvinces.
			mAdapter.clear();
			for (City c : mCities) {
				mAdapter.add(c.getAdminName());
			}
		} else {
			Intent data = new Intent();
			data.putExtra("ProvinceName", mProvince.getProvince());
			// position lines up with mCities because the adapter was filled from it in the same
			// order.
			data.putExtra("AdminName", mCities.get(position).getAdminName());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
