/*
 * Mine tab: reuses FoundFragment.inflateMenu for a five-entry list and opens the activity at the
 * tapped index in ITEMS.
 */
package com.ralvato.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralvato.expressmail.AccountActivity;
import com.ralvato.expressmail.ComonAddressActivity;
import com.ralvato.expressmail.FavCourierActivity;
import com.ralvato.expressmail.MyOrderActivity;
import com.ralvato.expressmail.R;
import com.dorlevex.express.MyMoreActivity;

/**
 * 我的：订单、常用地址、常用快递员、账号、更多
 */
public class MyFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Labels and target classes are paired by index, so adding an entry means adding it to both
	 * arrays.
	 */
	private static final String[] NAMES = { "我的订单", "常用地址", "常用快递员", "我的账号", "更多" };
	private static final Class<?>[] ITEMS = { MyOrderActivity.class, ComonAddressActivity.class,
			FavCourierActivity.class, AccountActivity.class, MyMoreActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return FoundFragment.inflateMenu(inflater, container, R.layout.pp_pager_my, "我的", NAMES, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The coursiertype extra is put on every intent, whichever entry was tapped. The
		// fragment's own startActivity is used, so no result comes back.
		Intent intent = new Intent(getActivity(), ITEMS[position]);
		// 常用快递员以管理模式打开
		intent.putExtra("coursiertype", "coursiermanage");
		startActivity(intent);
	}
}
