package com.ralvato.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvato.model.ExpressTrail;

import java.util.List;

/**
 * Trail steps of a tracked waybill, newest first as the server sends them.
 */
public class ExpressTrailAdapter extends BaseAdapter {

	private List<ExpressTrail> datas;

	public ExpressTrailAdapter(List<ExpressTrail> trails) {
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
		ExpressTrail trail = datas.get(position);
		// Same clean-up as OrderTrail.getmTrailState: the server marks line breaks with <br/>.
		String state = trail.getProcessInfo().replace("<br/>", "\n").replace("&nbsp;", "");
		return TrailAdapter.getTrailView(convertView, parent, trail.getUpload_Time(), state);
	}
}
