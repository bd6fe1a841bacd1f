package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvato.expressmail.R;

import java.util.ArrayList;

/**
 * "What's new" lines of the about screen, one text row each.
 */
public class AboutAdapter extends BaseAdapter {

	private ArrayList<String> datas;

	public AboutAdapter(ArrayList<String> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.about_info_show, null);
			holder = new ViewHolder();
			holder.Info = (TextView) convertView.findViewById(R.id.infoshow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Info.setText((position + 1) + "." + datas.get(position));
		return convertView;
	}

	private class ViewHolder {
		TextView Info;
	}
}
