/*
 * Binds a list of Courier objects to rows that show a default marker, the name, a level picture
 * and an organisation name. The inflater comes from the application instance in AppContext rather
 * than from an activity. getLevelImage turns the level number into a drawable.
 */
package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.model.Courier;

import java.util.List;

public class FavCourierAdapter extends BaseAdapter {

	private List<Courier> mCourierList = null;
	private LayoutInflater mInflater = null;

	private class ViewHolder {
		ImageView Expresslogo;
		ImageView isDefault;
		TextView Name;
		TextView Address;
		ImageView Star;
	}

	public FavCourierAdapter(List<Courier> couriers) {

		mCourierList = couriers;
		mInflater = LayoutInflater.from(AppContext.getInstance());
	}

	@Override
	public int getCount() {

		return mCourierList.size();
	}

	@Override
	public Object getItem(int index) {

		return mCourierList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_couriers_item, null);
			holder = new ViewHolder();
			holder.isDefault = (ImageView) convertView
					.findViewById(R.id.iv_isdefault);
			holder.Name = (TextView) convertView
					.findViewById(R.id.tv_courier_name);
			holder.Star = (ImageView) convertView
					.findViewById(R.id.img_courier_level);
			holder.Address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.Expresslogo = (ImageView) convertView
					.findViewById(R.id.img_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mCourierList != null) {
			//设置快递员的详细信息
			if (mCourierList.get(index).getIsdefault() == 1) {
				holder.isDefault.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space, so names line up whether or
				// not a courier is the default. Both branches run on every bind, which clears any
				// marker left on a recycled row.
				holder.isDefault.setVisibility(View.INVISIBLE);
			}

			holder.Name.setText(mCourierList.get(index).getName());
			holder.Star.setImageResource(getLevelImage(mCourierList.get(index)
					.getLevel()));
			holder.Address.setText(mCourierList.get(index).getOrg_name());
		}
		return convertView;
	}

	/**
	 * Maps levels 1 to 4 to ic_start_1 to ic_start_4. Every other value, such as 0, 5 or -2, keeps
	 * the ic_start_5 default set before the switch. For example, level 3 gives ic_start_3 and
	 * level 7 gives ic_start_5.
	 */
	private int getLevelImage(int level) {
		int resId = R.drawable.ic_start_5;
		switch (level) {
		case 1:
			resId = R.drawable.ic_start_1;
			break;
		case 2:
			resId = R.drawable.ic_start_2;
			break;
		case 3:
			resId = R.drawable.ic_start_3;
			break;
		case 4:
			resId = R.drawable.ic_start_4;
			break;
		default:
			break;
		}

		return resId;

	}
}
