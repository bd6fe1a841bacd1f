package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK: receives MKSearch results (the stand-in sends only
 * onGetAddrResult).
 */
public interface MKSearchListener {

	public void onGetAddrResult(MKAddrInfo res, int error);

	public void onGetPoiResult(MKPoiResult res, int type, int error);

	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	public void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	public void onGetBusDetailResult(MKBusLineResult res, int error);

	public void onGetSuggestionResult(MKSuggestionResult res, int error);

	public void onGetPoiDetailSearchResult(int type, int error);

	public void onGetShareUrlResult(MKShareUrlResult res, int type, int error);
}
