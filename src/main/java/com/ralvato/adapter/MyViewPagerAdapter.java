package com.ralvato.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Tab pages of the main screens: the given fragments, in order.
 */
public class MyViewPagerAdapter extends FrgtPagerAdapter {

	public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
