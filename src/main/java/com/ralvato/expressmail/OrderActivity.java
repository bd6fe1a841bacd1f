/*
 * Lists the user's orders in one of two modes chosen by the "Type" extra, which defaults to 1.
 * Mode 1 shows status-0 orders queried from TransferUtils.getLongTime(-3) to now. Mode 0 shows
 * status-4 and status-5 orders queried from a start time of 0. onCreate sets up the views and two
 * empty lists, then query opens a progress dialog and sends the user key and time range to
 * "expressorder/query". The reply is sorted off the UI thread, and setAdapter binds the list for
 * the mode and writes the count line. Tapping a history row opens OrderHisDetailActivity with that
 * Order as "orderinfo".
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.HisOrdersAdapter;
import com.ralvato.adapter.OrdersAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.model.Order;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.TransferUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查看
 * 
 */
public class OrderActivity extends BaseActivity {
	private TextView tvCount;
	private ListView list_order;
	private OrdersAdapter resultAdapter;
	/**
	 * Static so that the static notifyRefresh can reach it; it stays null until a history list has
	 * been bound.
	 */
	private static HisOrdersAdapter hisresultAdapter;
	/**
	 * Holds orders with status "4" or "5". It is shared with notifyRefresh and replaced by a new
	 * list in each onCreate.
	 */
	private static List<Order> listorders;
	/**
	 * Holds orders with status "0", shown in the current-order mode.
	 */
	private List<Order> listCurorders;
	/**
	 * 1 means current orders and 0 means history. Any other value sets no title and binds no list.
	 */
	private int Ordertype;
	private RequestParams params = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		Ordertype = getIntent().getIntExtra("Type", 1);
		setUpViews();
		listorders = new ArrayList<Order>();
		listCurorders = new ArrayList<Order>();
		// History mode sends 0 as the start time.
		long starttime = 0;
		if (Ordertype == 1) {
			starttime = TransferUtils.getLongTime(-3);
		}
		query(starttime, System.currentTimeMillis());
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
		if (Ordertype == 1) {
			tvTitle.setText(R.string.cur_order);
		} else if (Ordertype == 0) {
			tvTitle.setText(R.string.his_order);
		}
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 仅历史订单可查看详情
				if (Ordertype == 0) {
					Order orderinfo = (Order) hisresultAdapter
							.getItem(position - 1);// position 0 is the list header
					if (orderinfo != null) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderinfo", orderinfo);
						intent.setClass(OrderActivity.this,
								OrderHisDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void query(long stime, long etime) {
		if (Ordertype == 1) {
			openDialog("正在获取当前订单信息...");
		} else {
			openDialog("正在获取历史订单信息...");
		}

		params = new RequestParams();
		params.put("key", AppContext.userkey);
		// Both times are sent as decimal strings, built by concatenating with an empty string.
		params.put("fdt", "" + stime);
		params.put("edt", "" + etime);
		queryOrder(params);
	}

	private void queryOrder(RequestParams params) {
		HttpRestClient.get("expressorder/query", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(final String content) {
						super.onSuccess(content);
						// Parsing and sorting run in doInBackground; only onPostExecute, which
						// runs on the UI thread, touches the adapter.
						new AsyncTask<Void, Void, Void>() {
							// Set once the reply carried the orders. Otherwise the adapter is not
							// rebuilt: a refused reply keeps "当前没有订单", and an unreadable one leaves
							// the list and count as they were, as on a failed request.
							private boolean isLoaded = false;

							@Override
							protected Void doInBackground(Void... params) {
								JSONObject json;
								try {
									json = new JSONObject(content);
									// A result of 1 means the orders are in "data"; any other
									// value takes the no-orders branch. A missing key or malformed
									// body throws JSONException, which only closes the dialog.
									int result = json.getInt("result");
									if (result == 1) {
										String data = json.getString("data");
										List<Order> list = GsonUtils
												.json2List(
														data,
														new TypeToken<List<Order>>() {
														});
										// Each order is inserted at the front of its list, so both
										// lists end up in the reverse of the reply order, and
										// statuses other than 0, 4 and 5 are dropped. Example: a
										// reply of A(4), B(0), C(5) gives listorders [C, A] and
										// listCurorders [B].
										for (Order odr : list) {
											if (odr.getOrderstatus().equals(
													String.valueOf(4))
													|| odr.getOrderstatus()
															.equals(String
																	.valueOf(5))) {
												listorders.add(0, odr);
											} else if (odr
													.getOrderstatus()
													.equals(String.valueOf(0))) {
												// Only the current-order mode calls
												// Order.getDatabyKey, passing the receiving user and
												// the order.
												if (Ordertype == 1) {
													Order.getDatabyKey(
															odr.getReceiveuser(),
															odr);
												}
												listCurorders.add(0, odr);
											}
										}
										isLoaded = true;
									} else {// 没有订单
										final String strcount = "当前没有订单";
										// a view is changed only on the UI thread
										tvCount.post(new Runnable() {
											public void run() {
												tvCount.setText(strcount);
											}
										});
										tvCount.postInvalidate();
									}
		
									// Reached after both branches of the result check; the catch
									// below closes the dialog when parsing fails.
									dismissDialog();
								} catch (JSONException e) {
									e.printStackTrace();
									dismissDialog();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void v) {
								if (isLoaded) {
									setAdapter();
								}
							}
						}.execute();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dismissDialog();
					}

				});
	}

	/**
	 * Rebuilds the adapter for the current mode and writes the count text. It must run on the UI
	 * thread, which onPostExecute provides.
	 */
	private void setAdapter() {
		int count = 0;
		String strcount = "";
		if (Ordertype == 1) {
			resultAdapter = new OrdersAdapter(this, listCurorders);
			list_order.setAdapter(resultAdapter);
			count = listCurorders.size();
			strcount = "您有" + count + "笔未完成的订单";
		} else if (Ordertype == 0) {
			hisresultAdapter = new HisOrdersAdapter(listorders);
			list_order.setAdapter(hisresultAdapter);
			count = listorders.size();
			strcount = "您有" + count + "笔已完成的订单";
		}
		// This is the number of digits in the count, e.g. 12 gives 2. Together with offset 2,
		// which is just past "您有", it marks the count inside the text passed to setTextSpan.
		int length = ("" + count).length();

		tvCount.setText(TransferUtils.setTextSpan(strcount, 2, length));
	}

	/**
	 * Marks every history order whose number matches as status "5", which OrderHisDetailActivity
	 * shows as already evaluated, then redraws the list if one is bound.
	 */
	public static void notifyRefresh(String orderno) {
		int count = listorders.size();
		// The loop does not stop at the first match, so duplicate order numbers are all updated.
		for (int i = 0; i < count; i++) {
			if (listorders.get(i).getOrderno().equals(orderno)) {
				listorders.get(i).setOrderstatus(String.valueOf(5));
			}
		}
		if (hisresultAdapter != null)
			hisresultAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to MobclickAgent; onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
