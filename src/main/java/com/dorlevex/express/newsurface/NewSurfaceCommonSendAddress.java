/*
 * Shows the saved sender addresses as a list. onCreate reads them once through
 * SurfaceAddressDao.query() and hands them to SurfaceCommonAddressAdapter. The list is not
 * reloaded while the screen stays open. The direct-delivery screen starts it with request code 103
 * and reads sheng, shi, qu and detail extras from its result.
 */
package com.dorlevex.express.newsurface;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.SurfaceCommonAddressAdapter;
import com.ralvato.db.surface.SurfaceAddressDao;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.SurfaceCity;

import java.util.List;

public class NewSurfaceCommonSendAddress extends BaseActivity{

	private ListView listView;
	private SurfaceCommonAddressAdapter adapter;
	private List<SurfaceCity> lists;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.surface_common_send_address);
		listView = (ListView) findViewById(R.id.listView);
		((TextView) findViewById(R.id.tv_title)).setText("地址选择");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewSurfaceCommonSendAddress.this.finish();
			}
		});
		
		// The DAO gets the application context rather than this activity.
		SurfaceAddressDao dao = new SurfaceAddressDao(getApplicationContext());
		lists = dao.query();
		
		// The adapter receives this activity along with the list.
		adapter = new SurfaceCommonAddressAdapter(lists,NewSurfaceCommonSendAddress.this);
		listView.setAdapter(adapter);
	}
}
