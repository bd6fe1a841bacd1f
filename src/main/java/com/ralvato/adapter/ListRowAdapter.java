package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A row per item of the caller's list (so its changes show after notifyDataSetChanged). A row is
 * inflated from the layout once, its views kept in a holder as the row's tag, and filled by bind.
 */
abstract class ListRowAdapter<T, H> extends BaseAdapter {

	protected List<T> datas;
	private int layout;

	ListRowAdapter(List<T> datas, int layout) {
		this.datas = datas;
		this.layout = layout;
	}

	abstract H newHolder(View row);

	abstract void bind(H holder, T item);

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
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
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layout, null);
			holder = newHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}
		bind(holder, datas.get(position));
		return convertView;
	}
}
