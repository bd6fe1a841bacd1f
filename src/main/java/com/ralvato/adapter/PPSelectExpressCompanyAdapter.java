package com.ralvato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class PPSelectExpressCompanyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ExpressCompany> datas;
	private String intentkey;

	private class ViewHolder {
		ImageView Logo;
		TextView Name;
		TextView Status;
	}

	public PPSelectExpressCompanyAdapter(Context context, List<ExpressCompany> expresses, String key) {
		mInflater = LayoutInflater.from(context);
		datas = expresses;
		intentkey = key;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int index) {
		return datas.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pp_select_express_company_item, null);
			holder = new ViewHolder();
			holder.Logo = (ImageView) convertView.findViewById(R.id.icon);
			holder.Name = (TextView) convertView.findViewById(R.id.tv_express_name);
			holder.Status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExpressCompany item = datas.get(index);
		holder.Logo.setImageResource(ExpressUtils.getExpressIcon(item.getmCode()));
		holder.Name.setText(item.getName());
		// Both states are set, because a recycled cell keeps the look of its previous company.
		if (item.isSelected()) {
			holder.Name.setTextColor(Color.parseColor("#ee4136"));
			convertView.setBackgroundColor(Color.parseColor("#fde3e1"));
		} else {
			holder.Name.setTextColor(Color.parseColor("#000000"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// As in ExpressListAdapter: companies not yet usable are marked when the key is "1".
		if (item.getIsCanuse() == 0 && "1".equals(intentkey))
			holder.Status.setText("正在对接");
		else
			holder.Status.setText("");
		return convertView;
	}
}
