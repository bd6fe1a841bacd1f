package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: receives the fixes LocationClient delivers.
 */
public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation location);
}
