/*
 * Lists Order objects with their order number, a formatted time and an evaluate button that opens
 * EvaluateActivity for that order. Orders whose status string is "5" get a disabled button. The
 * Context used for inflating rows and starting the activity is taken from the parent view.
 */
package com.ralvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvato.expressmail.EvaluateActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.Order;
import com.ralvato.utils.TransferUtils;

import java.util.List;

public class HisOrdersAdapter extends BaseAdapter {

	List<Order> datas = null;

	public HisOrdersAdapter(List<Order> datas) {
		this.datas = datas;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Context context = parent.getContext();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_order_his_item, null);

			holder.btnEvaluate = (Button) convertView
					.findViewById(R.id.evaluate);
			holder.itemDate = (TextView) convertView
					.findViewById(R.id.order_date);
			holder.itemNo = (TextView) convertView
					.findViewById(R.id.order_no);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The button is first reset to enabled with its default text, because a recycled row may
		// still carry the disabled state of an order already evaluated.
		holder.btnEvaluate.setEnabled(true);
		holder.btnEvaluate.setText("评价");

		holder.itemNo.setText("订单编号：" + datas.get(position).getOrderno());
		// The stored time is divided by 1000 before formatting, so 1500000000000 becomes
		// 1500000000.
		holder.itemDate.setText(TransferUtils.getTime(datas.get(position)
				.getIdatetime() / 1000L));

		// 状态 5 表示已评价
		if (datas.get(position).getOrderstatus()
				.equals(String.valueOf(5))) {
			holder.btnEvaluate.setEnabled(false);
			holder.btnEvaluate.setText("已评价");
		}

		// The listener is set even when the button is disabled. A disabled button does not deliver
		// clicks, so this only acts for orders not yet evaluated.
		holder.btnEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(context,
						EvaluateActivity.class);
				intent.putExtra("orderno", datas.get(position).getOrderno());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		Button btnEvaluate;
		TextView itemNo;
		TextView itemDate;
	}
}
