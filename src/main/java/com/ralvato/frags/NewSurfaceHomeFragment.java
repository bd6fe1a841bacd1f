/*
 * Runs a home screen with an auto-scrolling banner and five shortcut buttons. init builds three
 * banner images and three indicator dots, hands the images to the ViewPager and routes every
 * button to onClick. Between onStart and onStop a single-thread scheduler runs ScrollTask, which
 * advances the shared currentItem and posts to handler so the pager moves on the thread that
 * created the fragment. MyPageChangeListener writes currentItem back on every page change, so
 * automatic and manual scrolling share one position. onClick opens the matching screen, the two
 * send screens with a "FromUIID" extra and request code 16.
 */
package com.ralvato.frags;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvato.adapter.BannerAdapter;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.utils.ImageLoader;
import com.dorlevex.express.CityLogisticsActivity;
import com.dorlevex.express.newsurface.NewSurfaceChaExpressActivity;
import com.dorlevex.express.newsurface.NewSurfaceDirectDeliveryActivity;
import com.dorlevex.express.newsurface.NewSurfaceSendExpressActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewSurfaceHomeFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	
    private ViewPager viewPager; //广告栏
	private List<ImageView> imageViews;
	private List<View> dots;
	/**
	 * Index of the banner page on show; written by ScrollTask on the scheduler thread and by
	 * MyPageChangeListener, read by handler.
	 */
	private int currentItem = 0;
	private int[] imageResId; 
	private ImageLoader imageLoader;	
	private ScheduledExecutorService scheduledExecutorService;
	
	private ImageView btn_cha; //查快递
	private ImageView btn_tong; //同城快递
	private ImageView btn_fa; //发快递
	private ImageView btn_zhuan; //转寄快递
	private ImageView btn_ke; //加QQ交流
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.suface_pager_home, container, false);
		// The view is inflated with attachToRoot false, so it normally has no parent; this
		// detaches it otherwise, since a view that already has a parent cannot be added again when
		// the fragment attaches it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		init();
		return rootView;
	}

	
	
	private void init() {

		imageLoader = ImageLoader.getInstance();
		imageResId = new int[] { R.drawable.pp_ic_banner_1,	R.drawable.pp_ic_banner_2, R.drawable.pp_ic_banner_3,};
		
		imageViews = new ArrayList<ImageView>();
		
		// One ImageView per drawable; FIT_XY stretches each banner to the pager's size whatever
		// its aspect ratio.
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
		}

		// The dot list needs as many entries as imageViews, because onPageSelected indexes dots by
		// pager position; the three banners pair with these three dots.
		dots = new ArrayList<View>();
		dots.add(rootView.findViewById(R.id.v_dot_first));
		dots.add(rootView.findViewById(R.id.v_dot_second));
		dots.add(rootView.findViewById(R.id.v_dot_third));

		
		viewPager = (ViewPager) rootView.findViewById(R.id.vp);
		viewPager.setAdapter(new BannerAdapter(imageViews,getActivity()));
		// Keeps the dots and currentItem in step with swipes as well as automatic steps.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		btn_cha = (ImageView) rootView.findViewById(R.id.btn_cha);
		btn_tong = (ImageView) rootView.findViewById(R.id.btn_tong);
		btn_fa = (ImageView) rootView.findViewById(R.id.btn_fa);
		btn_zhuan = (ImageView) rootView.findViewById(R.id.btn_zhuan);
		btn_ke = (ImageView) rootView.findViewById(R.id.btn_ke);
		btn_cha.setOnClickListener(this);
		btn_tong.setOnClickListener(this);
		btn_fa.setOnClickListener(this);
		btn_zhuan.setOnClickListener(this);
		btn_ke.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		// A fresh executor on every start, because onStop shuts the previous one down and a
		// shut-down executor takes no new tasks. The first step comes one second after start, then
		// one every four seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// Wraps at the banner count: with three images the index goes 0, 1, 2 and back to
				// 0. Only the index changes here; the pager itself is moved by handler.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Created along with the fragment, so it handles messages on that thread's looper; every
	 * message, whatever its contents, just moves the pager to currentItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the pager's first page, so the first selection resets the dot of
		 * page 0.
		 */
		private int oldPosition = 0;
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// Syncing here lets the next automatic step continue from a page the user swiped to
			// instead of jumping back.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.pp_dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.pp_dot_focused);
			oldPosition = position;
		}
	}
	
	//判断qq是否安装
	public static boolean checkIsApkInstalledByPkgName(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when no package of that name is
            // installed, which leaves packageInfo null and makes the method return false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cha://查快递
			Intent cha = new Intent();
			cha.setClass(getActivity(), NewSurfaceChaExpressActivity.class);
			startActivity(cha);
			break;
			
		case R.id.btn_tong://同城快递
			// Goes through openActivity, so no extras are passed.
			openActivity(CityLogisticsActivity.class);
			break;
			
		case R.id.btn_fa://寄快递
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewSurfaceSendExpressActivity.class);
			// Both send screens get "FromUIID" set to "1" and are started for a result with
			// request code 16.
			intent.putExtra("FromUIID", "1");
			startActivityForResult(intent, 16);
			break;
			
		case R.id.btn_zhuan://转寄快递
			Intent it = new Intent();
			it.setClass(getActivity(), NewSurfaceDirectDeliveryActivity.class);
			it.putExtra("FromUIID", "1");
			startActivityForResult(it, 16);

			break;	
		case R.id.btn_ke://打开QQ会话窗口
			// The view intent for the custom-scheme URL is sent only when the named package is
			// installed; otherwise a toast asks for installation and nothing is started.
			if (checkIsApkInstalledByPkgName(getActivity(), "com.tencent.mobileqq")) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				AppContext.showToast("请安装手机QQ");
			}
			break;
		}
	}
	
	
    /**
     * Starts pClass from the host activity with no extras and no result expected.
     */
    public void openActivity(Class<?> pClass) {
	    Intent intent = new Intent().setClass(getActivity(), pClass);
	    startActivity(intent);
	}	

	

}
