/*
 * Discover tab: a titled list of four entries built by inflateMenu, where a tap opens the activity
 * at the same index in ITEMS. inflateMenu is shared with MyFragment and works with any layout that
 * has btn_back, tv_title and lv_list.
 */
package com.ralvato.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.expressmail.MainActivity;
import com.ralvato.expressmail.R;
import com.dorlevex.express.HouseMovingActivity;
import com.dorlevex.express.ShopActivity;
import com.zxing.activity.CaptureActivity;

/**
 * 发现：扫一扫、周边快递员、商城、搬家。扫描结果由宿主界面的 onActivityResult 处理
 */
public class FoundFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * NAMES and ITEMS are matched by index, so they must keep the same order and length.
	 */
	private static final String[] NAMES = { "扫一扫", "周边快递员", "商城", "搬家" };
	private static final Class<?>[] ITEMS = { CaptureActivity.class, MainActivity.class, ShopActivity.class,
			HouseMovingActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateMenu(inflater, container, R.layout.pp_pager_found, "发现", NAMES, this);
	}

	/**
	 * 发现和我的两页共用：标题栏（无返回键）加一个菜单列表 lv_list
	 */
	static View inflateMenu(LayoutInflater inflater, ViewGroup container, int layout, String title, String[] names,
			AdapterView.OnItemClickListener listener) {
		View rootView = inflater.inflate(layout, container, false);
		// INVISIBLE hides the button but keeps its space in the layout.
		rootView.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
		ListView lv = (ListView) rootView.findViewById(R.id.lv_list);
		lv.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(listener);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ITEMS[position]);
		if (position == 0) {
			// The scanner is started from the host activity rather than the fragment, so its
			// result reaches the activity with request code 0.
			getActivity().startActivityForResult(intent, 0);
		} else {
			startActivity(intent);
		}
	}
}
