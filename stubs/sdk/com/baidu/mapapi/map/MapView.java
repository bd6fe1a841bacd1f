package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK: the map view. It draws no map; it keeps the controller and the
 * overlays, shows a popup as its child view, and tap(GeoPoint) stands in for a finger on the map.
 */
public class MapView extends FrameLayout {
	private MapController mController = new MapController();
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MKMapTouchListener mTouchListener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		mTouchListener = listener;
	}

	/**
	 * A tap at pt: a marker there gets onTap (topmost overlay first); if none takes it, the touch
	 * listener gets onMapClick.
	 */
	public void tap(GeoPoint pt) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) mOverlays.get(i);
				for (int j = 0; j < overlay.size(); j++) {
					GeoPoint p = overlay.getItem(j).getPoint();
					if (p.getLatitudeE6() == pt.getLatitudeE6() && p.getLongitudeE6() == pt.getLongitudeE6()
							&& overlay.onTap(j))
						return;
				}
			}
		}
		if (mTouchListener != null)
			mTouchListener.onMapClick(pt);
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
