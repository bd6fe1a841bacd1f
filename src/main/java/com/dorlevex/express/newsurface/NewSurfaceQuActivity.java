/*
 * Shows the district list for the "code" passed in the intent, looked up in
 * NewSurfaceShengActivity's static couny_map, and hands it with the "result" and "requestCode"
 * extras to SurfaceCityAdapter; the back button finishes the screen.
 */
package com.dorlevex.express.newsurface;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.SurfaceCityAdapter;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.dorlevex.view.Cityinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 区
 */
public class NewSurfaceQuActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvList;
	private List<Cityinfo> datas;
	private SurfaceCityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.surface_citylist);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.tv_title)).setText("地址选择");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewSurfaceQuActivity.this.finish();
			}
		});
		lvList = (ListView) findViewById(R.id.city);
		datas = new ArrayList<Cityinfo>();
		String key = this.getIntent().getStringExtra("code");
		String result = this.getIntent().getStringExtra("result");
		String requestCode = this.getIntent().getStringExtra("requestCode");
		// Replaces the empty list made above; a code absent from couny_map gives the adapter null.
		datas = NewSurfaceShengActivity.surfaceCityPicker.couny_map.get(key);
		adapter = new SurfaceCityAdapter(datas, "to", result, this, requestCode);
		lvList.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// No view ids are handled, so every click reaches the default branch and does nothing.
		switch (id) {
		default:
			break;
		}
	}

}
