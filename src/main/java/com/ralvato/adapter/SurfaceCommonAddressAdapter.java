package com.ralvato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.SurfaceCity;

import java.util.List;

/**
 * Stored send addresses. Tapping a row returns its "sheng", "shi", "qu" and "detail" to the
 * screen that opened the given activity (request 103) and finishes that activity.
 */
public class SurfaceCommonAddressAdapter extends ListRowAdapter<SurfaceCity, SurfaceCommonAddressAdapter.ViewHolder> {

	private Activity mActivity;

	public SurfaceCommonAddressAdapter(List<SurfaceCity> datas, Context context) {
		super(datas, R.layout.surface_common_address);
		mActivity = (Activity) context;
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, final SurfaceCity item) {
		holder.Area.setText(item.getSheng() + "-" + item.getShi() + "-" + item.getQu());
		holder.Detail.setText(item.getDetail());
		// Set on every bind so that a recycled row returns its own address.
		holder.Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sheng", item.getSheng());
				intent.putExtra("shi", item.getShi());
				intent.putExtra("qu", item.getQu());
				intent.putExtra("detail", item.getDetail());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});
	}

	static class ViewHolder {
		View Row;
		TextView Area;
		TextView Detail;

		ViewHolder(View row) {
			Row = row;
			Area = (TextView) row.findViewById(R.id.tv_area);
			Detail = (TextView) row.findViewById(R.id.tv_address);
		}
	}
}
