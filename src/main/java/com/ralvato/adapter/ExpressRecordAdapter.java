package com.ralvato.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.CheckRecord;
import com.ralvato.utils.ExpressUtils;

import java.util.List;

/**
 * Query history: company logo and name, waybill number and the last known state.
 */
public class ExpressRecordAdapter extends ListRowAdapter<CheckRecord, ExpressRecordAdapter.ViewHolder> {

	public ExpressRecordAdapter(List<CheckRecord> records) {
		super(records, R.layout.list_expressrecord_item);
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, CheckRecord item) {
		holder.Logo.setImageResource(ExpressUtils.getExpressIcon(item.getExpresscode()));
		// Named and cleaned as the trail screens do: a record saved from 查快递 has no company name.
		holder.Name.setText(item.getExpressname().equals("") ? "PP速达" : item.getExpressname());
		holder.No.setText(item.getRecordno());
		holder.Status.setText(item.getStatus().replace("<br/>", "\n").replace("&nbsp;", ""));
	}

	static class ViewHolder {
		ImageView Logo;
		TextView Name;
		TextView No;
		TextView Status;

		ViewHolder(View row) {
			Logo = (ImageView) row.findViewById(R.id.icon_logo);
			Name = (TextView) row.findViewById(R.id.express_company);
			No = (TextView) row.findViewById(R.id.express_no);
			Status = (TextView) row.findViewById(R.id.record_status);
		}
	}
}
