package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK: the map view's events (the stand-in map sends none).
 */
public interface MKMapViewListener {

	public void onMapMoveFinish();

	public void onClickMapPoi(MapPoi mapPoi);

	public void onGetCurrentMap(Bitmap bitmap);

	public void onMapAnimationFinish();

	public void onMapLoadFinish();
}
