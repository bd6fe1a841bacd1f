/*
 * Shows each courier as one pp_courier_item row: the constructor hands the list and the row layout
 * to ListRowAdapter, newHolder looks up the row's three text views once, and bind fills them with
 * the courier's name, company and phone.
 */
package com.ralvato.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Courier;

import java.util.List;

/**
 * Couriers a call was pushed to: name, company and phone. The list may be null (no couriers).
 */
public class SendResAdapter extends ListRowAdapter<Courier, SendResAdapter.ViewHolder> {

	/**
	 * The context argument is not stored; only the list and the row layout go to the base class.
	 */
	public SendResAdapter(Context context, List<Courier> couriers) {
		super(couriers, R.layout.pp_courier_item);
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, Courier item) {
		holder.Name.setText(item.getName());
		holder.Express.setText(item.getOrg_name());
		holder.Phone.setText(item.getTelphoneNumber());
	}

	static class ViewHolder {
		TextView Name;
		TextView Express;
		TextView Phone;

		ViewHolder(View row) {
			Name = (TextView) row.findViewById(R.id.tv_courier_name);
			Express = (TextView) row.findViewById(R.id.tv_courier_express);
			Phone = (TextView) row.findViewById(R.id.tv_phone);
		}
	}
}
