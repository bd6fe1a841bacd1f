package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.OrderTrail;

import java.util.List;

/**
 * Trail of one waybill of an order: time and state of each step.
 */
public class TrailAdapter extends BaseAdapter {

	private List<OrderTrail> datas;

	public TrailAdapter(List<OrderTrail> trails) {
		this.datas = trails;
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
		OrderTrail trail = datas.get(position);
		return getTrailView(convertView, parent, trail.getmTrailTime(), trail.getmTrailState());
	}

	/**
	 * Fills a list_trail_item row; ExpressTrailAdapter uses the same row.
	 */
	static View getTrailView(View convertView, ViewGroup parent, String time, String state) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_trail_item, null);
			holder = new ViewHolder();
			holder.Time = (TextView) convertView.findViewById(R.id.trail_time);
			holder.State = (TextView) convertView.findViewById(R.id.trail_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Time.setText(time);
		holder.State.setText(state);
		return convertView;
	}

	private static class ViewHolder {
		TextView Time;
		TextView State;
	}
}
