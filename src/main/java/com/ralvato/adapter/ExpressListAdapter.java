/*
 * Shows a list of ExpressCompany objects as rows, each with an icon looked up from the company
 * code, the name and a status label. The key passed to the constructor decides whether that label
 * can appear at all.
 */
package com.ralvato.adapter;

import android.app.Activity;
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

public class ExpressListAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<ExpressCompany> datas;
	/**
	 * This key is compared with "1" in getView, so it must not be null.
	 */
	private String intentkey;

	private class ViewHolder {
		TextView Name;
		ImageView Logo;
		TextView Status;
	}

	public ExpressListAdapter(Activity act, List<ExpressCompany> expresses,
			String key) {
		mActivity = act;
		mInflater = LayoutInflater.from(mActivity);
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
		return 0;
	}

	@Override
	public View getView(int index, View convetView, ViewGroup parent) {
		ViewHolder holder;

		if (convetView == null) {
			convetView = mInflater.inflate(R.layout.list_expresscom_item, null);
			holder = new ViewHolder();
			holder.Name = (TextView) convetView.findViewById(R.id.tv_value);
			holder.Logo = (ImageView) convetView.findViewById(R.id.icon_to);
			holder.Status = (TextView) convetView.findViewById(R.id.tv_status);
			convetView.setTag(holder);
		} else {
			holder = (ViewHolder) convetView.getTag();
		}
		
		// Every field is set on each bind, because the row view may be recycled from another
		// company.
		holder.Logo.setImageResource(ExpressUtils.getExpressIcon(datas.get(index).getmCode()));
		holder.Name.setText(datas.get(index).getName());
		// The label is filled only when the company's isCanuse is 0 and the key is "1". In every
		// other case it is set empty, so a recycled row does not keep an old label.
		if(datas.get(index).getIsCanuse()==0 && intentkey.equals("1"))
			holder.Status.setText("正在对接");
		else
			holder.Status.setText("");

		return convetView;
	}

}
