/*
 * Shows message sessions in two styles, chosen by the session user's type. "order" sessions show
 * the order code, the express company's icon from items01 and a status icon. "system" sessions
 * show the alias and a fixed logo, with the status hidden. Both show the last message summary and
 * its formatted time.
 */
package com.ralvato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.MsgSession;
import com.ralvato.utils.ExpressUtils;
import com.ralvato.utils.TransferUtils;

import java.util.List;

public class PPNewsAdapter extends BaseAdapter {

	List<MsgSession> datas = null;

	public PPNewsAdapter(List<MsgSession> datas) {
		this.datas = datas;
	}
	
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		// Returns null when no list was given.
		return (datas != null) ? datas.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Context context = parent.getContext();

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.pp_news_item, null);
			holder.companyLogo = (ImageView) convertView.findViewById(R.id.iv_company_logo);
			holder.orderState = (ImageView) convertView.findViewById(R.id.iv_order_state);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
			holder.newsInfo = (TextView) convertView.findViewById(R.id.tv_news_info);
			holder.newsTime = (TextView) convertView.findViewById(R.id.tv_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// With no data, the row is returned as inflated or recycled, without any field filled.
		if(datas != null && datas.size() > 0) {
			String usertype = datas.get(position).getUser().getUsertype();
			if( usertype.equals("order")) {
				holder.orderNumber.setText("订单" + datas.get(position).getUser().getUsercode());
				holder.companyLogo.setImageResource(ExpressUtils.getExpressIcon(datas.get(position).getItems01()));
				// Set back to VISIBLE because system sessions hide this view and rows are recycled
				// between the two types.
				holder.orderState.setVisibility(View.VISIBLE);
				
				String state = datas.get(position).getStatus();
				// Only status 0, 1, 4 and 21 have an icon. Any other status clears the icon a
				// recycled row had.
				if( state.equals("0")) {	//已发货
					holder.orderState.setImageResource(R.drawable.pp_ic_state_send);
				} else if (state.equals("1")) {	//已揽件
					holder.orderState.setImageResource(R.drawable.pp_ic_state_receive);
				}else if(state.equals("4")) {	//订单完成
					holder.orderState.setImageResource(R.drawable.pp_ic_state_over);
				} else if (state.equals("21")) {	//订单签收
					holder.orderState.setImageResource(R.drawable.pp_ic_state_sign);
				} else {
					holder.orderState.setImageDrawable(null);
				}
				
			}else if(usertype.equals("system")) {
				// System sessions take their title from the user's alias instead of an order code.
				holder.orderNumber.setText(datas.get(position).getUser().getAlias());
				holder.companyLogo.setImageResource(R.drawable.pp_ic_news_logo);
				holder.orderState.setVisibility(View.INVISIBLE);
			}
			
			// The summary and time are filled for every session type, even when neither branch
			// above matched.
			holder.newsInfo.setText(datas.get(position).getLastMsgAbtract());
			
			long date = datas.get(position).getLastmsgtime();
			holder.newsTime.setText(TransferUtils.getNewsFormatTime(date));
		}
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter; each is stored as its row's tag.
	 */
	static class ViewHolder {
		ImageView companyLogo;
		ImageView orderState;
		TextView orderNumber;
		TextView newsInfo;
		TextView newsTime;
	}
}
