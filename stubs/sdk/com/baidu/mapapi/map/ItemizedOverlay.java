package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK: a layer of markers. MapView.tap calls onTap with the index of
 * the marker tapped.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private List<T> mItems = new ArrayList<T>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	public T getItem(int index) {
		return mItems.get(index);
	}

	public void removeAll() {
		mItems.clear();
	}

	public int size() {
		return mItems.size();
	}

	/** Returns true when the tap is taken. */
	protected boolean onTap(int index) {
		return false;
	}
}
