/*
 * Shows the shop page in a WebView with JavaScript enabled and keeps a loading dialog up until the
 * page finishes; the back key walks the page history before leaving.
 */
package com.dorlevex.express;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvato.expressmail.R;

/**
 * 商城页面
 * 
 */

public class ShopActivity extends Activity {
	public WebView webview;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.shop_activity);
		setUpViews();
	}

	private void setUpViews() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载中...");
		dialog.show();
		webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after each finished page load, including later navigations; the dialog is
				// shown only once, at setup.
				dialog.dismiss();
			}
		});
		webview.loadUrl("http://shop.example/150331134156046426.html");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the activity only once the WebView has no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
