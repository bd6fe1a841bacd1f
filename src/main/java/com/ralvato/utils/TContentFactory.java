/*
 * Every tab gets a fresh empty View created in the given activity, so the tab widget shows only
 * labels.
 */
package com.ralvato.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;

/**
 * 选项卡内容工厂：选项卡只作标签用，内容是一个空的 View。
 */
public class TContentFactory implements TabHost.TabContentFactory {
	private Activity mActivity;

	public TContentFactory(Activity activity) {
		mActivity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mActivity);
	}
}
