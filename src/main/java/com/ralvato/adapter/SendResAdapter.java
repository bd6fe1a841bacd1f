package com.ralvato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Courier;

import java.util.List;

/**
 * Couriers a call was pushed to: name, company and phone. The list may be null (no couriers).
 */
public class SendResAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Courier> datas;

	public SendResAdapter(Context context, List<Courier> couriers) {
		mInflater = LayoutInflater.from(context);
		datas = couriers;
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pp_courier_item, null);
			holder = new ViewHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.tv_courier_name);
			holder.Express = (TextView) convertView.findViewById(R.id.tv_courier_express);
			holder.Phone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Courier courier = datas.get(position);
		holder.Name.setText(courier.getName());
		holder.Express.setText(courier.getOrg_name());
		holder.Phone.setText(courier.getTelphoneNumber());
		return convertView;
	}

	private class ViewHolder {
		TextView Name;
		TextView Express;
		TextView Phone;
	}
}
