package com.ralvato.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Invoice;
import com.ralvato.utils.ExpressUtils;
import com.ralvato.utils.TransferUtils;

import java.util.List;

/**
 * Waybills of an order: company logo, number and last known state.
 */
public class PackageAdapter extends ListRowAdapter<Invoice, PackageAdapter.ViewHolder> {

	public PackageAdapter(List<Invoice> packages) {
		super(packages, R.layout.list_package_item);
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, Invoice item) {
		// The company code can be missing, e.g. when the add screen returns no "express".
		if (item.getOrgCode() != null) {
			holder.Logo.setImageResource(ExpressUtils.getExpressIcon(item.getOrgCode()));
		}
		holder.No.setText(item.getInvoiceno());
		// OrderTrailActivity uploads the state URL-encoded; a waybill just added has none yet.
		holder.Status.setText(item.getInvoicestatus() == null ? null : TransferUtils.Decode(item.getInvoicestatus()));
	}

	static class ViewHolder {
		ImageView Logo;
		TextView No;
		TextView Status;

		ViewHolder(View row) {
			Logo = (ImageView) row.findViewById(R.id.logo);
			No = (TextView) row.findViewById(R.id.package_no);
			Status = (TextView) row.findViewById(R.id.express_state);
		}
	}
}
