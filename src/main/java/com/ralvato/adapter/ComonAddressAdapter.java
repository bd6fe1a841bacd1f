package com.ralvato.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralvato.model.CommonAddress;

import java.util.List;

/**
 * Only a field type in SendAddressFrgt and ReciveAddressFrgt, which list through the history DB
 * adapters instead; nothing constructs it.
 */
public class ComonAddressAdapter extends ArrayAdapter<CommonAddress> {

	public ComonAddressAdapter(Context context, List<CommonAddress> datas) {
		super(context, android.R.layout.simple_list_item_1, datas);
	}
}
