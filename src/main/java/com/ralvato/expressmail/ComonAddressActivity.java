/*
 * Shows saved send and receive addresses on two pages, with a TabHost row kept in step with a
 * ViewPager. Tab changes move the pager in onTabChanged, and pager scrolling moves the tab in
 * onPageScrolled. The add button opens AddAddressActivity with the current page index. On
 * RESULT_OK the fragments and adapter are rebuilt and the pager returns to the index sent back.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvato.adapter.FrgtPagerAdapter;
import com.ralvato.frags.ReciveAddressFrgt;
import com.ralvato.frags.SendAddressFrgt;
import com.ralvato.utils.TContentFactory;

import java.util.ArrayList;

public class ComonAddressActivity extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
	
	private ImageButton btnBack;
	private ImageButton btnAddAddress;
	private ViewPager viewPager;
	private TabHost tabHost;
	
	private static final String TAB1 = "sendaddress";
	private static final String TAB2 = "reciveaddress";
	private SendAddressFrgt sendFrgt;
	private ReciveAddressFrgt reciveFrgt;
	private int position;
	private FrgtPagerAdapter pagerAdapter;
	private TextView mTvTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comon_address);
		setUpViews();
	}
	
	public void setUpViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("常用地址");
		btnAddAddress = (ImageButton) findViewById(R.id.btn_add_address);
		btnAddAddress.setOnClickListener(this);
		
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.main_tab_pager);
		
		initTabHosts();
		ArrayList<Fragment> fragments = getFragments();
		pagerAdapter = new FrgtPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		// A limit of 2 keeps both pages alive when the other one is shown.
		viewPager.setOffscreenPageLimit(2);
	}
	
	private void initTabHosts() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		View tab1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator_item, null);
		TextView tvTab1 = (TextView) tab1.findViewById(R.id.textview_tab);
		tvTab1.setText("发件地址");
		
		View tab2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator_item, null);
		TextView tvTab2 = (TextView) tab2.findViewById(R.id.textview_tab);
		tvTab2.setText("收件地址");
		// Tab order must match getFragments: index 0 is the send page, index 1 the receive page.
		addTab(this, tabHost, tabHost.newTabSpec(TAB1).setIndicator(tab1));
		addTab(this, tabHost, tabHost.newTabSpec(TAB2).setIndicator(tab2));
		tabHost.setOnTabChangedListener(this);
	}
	
	private void addTab(Activity activity, TabHost host, TabHost.TabSpec tabSpec) {
		// TContentFactory fills the tab content; the visible lists come from the ViewPager
		// fragments.
		tabSpec.setContent(new TContentFactory(activity));
		host.addTab(tabSpec);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_add_address:
				Intent intent = new Intent();
				intent.setClass(this, AddAddressActivity.class);
				int currItem = viewPager.getCurrentItem();
				intent.putExtra("currItem", currItem);
				// Request code 21 is the one onActivityResult handles.
				startActivityForResult(intent, 21);
				
				break;
			default:
				break;
		}
		
	}
	
	private ArrayList<Fragment> getFragments() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>(); // 建立Fragment列表
		// 添加不同的Fragment
		reciveFrgt = ReciveAddressFrgt.newInstance();
		sendFrgt = SendAddressFrgt.newInstance();
		fragments.add(sendFrgt);
		fragments.add(reciveFrgt);
		return fragments;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Reads the pager's current item on every scroll callback and selects the matching tab.
		int position = viewPager.getCurrentItem();
		tabHost.setCurrentTab(position);
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	@Override
	public void onTabChanged(String arg0) {
		position = tabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 21:
				if (resultCode == RESULT_OK) {
					// Falls back to page 0, the send page, when no index is returned; data must be
					// non-null whenever the result is RESULT_OK.
					int currItem = data.getIntExtra("currItem", 0);
					ArrayList<Fragment> fragments = getFragments();
					// New fragments and a new adapter let the pages reload their lists after the
					// add.
					pagerAdapter = new FrgtPagerAdapter(getSupportFragmentManager(), fragments);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setOnPageChangeListener(this);
					
					viewPager.setOffscreenPageLimit(2);
					viewPager.setCurrentItem(currItem);
				}
				break;
			
			default:
				break;
		}
	}
}
