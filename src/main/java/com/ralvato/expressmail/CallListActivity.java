/*
 * Lists the call orders held in MainActivity.gCallers through a CallAdapter and shows their count
 * in a header. The adapter gets a RefreshCount callback that re-runs setCallcount, which reads the
 * adapter's current count again.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.CallAdapter;
import com.ralvato.utils.TransferUtils;
import com.umeng.analytics.MobclickAgent;

public class CallListActivity extends BaseActivity {
	
	private TextView tvCount;
	private ListView list_order;
	private CallAdapter resultAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		setUpViews();
		setAdapter();
	}
	
	private void setUpViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		tvCount = (TextView) findViewById(R.id.order_count);
		list_order = (ListView) findViewById(R.id.listorder);
		tvTitle.setText(R.string.callorder);
	}
	
	private void setAdapter() {
		// The callback lets the adapter update the header count when its list changes.
		resultAdapter = new CallAdapter(this, new RefreshCount() {
			
			@Override
			public void refresh() {
				setCallcount();
			}
		}, MainActivity.gCallers);
		list_order.setAdapter(resultAdapter);
		int count = resultAdapter.getCount();
		// Selecting the position equal to the count scrolls the list to its end.
		list_order.setSelection(count);
		setCallcount();
	}
	
	private void setCallcount() {
		int count = resultAdapter.getCount();
		String strcount = "您有" + count + "个历史呼叫订单";
		// The span starts at index 2, after the two-character prefix, and its third argument is
		// the digit count; for 15 orders that is 2.
		int length = (count + "").length();
		tvCount.setText(TransferUtils.setTextSpan(strcount, 2, length));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public interface RefreshCount {
		void refresh();
	}
}
