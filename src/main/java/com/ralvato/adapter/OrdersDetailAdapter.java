package com.ralvato.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralvato.model.Goods;

import java.util.List;

/**
 * Only a field type in OrderDetailActivity, which shows the order as text instead; nothing
 * constructs it.
 */
public class OrdersDetailAdapter extends ArrayAdapter<Goods> {

	public OrdersDetailAdapter(Context context, List<Goods> datas) {
		super(context, android.R.layout.simple_list_item_1, datas);
	}
}
