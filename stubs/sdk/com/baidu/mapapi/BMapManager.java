package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK: the engine manager. There is no engine to start, so init
 * always succeeds.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
