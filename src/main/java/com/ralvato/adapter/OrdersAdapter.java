/*
 * Lists orders with their number, time, decoded destination and courier, a button that dials the
 * courier, and a favorite mark. The order list comes from the caller and can be swapped with
 * setDatas. For each row, the courier DAO answers whether the courier's phone is stored for the
 * current user.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.dao.CourierDAO;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.model.Courier;
import com.ralvato.model.Order;
import com.ralvato.utils.TransferUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class OrdersAdapter extends BaseAdapter {

	List<Order> datas = null;
	private Activity mActivity = null;
	private CourierDAO mCourierDao = null;
	private List<Courier> mCourierList;

	public OrdersAdapter(Activity act, List<Order> orders) {
		mActivity = act;
		this.datas = orders;
		mCourierDao = new CourierDAO(act);
		mCourierList = mCourierDao.GetAllData(AppContext.userinfo.getUserkey());
	}

	/**
	 * Replaces the list reference and redraws; the list is used as given.
	 */
	public void setDatas(List<Order> list) {
		this.datas = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String address = "";
		Context context = parent.getContext();

			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_order_item, null);
				holder.itemNo = (TextView) convertView.findViewById(R.id.order_no);
				holder.itemDate = (TextView) convertView.findViewById(R.id.order_date);
				holder.call = (ImageView) convertView.findViewById(R.id.btncall);
				holder.address = (TextView) convertView.findViewById(R.id.order_address);
				holder.courier = (TextView) convertView.findViewById(R.id.order_courier);
				holder.itemfav = (ImageView) convertView.findViewById(R.id.iv_fav);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		holder.itemNo.setText("订单编号："+datas.get(position).getOrderno());
		long date = datas.get(position).getIdatetime();
		holder.itemDate.setText(TransferUtils.getTime(date));
		// An empty address shows the placeholder. Otherwise the address is URL-decoded as UTF-8,
		// and an encoding failure keeps the placeholder set just before the decode.
		if (datas.get(position).getAddress().length() == 0) {
			address = "地点未知";
		} else {
			address = "地点未知";
			try {
				address = URLDecoder.decode(datas.get(position).getAddress(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		holder.address.setText("发往:" + address);
		final String phoneNo = datas.get(position).getPickuperPhone();
		String pickup = datas.get(position).getPickuper();
		// Only the first character of the courier name is shown, followed by a fixed suffix. An
		// empty name is first replaced by a default, so substring(0, 1) always has a character to
		// take.
		if (pickup.length() == 0) {
			pickup = "柳师傅";
		}
		holder.courier.setText("快递员：" + pickup.substring(0, 1) + "师傅");
		// ACTION_CALL dials at once without a dialer screen and needs the CALL_PHONE permission.
		// The phone number is captured on each bind, so recycled rows call their current courier.
		holder.call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent callItent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phoneNo));
				mActivity.startActivity(callItent);
			}

		});
		
		// One DAO lookup per bind; the row shows the favorite icon when the phone is stored under
		// AppContext.userkey.
		boolean isfav = isfavcourier(phoneNo);
		if (isfav)
			holder.itemfav.setImageResource(R.drawable.fav);
		else
			holder.itemfav.setImageResource(R.drawable.unfav);
			
		return convertView;
	}
	
	private boolean isfavcourier(String cellphone){		
		return mCourierDao.isExist(cellphone, AppContext.userkey);	
	}

	/**
	 * Caches a row's views in its tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView itemNo;
		TextView itemDate;
		ImageView call;
		TextView courier;
		TextView address;
		ImageView itemfav;
	}
}
