/*
 * Shows three swipeable text pages built in code, one per entry of PAGES. The start button opens
 * NewSurfaceMainActivity and finishes this screen, so Back does not return here.
 */
package com.dorlevex.express;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.dorlevex.express.newsurface.NewSurfaceMainActivity;

/**
 * 首次安装的引导页，“立即体验”进入主界面（是否首次由 SplashActivity 记录）
 */
public class IntroductoryPagesActivity extends BaseActivity {
	/**
	 * Each entry is a title and a caption split by a newline, and the pager's page count follows
	 * the array length.
	 */
	private static final String[] PAGES = { "查快递\n输入或扫描单号，随时查看物流轨迹", "寄快递\n一键呼叫附近快递员上门取件",
			"同城快递\n专人直送，快速送达" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introductory_pages);
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are plain centered TextViews created on demand. destroyItem removes them,
				// and isViewFromObject works because the page view itself is the key object.
				TextView page = new TextView(IntroductoryPagesActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(20);
				page.setText(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(NewSurfaceMainActivity.class);
				finish();
			}
		});
	}
}
