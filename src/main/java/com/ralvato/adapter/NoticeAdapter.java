package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Notice;

import java.util.List;

/**
 * System notices; a tapped row is opened by its url (NoticeActivity).
 */
public class NoticeAdapter extends BaseAdapter {

	private List<Notice> datas;

	public NoticeAdapter(List<Notice> notices) {
		this.datas = notices;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pp_list_notice_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(datas.get(position).getUrl());
		return convertView;
	}
}
