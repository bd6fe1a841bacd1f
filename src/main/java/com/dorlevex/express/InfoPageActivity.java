/*
 * Shows a titled web page whose address comes from the url intent extra, with JavaScript turned
 * on. A loading dialog opens before the page starts loading and is closed from the WebViewClient
 * once the page finishes.
 */
package com.dorlevex.express;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;

@SuppressLint("SetJavaScriptEnabled")
public class InfoPageActivity extends BaseActivity {

	WebView webview = null;
	private String pageurl = "http://m.baidu.com/app?action=content&from=0&ssid=0&bd_page_type=1&pu=sz@1320_224#docid=6971094&f=s1001";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_activity_infopage);
		
		
		ImageButton btnBack = ((ImageButton) findViewById(R.id.btn_back));
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog is opened before loadUrl so it covers the whole load; onPageFinished below is
		// the only place here that closes it.
		openDialog("正在加载...");
		((TextView) findViewById(R.id.tv_title)).setText("通知");
		
		webview = (WebView)findViewById(R.id.webView);
		//通过webview组件设置网络视图  
        webview.getSettings().setJavaScriptEnabled(true);  
        webview.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		dismissDialog();
        	}
        });
		webview.loadUrl(getIntent().getStringExtra("url")); 		

		
	}
}
