package com.ralvato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.SurfaceCity;

import java.util.List;

/**
 * Stored send addresses. Tapping a row returns its "sheng", "shi", "qu" and "detail" to the
 * screen that opened the given activity (request 103) and finishes that activity.
 */
public class SurfaceCommonAddressAdapter extends BaseAdapter {

	private List<SurfaceCity> datas;
	private Activity mActivity;

	public SurfaceCommonAddressAdapter(List<SurfaceCity> datas, Context context) {
		this.datas = datas;
		this.mActivity = (Activity) context;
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.surface_common_address, null);
			holder = new ViewHolder();
			holder.Area = (TextView) convertView.findViewById(R.id.tv_area);
			holder.Detail = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SurfaceCity item = datas.get(position);
		holder.Area.setText(item.getSheng() + "-" + item.getShi() + "-" + item.getQu());
		holder.Detail.setText(item.getDetail());
		// Set on every bind so that a recycled row returns its own address.
		convertView.setOnClickListener(new View.OnClickListener() {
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
		return convertView;
	}

	private class ViewHolder {
		TextView Area;
		TextView Detail;
	}
}
