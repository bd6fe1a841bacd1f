/*
 * Shows the province list from a new SurfaceCityPicker and returns the chosen address to the
 * caller. init passes the caller's requestCode string to the adapter, and onActivityResult
 * forwards a result received for request 100 or 101 back up unchanged, using that code as the
 * result code, and then finishes.
 */
package com.dorlevex.express.newsurface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.SurfaceCityAdapter;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.dorlevex.view.Cityinfo;
import com.dorlevex.view.SurfaceCityPicker;

import java.util.ArrayList;
import java.util.List;

public class NewSurfaceShengActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lvList;
	private List<Cityinfo> datas;
	private SurfaceCityAdapter adapter;
	/**
	 * Static and rebuilt on every init, so it always refers to the picker of the latest instance
	 * of this screen.
	 */
	public static SurfaceCityPicker surfaceCityPicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.surface_citylist);
		init();
	}

	private void init() {
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("地址选择");
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvList = (ListView) findViewById(R.id.city);
		datas = new ArrayList<Cityinfo>();
		surfaceCityPicker=new SurfaceCityPicker();
		datas=surfaceCityPicker.province_list;
		// The adapter receives the request code as "100" or "101", as the send screen passes it.
		String requestCode=getIntent().getStringExtra("requestCode");
		adapter = new SurfaceCityAdapter(datas,"shi",NewSurfaceShengActivity.this,requestCode);
		lvList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null result is forwarded; without one the screen stays open.
		if(requestCode==100 && data!=null)
		{
			String value = data.getStringExtra("result");
			Intent it = new Intent();
			it.putExtra("result", value);
			// The received Intent itself is returned, so its "result" extra reaches the send
			// screen's onActivityResult unchanged.
			setResult(100, data);
			finish();
		}
		else if(requestCode==101 && data!=null)
		{
			String value = data.getStringExtra("result");
			Intent it = new Intent();
			it.putExtra("result", value);
			setResult(101, data);
			finish();
		}
    }
	
	
}
