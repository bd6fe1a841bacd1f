/*
 * Invite screen: shows the link from GetAppService.getMyUrl and, when the share button is tapped,
 * sends that link as plain text with a fixed lead-in through the system chooser.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvato.service.GetAppService;

/**
 * 邀请好友：分享带有用户编号的下载链接
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		((TextView) findViewById(R.id.tv_title)).setText("邀请好友");
		// Fetched once in onCreate and reused for both the label and the shared text.
		mUrl = new GetAppService().getMyUrl();
		((TextView) findViewById(R.id.tv_share_url)).setText(mUrl);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btnshare).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnshare:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, "寄快递、查快递，推荐你也试试：" + mUrl);
			// createChooser lets the user pick any app that accepts ACTION_SEND text.
			startActivity(Intent.createChooser(intent, "分享"));
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
