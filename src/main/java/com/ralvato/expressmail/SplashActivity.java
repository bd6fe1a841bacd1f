/*
 * Shows a full-screen animated splash layout and, when the animation ends, opens the next screen
 * and closes itself with a custom exit transition. The next screen depends on a stored first-run
 * flag, which is cleared the first time it is seen. Helpers here can fetch splash-ad data over
 * HTTP and pass the first ad's image URL to a download task, or queue three banner image URLs for
 * download. Analytics sessions are tied to onResume and onPause.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.model.Ad;
import com.ralvato.model.Banner;
import com.ralvato.service.AdService;
import com.ralvato.service.DownloadImgService;
import com.ralvato.service.SplashAdService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.dorlevex.express.IntroductoryPagesActivity;
import com.dorlevex.express.newsurface.NewSurfaceMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity{
	private SplashAdService splashService;
	private String imgPath;
	private boolean isExist = false;
	private List<String> listImgUrls;
	@Override  
    protected void onCreate(Bundle savedInstanceState) { 
		// Window features must be requested before any content is set, so this comes before
		// setupViews calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        this.getWindow().setFlags(  
                WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashService=new SplashAdService();
        setupViews();
	}
	
	 private void setupViews(){
		 View view = View.inflate(this, R.layout.activity_splash, null);
		 setContentView(view);
		 Animation aAnim=AnimationUtils.loadAnimation(this,R.anim.splash_anim);
		 // The listener attached below is the only place that leaves the splash, so navigation
		 // waits for the whole animation to finish.
		 view.setAnimation(aAnim);
		 aAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// 判断是否第一次安装
				if(Utils.getIsFirst(getApplication())){
					// The flag is cleared before the intro opens, so later launches go straight to
					// the main surface even if the intro is left early.
					Utils.saveIsFirst(getApplication(), false);
					openActivity(IntroductoryPagesActivity.class);
					finish();
				}else {
					openActivity(NewSurfaceMainActivity.class);
					finish();
				}	
				
			}
		});
	}
	 
	 @Override
		public void finish() {	
			super.finish();
			// Applying the transition right after super.finish makes every exit from this screen,
			// from either branch, use the splash slide-out animation.
			overridePendingTransition(R.anim.splash_left_in, R.anim.splash_left_out);
	}
	 
	public  void openActivity(Class<?> pClass){	
			Intent intent = new Intent().setClass(this, pClass);		
			startActivity(intent);		
	}
	 @Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
		private void checkAdUpdate() {
			// With the loopj handler, onFinish runs after the success or failure callback. This
			// lets it read the imgPath that onSuccess may just have set. If the request fails,
			// imgPath keeps its earlier value, which starts as null.
			splashService.ad(new AsyncHttpResponseHandler() {
				
				@Override
				public void onFinish() {
					super.onFinish();
					// 下载闪屏图片
					if (imgPath != null && !imgPath.equals("")) {
						Log.e("splash", "开始下载");
						downLoadSplashImg(imgPath);
					} 
				}
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						int result = 0;
						result = json.getInt("result");
						// Only a reply with result 1 is parsed; its data array is read as Ad
						// objects, and only the first ad's download URL and lot number are used.
						if (result == 1) {
								String data = json.getString("data");
								List<Ad> list = GsonUtils.json2List(data,
										new TypeToken<List<Ad>>() {
										});
								if (list != null && list.size() > 0) {
									Ad ad = list.get(0);
									imgPath = ad.getDownloadurl();
									Utils.saveSplashAdLotono(SplashActivity.this, String.valueOf(ad.getLotno()));
									Log.e("splash", imgPath);
								}
							}
						
					} catch (JSONException e) {
						// Malformed JSON is only printed, leaving imgPath unchanged, so onFinish
						// downloads nothing new.
						e.printStackTrace();
					}
					
				}
			});
		}
		private void downLoadSplashImg(String url){
			AdService adService = new AdService(SplashActivity.this);
			// The task receives one two-element array holding the URL in slot 0; slot 1 is left
			// null.
			String[] params = new String[2];
			params[0] = url;
			adService.execute(new String[][]{params});
		}
		private void downLoadBannerImgs(Banner banner) {
			// The list is rebuilt on each call, replacing the previous one, and holds the first,
			// second and third banner images in that order.
			listImgUrls = new ArrayList<String>();
			// 添加图片
			listImgUrls.add(banner.getFirstImg());
			listImgUrls.add(banner.getSecondImg());
			listImgUrls.add(banner.getThirdImg());
			if (listImgUrls.size() > 0) {
				Log.e("info", listImgUrls.size() + "");
				// 开始下载
				DownloadImgService downloadService = new DownloadImgService(
						listImgUrls, true);
				downloadService.downLoadImages();
			}
		}
}
