/*
 * Returns the caller's fragments by position to a FragmentPagerAdapter, which keeps the added
 * fragments in the given FragmentManager.
 */
package com.ralvato.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the common-address screen: the given fragments, in order.
 */
public class FrgtPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public FrgtPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks for a position only when it holds no fragment for it yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
