package com.ralvato.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.OrderTrail;

import java.util.List;

/**
 * Trail of one waybill of an order: state and time of each step.
 */
public class TrailAdapter extends ListRowAdapter<OrderTrail, TrailAdapter.ViewHolder> {

	public TrailAdapter(List<OrderTrail> trails) {
		super(trails, R.layout.list_trail_item);
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, OrderTrail item) {
		holder.Time.setText(item.getmTrailTime());
		holder.State.setText(item.getmTrailState());
	}

	/**
	 * The views of a list_trail_item row; ExpressTrailAdapter uses the same row.
	 */
	static class ViewHolder {
		TextView Time;
		TextView State;

		ViewHolder(View row) {
			Time = (TextView) row.findViewById(R.id.trail_time);
			State = (TextView) row.findViewById(R.id.trail_state);
		}
	}
}
