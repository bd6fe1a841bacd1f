package com.ralvato.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralvato.expressmail.R;

import java.util.ArrayList;

/**
 * "What's new" lines of the about screen, one text row each.
 */
public class AboutAdapter extends ListRowAdapter<String, TextView> {

	public AboutAdapter(ArrayList<String> datas) {
		super(datas, R.layout.about_info_show);
	}

	@Override
	TextView newHolder(View row) {
		return (TextView) row.findViewById(R.id.infoshow);
	}

	@Override
	void bind(TextView holder, String item) {
		holder.setText(item);
	}
}
