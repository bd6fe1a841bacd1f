package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: the layer that marks the phone's position. It keeps the last
 * LocationData.
 */
public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		FOLLOWING
	}

	private LocationData mData;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public LocationData getData() {
		return mData;
	}

	public void setLocationMode(LocationMode mode) {
	}
}
