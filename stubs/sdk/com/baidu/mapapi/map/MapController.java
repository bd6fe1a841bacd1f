package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK: the map's camera. It keeps the centre and the zoom level.
 */
public class MapController {
	private GeoPoint mCenter;
	private float mZoom;

	public void setZoom(float zoom) {
		mZoom = zoom;
	}

	public void setCenter(GeoPoint center) {
		mCenter = center;
	}

	public void animateTo(GeoPoint center) {
		mCenter = center;
	}

	public void enableClick(boolean enable) {
	}

	public void setOverlookingGesturesEnabled(boolean enable) {
	}

	public void setRotationGesturesEnabled(boolean enable) {
	}

	public GeoPoint getCenter() {
		return mCenter;
	}

	public float getZoom() {
		return mZoom;
	}
}
