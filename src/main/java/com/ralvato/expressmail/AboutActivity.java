/*
 * Screen shared by the "about" and "my QR" entries. The intent extra "abouttype" chooses the
 * title, a list shows fixed release notes, and an image shows a QR code encoding the link from
 * GetAppService, or a string resource when that link is empty. Five or more taps on the version
 * text since the last resume show a toast and save a flag through Utils.saveIsShowPPExpress. Pause
 * and resume are reported to the Umeng analytics agent.
 */
package com.ralvato.expressmail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.AboutAdapter;
import com.ralvato.service.GetAppService;
import com.ralvato.utils.AppUtils;
import com.ralvato.utils.Utils;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity {
	private String mtype;
	private ListView updateinfo;
	private TextView tv_version;
	private int count=0;
	private ImageView qrImgImageView;
	private GetAppService getappService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// setUpView calls equals on this value, so every caller must put the "abouttype" extra on
		// the intent.
		mtype = getIntent().getStringExtra("abouttype");
		updateinfo = (ListView) this.findViewById(R.id.updateinfo);
		AboutAdapter adapter = new AboutAdapter(initDatas());
		updateinfo.setAdapter(adapter);
		setUpView();
		getappService = new GetAppService();
		generateCode(getappService.getMyUrl());
	}

	private void setUpView() {
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		// Any value other than "about" or "myqr" leaves the title that the layout defines.
		if (mtype.equals("about")) {
			tvTitle.setText(R.string.about);
		} else if (mtype.equals("myqr")) {
			tvTitle.setText(R.string.myqr);
		}
		qrImgImageView = (ImageView)findViewById(R.id.iv_qr_image);
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		tv_version = (TextView)findViewById(R.id.version);
		tv_version.setText("版本 "+AppUtils.getPackageVersion()+" 正式版");
		//加入隐蔽机制
		tv_version.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			count++;
			// For example, the fifth tap brings count to 5 and saves the flag, and every later tap
			// repeats the toast and the save until onResume sets count back to zero.
			if(count >= 5) {
				AppContext.showToast("显示PP速达公司");
				Utils.saveIsShowPPExpress(getApplication(), true);
			}
				
			}
		});
	}

	protected void onStart() {
		super.onStart();

	}

	private ArrayList<String> initDatas() {
		ArrayList<String> datas = new ArrayList<String>();
		datas.add("支持系统在线更新");
		datas.add("Ui调整,更加美观");
		datas.add("增加启动页面");
		datas.add("可以查看我的订单状态");
		datas.add("我的订单模块更新");
		return datas;
	}
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	private void generateCode(String url) {
		try {
			String contentString = "";
			// An empty link from the service falls back to the app_PPSC string resource.
			if(!url.equals("")){
				contentString = url;
				
			}else {
				contentString = getString(R.string.app_PPSC);
			}
		
			// If the resource is empty too, no bitmap is set and the image view keeps what the
			// layout gave it.
			if (!contentString.equals("")) {
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 500);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Because of this reset, the five taps must all happen within one visible session of the
		// screen.
		count = 0;
	}
}
