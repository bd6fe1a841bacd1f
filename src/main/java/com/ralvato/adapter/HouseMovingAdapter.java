package com.ralvato.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.HousePhone;

import java.util.List;

/**
 * Companies with their phone numbers (house moving, same-city logistics). The call button of a
 * row dials that company.
 */
public class HouseMovingAdapter extends ListRowAdapter<HousePhone, HouseMovingAdapter.ViewHolder> {

	public HouseMovingAdapter(List<HousePhone> datas) {
		super(datas, R.layout.pp_house_moving_item);
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, final HousePhone item) {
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
	}

	static class ViewHolder {
		TextView Name;
		TextView Phone;
		Button Call;

		ViewHolder(View row) {
			Name = (TextView) row.findViewById(R.id.item_name);
			Phone = (TextView) row.findViewById(R.id.item_phone);
			Call = (Button) row.findViewById(R.id.btncall);
		}
	}
}
