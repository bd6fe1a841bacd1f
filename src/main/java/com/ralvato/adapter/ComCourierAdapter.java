/*
 * Shows a list of couriers; each row has the courier's name, a star image for their level, their
 * organisation name, and a marker when the courier is the default. Rows are bound from the list
 * given to the constructor and reuse their child views through a ViewHolder held in the row's tag.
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

public class ComCourierAdapter extends BaseAdapter {
	
	private List<Courier> mCourierList = null;
	private LayoutInflater mInflater = null;
	
	public ComCourierAdapter(List<Courier> couriers)
	{
		mCourierList = couriers;
		// Inflates with the application instance from AppContext, not an activity.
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
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_comcourier_item, null);
			holder = new ViewHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.tv_comcourier_name);
			holder.Star = (ImageView) convertView.findViewById(R.id.img_comcourier_level);
			holder.Address = (TextView) convertView.findViewById(R.id.tv_comcourier_address);
			holder.Expresslogo = (ImageView) convertView.findViewById(R.id.img_comcourier_head);
			holder.isDefault = (ImageView)convertView.findViewById(R.id.img_comcourier_isdefault);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(mCourierList != null)
		{
			holder.Name.setText(mCourierList.get(index).getName());
			holder.Star.setImageResource(getLevelImage(mCourierList.get(index).getLevel()));
			holder.Address.setText(mCourierList.get(index).getOrg_name());
		}
		
		
		// INVISIBLE rather than GONE keeps the marker's space, so default and non-default rows
		// share the same layout.
		if(mCourierList.get(index).getIsdefault() == 1)
		{
			holder.isDefault.setVisibility(View.VISIBLE);
		}else
		{
			holder.isDefault.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Levels 1 to 4 map to their own star images; any other level, such as 5, 0 or a negative
	 * value, shows five stars.
	 */
	private int getLevelImage(int level)
	{
		int imageId = R.drawable.ic_start_5;
		
		switch(level)
		{
		case 1:
			imageId = R.drawable.ic_start_1;
			break;
		case 2:
			imageId = R.drawable.ic_start_2;
			break;
		case 3:
			imageId = R.drawable.ic_start_3;
			break;
		case 4:
			imageId = R.drawable.ic_start_4;
			break;
		
		}
		
		return imageId;
	}

	private class ViewHolder
	{
		TextView Name;
		ImageView Star;
		TextView Address;
		ImageView Expresslogo;
		ImageView isDefault;
	}
}
