package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK: receives taps on the map (see MapView.tap).
 */
public interface MKMapTouchListener {

	public void onMapClick(GeoPoint point);

	public void onMapDoubleClick(GeoPoint point);

	public void onMapLongClick(GeoPoint point);
}
