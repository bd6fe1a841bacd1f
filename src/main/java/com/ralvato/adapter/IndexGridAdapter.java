/*
 * Fills a grid with service entries. Names come from one string array and icons from a typed array
 * read at the same position, so the two arrays are matched by index and the count follows the
 * names array.
 */
package com.ralvato.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;

public class IndexGridAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private String[] indexGridNames = null;
	
	/**
	 * Leaves the inflater and names unset; only the Context constructor prepares the adapter for
	 * getCount and getView.
	 */
	public IndexGridAdapter(){}
	
	public IndexGridAdapter(Context context){
		inflater = LayoutInflater.from(context);
		indexGridNames = context.getResources().getStringArray(R.array.index_item_service);
	}
	
	@Override
	public int getCount() {
		return indexGridNames.length;
	}

	@Override
	public Object getItem(int position) {
		return indexGridNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.pp_gridview_item, null);
			holder.imageview = (ImageView) convertView.findViewById(R.id.gridview_item_icon);
			holder.textview = (TextView) convertView.findViewById(R.id.gridview_item_text);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		Context context = convertView.getContext();
		
		/**
		 * GridView Item 中的图标
		 */
		int gridItemDrawableId = -1;
		TypedArray icons = convertView.getContext().getResources().obtainTypedArray(R.array.index_item_drawables_service);
		// A position past the end of the icon array yields -1, and getDrawable then throws
		// Resources.NotFoundException.
		gridItemDrawableId = icons.getResourceId(position, -1);
		/**
		 * 根据资源 ID 取得 Drawable 对象
		 */
		Drawable drawable = context.getResources().getDrawable(gridItemDrawableId);
		holder.imageview.setImageDrawable(drawable);
		
		holder.textview.setText(indexGridNames[position]);
		
		return convertView;
	}
	
	/**
	 * Caches the icon and label views of an inflated cell in the cell's tag.
	 */
	class Holder{
		ImageView imageview;
		TextView textview;
	}
}
