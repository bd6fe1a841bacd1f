package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK: a popup over the map. showPopup puts the view into the MapView;
 * a click on it goes to the PopupClickListener.
 */
public class PopupOverlay extends Overlay {
	private MapView mMapView;
	private PopupClickListener mListener;
	private View mView;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(View view, GeoPoint pt, int yOffset) {
		hidePop();
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		mView = view;
		mView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.onClickedPopup(0);
			}
		});
		mMapView.addView(mView);
	}

	public void hidePop() {
		if (mView != null && mView.getParent() == mMapView)
			mMapView.removeView(mView);
		mView = null;
	}
}
