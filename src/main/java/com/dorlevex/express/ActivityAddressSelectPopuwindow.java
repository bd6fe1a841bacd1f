/*
 * Shows a full-width popup with three chained spinners over the SurfaceCityPicker area lists.
 * Choosing a province reloads the city spinner from city_map, and choosing a city reloads the
 * district spinner from couny_map. The OK button joins the three selected names into the static
 * result and then passes the click on to the caller's listener, which can read result. The popup
 * is focusable and is drawn over a translucent dark background.
 */
package com.dorlevex.express;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.ralvato.expressmail.R;
import com.dorlevex.view.Cityinfo;
import com.dorlevex.view.SurfaceCityPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的省市区选择，确定时 result 为“省-市-区”，再交给调用者的监听
 */
public class ActivityAddressSelectPopuwindow extends PopupWindow {
	/**
	 * Static, so it keeps the last confirmed choice across instances. It stays empty until OK is
	 * tapped, and a spinner with no items adds "null" to the joined string.
	 */
	public static String result = "";
	private SurfaceCityPicker mPicker = new SurfaceCityPicker();
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spCouny;
	private List<Cityinfo> mProvinces;
	private List<Cityinfo> mCities;
	private List<Cityinfo> mCounies;

	public ActivityAddressSelectPopuwindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.activity_address_select_popupwindow, null);
		spProvince = (Spinner) view.findViewById(R.id.province);
		spCity = (Spinner) view.findViewById(R.id.city);
		spCouny = (Spinner) view.findViewById(R.id.couny);
		mProvinces = mPicker.province_list;
		setItems(spProvince, mProvinces);
		spProvince.setOnItemSelectedListener(new Selected() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// A province id without an entry in city_map gives null, which setItems turns into
				// an empty spinner.
				mCities = mPicker.city_map.get(mProvinces.get(position).getId());
				setItems(spCity, mCities);
			}
		});
		spCity.setOnItemSelectedListener(new Selected() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// mCities is the list last loaded into spCity, so position indexes the same
				// entries the user sees.
				mCounies = mPicker.couny_map.get(mCities.get(position).getId());
				setItems(spCouny, mCounies);
			}
		});
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				result = spProvince.getSelectedItem() + "-" + spCity.getSelectedItem() + "-"
						+ spCouny.getSelectedItem();
				itemsOnClick.onClick(v);
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * A null list leaves the spinner with an empty adapter instead of failing.
	 */
	private void setItems(Spinner spinner, List<Cityinfo> list) {
		List<String> names = new ArrayList<String>();
		if (list != null) {
			for (Cityinfo info : list) {
				names.add(info.getCity_name());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(),
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Lets the two listeners above implement only onItemSelected, because losing the selection
	 * needs no action.
	 */
	private abstract class Selected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
