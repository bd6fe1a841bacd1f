/*
 * Builds three horizontal spinners in code, each filled from SurfaceCityPicker and each reporting
 * to this view's single onItemSelected, which tells them apart by the parent spinner. A province
 * change reloads the cities and districts from their first entries, and a city change reloads the
 * districts. The stored indexes are what getCity_string reads. The listener hears only positions
 * that differ from the stored index.
 */
package com.dorlevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district spinners over the SurfaceCityPicker data. Each choice the user
 * makes is reported through OnSelectingListener; getCity_string gives the chosen names as an
 * address prefix.
 */
public class CityPicker extends LinearLayout implements AdapterView.OnItemSelectedListener {

	/**
	 * Called only with true, and only after a stored index has changed.
	 */
	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	private SurfaceCityPicker data = new SurfaceCityPicker();
	private List<Cityinfo> cities;
	private List<Cityinfo> counies;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner counySpinner;
	// The shown positions; the spinners' own first report of position 0 matches them and is not a
	// user choice.
	private int provinceIndex = 0;
	private int cityIndex = 0;
	private int counyIndex = 0;
	private OnSelectingListener mListener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		provinceSpinner = addSpinner(data.province_list);
		// The initial lists are those of the first province and its first city, matching the
		// indexes' start at 0. This needs both lists to exist and to be non-empty.
		cities = data.city_map.get(data.province_list.get(0).getId());
		citySpinner = addSpinner(cities);
		counies = data.couny_map.get(cities.get(0).getId());
		counySpinner = addSpinner(counies);
	}

	public void setOnSelectingListener(OnSelectingListener listener) {
		mListener = listener;
	}

	/**
	 * For example "广东省广州市天河区"; a municipality's name is not repeated: "北京市东城区".
	 */
	public String getCity_string() {
		String province = data.province_list.get(provinceIndex).getCity_name();
		String city = cities.get(cityIndex).getCity_name();
		// The city is dropped when its name equals the province name, so a municipality listed
		// under itself appears only once.
		return province + (city.equals(province) ? "" : city) + counies.get(counyIndex).getCity_name();
	}

	private Spinner addSpinner(List<Cityinfo> list) {
		Spinner spinner = new Spinner(getContext());
		setItems(spinner, list);
		spinner.setOnItemSelectedListener(this);
		// Weight 1 splits the row width evenly among the three spinners.
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		return spinner;
	}

	private void setItems(Spinner spinner, List<Cityinfo> list) {
		List<String> names = new ArrayList<String>();
		for (Cityinfo info : list) {
			names.add(info.getCity_name());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == provinceSpinner) {
			if (position == provinceIndex)
				return;
			provinceIndex = position;
			// Reloads from the new province, first its cities and then the first city's districts,
			// so the three spinners stay consistent.
			cities = data.city_map.get(data.province_list.get(position).getId());
			setItems(citySpinner, cities);
			// Resetting to 0 matches the first entry that the freshly loaded spinner shows.
			cityIndex = 0;
			counies = data.couny_map.get(cities.get(0).getId());
			setItems(counySpinner, counies);
			counyIndex = 0;
		} else if (parent == citySpinner) {
			if (position == cityIndex)
				return;
			cityIndex = position;
			counies = data.couny_map.get(cities.get(position).getId());
			setItems(counySpinner, counies);
			counyIndex = 0;
		} else {
			if (position == counyIndex)
				return;
			counyIndex = position;
		}
		if (mListener != null) {
			mListener.selected(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
