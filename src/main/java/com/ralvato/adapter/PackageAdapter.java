package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Invoice;
import com.ralvato.utils.ExpressUtils;

import java.util.List;

/**
 * Waybills of an order: company logo, number and last known state. Shows the caller's list
 * itself, so its changes appear after notifyDataSetChanged.
 */
public class PackageAdapter extends BaseAdapter {

	private List<Invoice> datas;

	public PackageAdapter(List<Invoice> packages) {
		this.datas = packages;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_package_item, null);
			holder = new ViewHolder();
			holder.Logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.No = (TextView) convertView.findViewById(R.id.package_no);
			holder.Status = (TextView) convertView.findViewById(R.id.express_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Invoice invoice = datas.get(position);
		// The company code can be missing, e.g. when the add screen returns no "express".
		if (invoice.getOrgCode() != null) {
			holder.Logo.setImageResource(ExpressUtils.getExpressIcon(invoice.getOrgCode()));
		}
		holder.No.setText(invoice.getInvoiceno());
		holder.Status.setText(invoice.getInvoicestatus());
		return convertView;
	}

	private class ViewHolder {
		ImageView Logo;
		TextView No;
		TextView Status;
	}
}
