/*
 * Shows a courier's ratings; each row has the score with a styled unit, a star image for that
 * score, the time of the rating and a remark. When the remark is empty, a fixed phrase for the
 * score takes its place; otherwise the stored remark is decoded by TransferUtils.Decode.
 */
package com.ralvato.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.model.Praise;
import com.ralvato.utils.TransferUtils;

import java.util.List;

public class CourierAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	/**
	 * Rows read this list directly; getItem returns null, so items are reached only through this
	 * list.
	 */
	List<Praise> datas;
	
	public CourierAdapter(List<Praise> praises)
	{
		this.datas = praises;
		mInflater = LayoutInflater.from(AppContext.getInstance());
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_courier_item, null);
			holder = new ViewHolder();
			holder.Score = (TextView) convertView.findViewById(R.id.tv_item_score);
			holder.Star = (ImageView) convertView.findViewById(R.id.img_item_start);
			holder.Time = (TextView) convertView.findViewById(R.id.tv_item_time);
			holder.Praise = (TextView) convertView.findViewById(R.id.tv_item_praise);
			
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The score comes from cvalue2 and also picks the star image and the fallback phrase.
		int nScore = datas.get(index).getCvalue2();
		
		String score = nScore + "分";
		
		SpannableString ss = new SpannableString(score);
		
		// For a one-digit score, e.g. 4 giving "4分", the digit at index 0 is enlarged 1.5x and 分
		// at index 1 is set in italics.
		ss.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.ITALIC), 1,2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.Score.setText(ss);
		holder.Star.setImageResource(getLevelImage(nScore));
		
		long time = datas.get(index).getCdatetime();
		
		// The stored time is divided by 1000 using integer division before formatting, e.g.
		// 1500000000123 becomes 1500000000.
		holder.Time.setText(TransferUtils.getTime(time/1000));
		
		// An empty remark falls back to the phrase for the score.
		if(datas.get(index).getCremark().equals(""))
		{
			holder.Praise.setText(getLevelString(nScore));
		}else
		{
			holder.Praise.setText(TransferUtils.Decode(datas.get(index).getCremark()));
		}
		
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView Score;
		ImageView Star;
		TextView Time;
		TextView Praise;
	}
	
	/**
	 * Scores 1 to 4 have their own star image; any other score, including 5 or 0, shows five
	 * stars.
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
	
	/**
	 * Scores 1 to 4 have their own phrase; 5 and every other value share the top phrase, so e.g. 0
	 * or 7 also read as very satisfied.
	 */
	private String getLevelString(int level)
	{                     
		
		String output = "非常满意,旋风速度";
		
		switch(level)
		{
		case 1:
			output = "蜗牛";
			break;
		case 2:
			output = "还可以,速度不咋地";
			break;
		case 3:
			output = "满意,比较靠谱";
			break;
		case 4:
			output = "满意,非常准时";
			break;
		case 5:		
		default:
			output = "非常满意,旋风速度";
			break;
		
		}
		
		return output;
	
	}

}
