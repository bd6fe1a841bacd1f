/*
 * Home grid: IndexGridAdapter draws the service cells, and a tap opens the activity at the same
 * index in ITEMS.
 */
package com.ralvato.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvato.adapter.IndexGridAdapter;
import com.ralvato.expressmail.R;
import com.dorlevex.express.CityLogisticsActivity;
import com.dorlevex.express.HouseMovingActivity;
import com.dorlevex.express.PersonSentStraightActivity;
import com.dorlevex.express.SendExpressActivity;

/**
 * 旧版首页：服务宫格，顺序与 index_item_service 一致
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Indexed by grid position, so it needs an entry for each cell the adapter shows; a position
	 * past the fourth entry throws ArrayIndexOutOfBoundsException.
	 */
	private static final Class<?>[] ITEMS = { SendExpressActivity.class, PersonSentStraightActivity.class,
			CityLogisticsActivity.class, HouseMovingActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pp_pager_home, container, false);
		GridView gridView = (GridView) rootView.findViewById(R.id.gv_home);
		gridView.setAdapter(new IndexGridAdapter(getActivity()));
		gridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every target receives FromUIID as the string "1", not as an int.
		Intent intent = new Intent(getActivity(), ITEMS[position]);
		// 发快递读取字符串 FromUIID
		intent.putExtra("FromUIID", "1");
		startActivity(intent);
	}
}
