/*
 * Gives the pager the caller's image views as pages. Each view is added to the container when its
 * page is needed and removed when the pager drops it.
 */
package com.ralvato.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the home banner: the given image views, one per page. The context is not needed.
 */
public class BannerAdapter extends PagerAdapter {

	private List<ImageView> imageViews;

	public BannerAdapter(List<ImageView> imageViews, Context context) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same ImageView instance is reused each time its page is created, so it must have no
		// parent at that point. Removing it in destroyItem keeps that true.
		ImageView view = imageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
