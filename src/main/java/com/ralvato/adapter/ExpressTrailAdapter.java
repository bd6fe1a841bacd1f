package com.ralvato.adapter;

import android.view.View;

import com.ralvato.expressmail.R;
import com.ralvato.model.ExpressTrail;

import java.util.List;

/**
 * Trail steps of a tracked waybill, newest first as the server sends them.
 */
public class ExpressTrailAdapter extends ListRowAdapter<ExpressTrail, TrailAdapter.ViewHolder> {

	public ExpressTrailAdapter(List<ExpressTrail> trails) {
		super(trails, R.layout.list_trail_item);
	}

	@Override
	TrailAdapter.ViewHolder newHolder(View row) {
		return new TrailAdapter.ViewHolder(row);
	}

	@Override
	void bind(TrailAdapter.ViewHolder holder, ExpressTrail item) {
		holder.Time.setText(item.getUpload_Time());
		// Same clean-up as OrderTrail.getmTrailState: the server marks line breaks with <br/>.
		holder.State.setText(item.getProcessInfo().replace("<br/>", "\n").replace("&nbsp;", ""));
	}
}
