package com.ralvato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.ExpressCompany;
import com.ralvato.utils.ExpressUtils;

import java.util.List;

/**
 * Company strip of the send screen (one grid cell per company). The company flagged with
 * setSelected(true) is highlighted; the caller moves the flag and notifies.
 */
public class PPSelectExpressCompanyAdapter extends ListRowAdapter<ExpressCompany, PPSelectExpressCompanyAdapter.ViewHolder> {

	private String intentkey;

	public PPSelectExpressCompanyAdapter(Context context, List<ExpressCompany> expresses, String key) {
		super(expresses, R.layout.pp_select_express_company_item);
		intentkey = key;
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, ExpressCompany item) {
		holder.Logo.setImageResource(ExpressUtils.getExpressIcon(item.getmCode()));
		holder.Name.setText(item.getName());
		// Both states are set, because a recycled cell keeps the look of its previous company.
		if (item.isSelected()) {
			holder.Name.setTextColor(Color.parseColor("#ee4136"));
			holder.Cell.setBackgroundColor(Color.parseColor("#fde3e1"));
		} else {
			holder.Name.setTextColor(Color.parseColor("#000000"));
			holder.Cell.setBackgroundColor(Color.TRANSPARENT);
		}
		// As in ExpressListAdapter: companies not yet usable are marked when the key is "1".
		if (item.getIsCanuse() == 0 && "1".equals(intentkey))
			holder.Status.setText("正在对接");
		else
			holder.Status.setText("");
	}

	static class ViewHolder {
		View Cell;
		ImageView Logo;
		TextView Name;
		TextView Status;

		ViewHolder(View row) {
			Cell = row;
			Logo = (ImageView) row.findViewById(R.id.icon);
			Name = (TextView) row.findViewById(R.id.tv_express_name);
			Status = (TextView) row.findViewById(R.id.tv_status);
		}
	}
}
