/*
 * Lists the signed-in user's express orders, ten per page, from the "expressorder/query" endpoint.
 * query builds the GET parameters from the user key and the page field, and onSuccess appends the
 * parsed orders to the static mList and passes it to the adapter. Pull-to-refresh resets page to 0
 * and replaces mList, while load-more increments page before querying. Because the list is static,
 * notifyRefresh can change an order's status without an instance. Tapping a row opens
 * MyOrderDetailActivity with the chosen Order.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvato.adapter.OrdersAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.model.Order;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.HttpRestClient;
import com.google.gson.reflect.TypeToken;
import com.dorlevex.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表
 */
public class MyOrderActivity extends BaseActivity {

	/**
	 * Static so that notifyRefresh can reach the orders without an instance; it is replaced on
	 * each visit and on pull-to-refresh.
	 */
	private static List<Order> mList = new ArrayList<Order>();

	/**
	 * Rebuilt on every query, so no parameter carries over from an earlier request.
	 */
	private RequestParams params = null;
	private int Ordertype;
	private CustomListView mListView;
	private static OrdersAdapter resultAdapter;
	private TextView tvCount;
	/**
	 * Zero-based page index sent as "pageindex". With ten orders per page, page 2 follows pages 0
	 * and 1.
	 */
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.my_order);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyOrderActivity.this.finish();
			}
		});
		tvCount = (TextView) findViewById(R.id.order_count);
		mListView = (CustomListView) findViewById(R.id.listorder);
		// A new list on each creation drops the orders kept in the static field from an earlier
		// visit.
		mList = new ArrayList<Order>();
		// The request completes asynchronously on the main looper, so its callback runs after the
		// adapter below has been assigned.
		getData(String.valueOf(0));
		resultAdapter = new OrdersAdapter(this, mList);
		resultAdapter.setDatas(mList);
		mListView.setAdapter(resultAdapter);

		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page and list are reset before the query so the reply fills an empty list
				// instead of adding to the old one.
				page = 0;
				MyOrderActivity.mList = null;
				MyOrderActivity.mList = new ArrayList<Order>();
				getData(String.valueOf(page));
				// The refresh indicator closes after a fixed 1000 ms, whether or not the reply has
				// arrived by then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 1000);
			}
		});

		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Must be incremented before getData, because query reads this field.
				page++;
				getData(String.valueOf(page));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						
						mListView.onLoadMoreComplete();
					}
				}, 1000);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				Order orderinfo = (Order) resultAdapter.getItem(position-1);
				if (orderinfo != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderinfo", orderinfo);
					intent.setClass(MyOrderActivity.this,
							MyOrderDetailActivity.class);
					intent.putExtras(bundle);
					// Request code 1000 reaches onActivityResult, which only passes it on to the
					// superclass.
					MyOrderActivity.this.startActivityForResult(intent, 1000);
				}
			}
		});

	}
	/**
	 * The request uses the page field, not this argument, so callers set page first.
	 */
	private void getData(String pageIndex) {
		query();
	}
	
	private void setUpViews()  {
		
		((TextView) findViewById(R.id.tv_title)).setText(R.string.my_order);
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyOrderActivity.this.finish();
			}
		});
		tvCount = (TextView) findViewById(R.id.order_count);
		mListView = (CustomListView) findViewById(R.id.listorder);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplication(), "ss",Toast.LENGTH_LONG).show();
				Order orderinfo = (Order) resultAdapter.getItem(position);
				if (orderinfo != null) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderinfo", orderinfo);
						intent.setClass(MyOrderActivity.this,
								MyOrderDetailActivity.class);
						intent.putExtras(bundle);
						MyOrderActivity.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void query() {
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("pageindex", ""+page);
		// Page size 10 matches the "fewer than 10" check in onSuccess that hides load-more.
		params.put("pagedatacnt", "10");
		queryOrder(params);
	}

	/**
	 * 查询订单
	 * @param params
	 */
	private void queryOrder(RequestParams params) {
		HttpRestClient
				.get("expressorder/query", params, new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						// The progress dialog is dismissed here on every completion and again in
						// onFailure.
						MyOrderActivity.this.dismissDialog();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							int result = json.getInt("result");
							// Only result 1 carries order data; any other value shows the
							// no-orders message, which means "there are currently no orders".
							if (result == 1) {
								
								
								String data = json.getString("data");
								List<Order> TempList = GsonUtils.json2List(data, new TypeToken<List<Order>>(){});
								// Orders are appended, not replaced. For example, a first page of
								// 10 and a next page of 4 give 14 rows, and load-more is then
								// hidden.
								mList.addAll(TempList);
								resultAdapter.setDatas(mList);
								if(TempList.size()<10){
									mListView.setShowMore(false);
								}else{
									mListView.setShowMore(true);
								}
								
							} else {
								String strcount = "当前没有订单";
								tvCount.setText(strcount);
								tvCount.postInvalidate();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						MyOrderActivity.this.dismissDialog();
					}
				});
	}

	/**
	 * Scans every order and sets the status of each one whose number equals orderno to "5", so
	 * duplicate numbers are all changed. Only the shared Order objects change; the adapter is not
	 * told to redraw.
	 */
	public static void notifyRefresh(String orderno) {

		int count = mList.size();
		for (int i = 0; i < count; i++) {
			if (mList.get(i).getOrderno().equals(orderno)) {
				mList.get(i).setOrderstatus(String.valueOf(5));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
}
