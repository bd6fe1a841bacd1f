package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.CheckRecord;
import com.ralvato.utils.ExpressUtils;

import java.util.List;

/**
 * Query history: company logo and name, waybill number and the last known state. Shows the
 * caller's list itself, so its changes appear after notifyDataSetChanged.
 */
public class ExpressRecordAdapter extends BaseAdapter {

	private List<CheckRecord> datas;

	public ExpressRecordAdapter(List<CheckRecord> records) {
		this.datas = records;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_expressrecord_item, null);
			holder = new ViewHolder();
			holder.Logo = (ImageView) convertView.findViewById(R.id.icon_logo);
			holder.Name = (TextView) convertView.findViewById(R.id.express_company);
			holder.No = (TextView) convertView.findViewById(R.id.express_no);
			holder.Status = (TextView) convertView.findViewById(R.id.record_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckRecord record = datas.get(position);
		holder.Logo.setImageResource(ExpressUtils.getExpressIcon(record.getExpresscode()));
		holder.Name.setText(record.getExpressname());
		holder.No.setText(record.getRecordno());
		holder.Status.setText(record.getStatus());
		return convertView;
	}

	private class ViewHolder {
		ImageView Logo;
		TextView Name;
		TextView No;
		TextView Status;
	}
}
