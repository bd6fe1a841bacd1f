package com.ralvato.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.HousePhone;

import java.util.List;

/**
 * Companies with their phone numbers (house moving, same-city logistics). The call button of a
 * row dials that company.
 */
public class HouseMovingAdapter extends BaseAdapter {

	private List<HousePhone> datas;

	public HouseMovingAdapter(List<HousePhone> datas) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pp_house_moving_item, null);
			holder = new ViewHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.item_name);
			holder.Phone = (TextView) convertView.findViewById(R.id.item_phone);
			holder.Call = (Button) convertView.findViewById(R.id.btncall);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HousePhone item = datas.get(position);
		holder.Name.setText(item.getName());
		holder.Phone.setText(item.getPhone());
		// Set on every bind, because a recycled row keeps the listener of an earlier row.
		holder.Call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same call as the screens' callPhone: ACTION_CALL needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getPhone()));
				v.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView Name;
		TextView Phone;
		Button Call;
	}
}
