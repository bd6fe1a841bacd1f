/*
 * Removes a fragment from an activity in one support-library transaction.
 */
package com.ralvato.frags;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment 管理
 */
public class FrgtManager {

	// 从宿主界面移除该 Fragment
	public static void hideFragment(FragmentActivity activity, Fragment f) {
		// commit is applied later and throws if the activity state has already been saved.
		activity.getSupportFragmentManager().beginTransaction().remove(f).commit();
	}
}
