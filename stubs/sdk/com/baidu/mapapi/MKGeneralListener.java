package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK: the engine's network and key-check reports (the stand-in sends
 * none).
 */
public interface MKGeneralListener {

	public void onGetNetworkState(int iError);

	public void onGetPermissionState(int iError);
}
