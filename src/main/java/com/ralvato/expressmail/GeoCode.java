/*
 * Wraps a single Baidu MKSearch instance for forward and reverse geocoding, created lazily by
 * getInstance. Requests are forwarded only while active. Results arrive asynchronously in
 * MySearchListener and are dispatched, by result type, to every registered GeoCodeListener. After
 * destory, requests are ignored, but getInstance keeps returning that same inactive instance.
 */
package com.ralvato.expressmail;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.listeners.GeoCodeListener;

import java.util.Vector;

public class GeoCode{
	private static GeoCode s_Instance = null;
	private MKSearch mSearch = null;
	private Vector<GeoCodeListener> mCallbacks = new Vector<GeoCodeListener>();
	private boolean isActive = true;
	private GeoCode(){
		mSearch = new MKSearch();
		// Requires AppContext's map manager to exist before the first getInstance call.
		mSearch.init(AppContext.getInstance().getMapManager(), new MySearchListener());
		isActive =true;

	}
	
	public static GeoCode getInstance(){
		if (s_Instance == null) {
			s_Instance = new GeoCode();
		}
		return s_Instance;
	}
	
	public void geocode(String addr,String city){
		if (isActive) {
			mSearch.geocode(addr, city);
		}
	}
	
	public void reverseGeocode(GeoPoint pt){
		if (isActive) {
			mSearch.reverseGeocode(pt);
		}
	}
	
	public void registerCallback(GeoCodeListener callback) {
		// Duplicates are detected by equals, so the same listener object is stored once.
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public class MySearchListener implements MKSearchListener {

		public void onGetAddrResult(MKAddrInfo res, int error) {
			// On a nonzero error code, the result is dropped and no listener is called.
			if (error != 0) {

				return;
			}
			for (GeoCodeListener callback : mCallbacks) {
				// 1: 反地理编码结果, 0: 地理编码结果
				if(res.type == 1){
					callback.onReverseGeocode(res.addressComponents);
				}else if(res.type == 0){
					callback.onGeocode(res.geoPt);
				}
				
			}

		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}

		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
			
		}

	}
	
	public void destory(){
		// Shuts the search down once; later calls, and further geocode requests, do nothing.
		if (isActive) {
			mSearch.destory();
			isActive = false;
		}
	}

}
