/*
 * Shows one order passed in through the "orderinfo" extra: a text block pairs each label from the
 * order_item string array with the order field at the same index, the order's invoices are loaded
 * from the server into a list, and the courier is looked up so it can be added to favourites. The
 * packages list is the adapter's backing data. The server load replaces its contents, a result
 * from the add-package screen (request 10) appends to it, and a result from the trail screen
 * (request 23) updates a status in place. A result from the evaluation screen (request 14)
 * disables the evaluate button. The back button and the back key both finish with result code 25.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvato.adapter.PackageAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.CourierDAO;
import com.ralvato.model.Courier;
import com.ralvato.model.Invoice;
import com.ralvato.model.Order;
import com.ralvato.service.InvoiceService;
import com.ralvato.service.MyExpressService;
import com.ralvato.service.QueryCourierDetailService;
import com.ralvato.utils.ExpressUtils;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.TransferUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Opens the evaluation screen; disabled and relabelled once the order status is "5" or an
	 * evaluation result comes back.
	 */
	Button btnFollow;
	Button btnComplain;
	PackageAdapter resultAdapter;
	private String expressCompany;
	private ListView list_package;
	private Button btnScan;
	private Button btnAddPackage;
	private RelativeLayout rl_scan;
	private RelativeLayout rl_packagelist;
	private String orderNo;
	private TextView tv_packageCunt;
	/**
	 * Handed by reference to the adapter, so it is only ever mutated in place and followed by
	 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Invoice> packages;
	private Button btn_zhifu;
	Order mOrder;
	/**
	 * Label i is paired with case i of getOrderItemValue; any label past index 9 gets an empty
	 * value.
	 */
	private String[] OrderItems = null;
	
	// 数据库相关
	private CourierDAO mCourierDao = null;
	private QueryCourierDetailService queryCourierDetailService = null; // 获取快递员详细信息
	/**
	 * Stays null until the lookup answers with result 1; addCourier checks this before doing
	 * anything.
	 */
	private Courier courier = null;
	private MyExpressService myexpressService = null;

	private Button btnFav = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderdetail);
		myexpressService = new MyExpressService();
		mCourierDao = new CourierDAO(this);

		// Every later step reads mOrder, so the activity cannot start without this extra.
		mOrder = (Order) getIntent().getSerializableExtra("orderinfo");
		// Must be loaded before setUpViews, because getOrderInfo iterates it.
		OrderItems = getResources().getStringArray(R.array.order_item);
		packages = new ArrayList<Invoice>();
		orderNo = mOrder.getOrderno();
		// Also set before setUpViews, since case 1 of getOrderItemValue reads it.
		expressCompany = ExpressUtils.getExpressName(mOrder.getExpresscode());
		setUpViews();
		mOrder.getPickuperPhone();
	}

	private void setUpViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("订单" + mOrder.getOrderno());
		rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
		rl_packagelist = (RelativeLayout) findViewById(R.id.rl_packagelist);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same result code the back key sends, so the caller sees one code for both ways
				// out.
				setResult(25, intent);
				finish();
			}
		});

		TextView tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
		tvOrderInfo.setText(getOrderInfo(mOrder));
		Button btnFollowPackage = (Button) findViewById(R.id.btnfollowpackage);
		btnFollowPackage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyOrderDetailActivity.this,
						FollowOrderActivity.class);
				intent.putExtra("orderno", mOrder.getOrderno());

				startActivity(intent);
			}
		});
		btnFollow = (Button) findViewById(R.id.follow);
		btnComplain = (Button) findViewById(R.id.complain);

		// The status is a string, so it is compared with the text "5" rather than a number.
		if (mOrder.getOrderstatus().equals(String.valueOf(5))) {
			btnFollow.setEnabled(false);
			btnFollow.setText("已评价");
		}
		btnFollow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyOrderDetailActivity.this,
						EvaluateActivity.class);
				intent.putExtra("orderno", mOrder.getOrderno());
				// Request 14 is matched in onActivityResult to mark the order as evaluated.
				startActivityForResult(intent, 14);

			}
		});
		btnComplain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String complainPhone = mOrder.getComplainttel();
				// ACTION_CALL dials straight away without a dialer confirmation, which on Android
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + complainPhone));
				startActivity(intent);

			}
		});
		// Looked up before getCourier, because getCourier attaches the click listener to it.
		btnFav = (Button) findViewById(R.id.btn_fav);

		getPackages();
		getCourier();

		btn_zhifu = (Button) findViewById(R.id.btn_zhifu);
		btn_zhifu.setOnClickListener(this);
	}

	/**
	 * The lookup by the order's receiveuser is asynchronous while the listener is attached at
	 * once, so a tap before the reply arrives finds courier null and only shows the toast.
	 */
	private void getCourier() {
		queryCourierDetailService = new QueryCourierDetailService();
		String key = mOrder.getReceiveuser();
		queryCourierDetailService.QueryCourierDetail(key,
				new AsyncHttpResponseHandler() {
					public void onFinish() {
						super.onFinish();
					}

					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							int result = json.getInt("result");

							// Any other result, or a JSON error, leaves courier null.
							if (result == 1) {// 获取成功
								courier = new Courier();
								json = json.getJSONObject("data");
								courier.setTelphoneNumber(json.getString("cellphone"));
								// Only alias and organization go through TransferUtils.Decode; the
								// other fields are stored as received.
								courier.setName(TransferUtils.Decode(json
										.getString("alias")));// 用户名
								courier.setOrg_name(TransferUtils.Decode(json
										.getString("organization")));// 所属机构
								courier.setUserkey(json.getString("userkey"));// 登录密钥
								courier.setUsercode(json.getString("usercode"));
								courier.setOrderCount(json.getInt("ordercount"));// 订单计数
								courier.setID(json.getInt("id"));
								AppContext
										.getInstance()
										.log(QueryCourierDetailService.class,
												"获取快递员详细信息成功：" + content);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});

		btnFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				addCourier();
			}
		});
	}

	/**
	 * Until the courier lookup has succeeded a tap only says so. Otherwise the button is hidden
	 * first so the courier cannot be added twice. The server call and the
	 * local insert are independent: the sync flag is true after any server or parse failure and
	 * false only on result 1.
	 */
	private void addCourier() {
		if (courier == null) {// 快递员信息未获取到
			AppContext.showToast("未获取到快递员信息，请稍后再试");
			return;
		}
		btnFav.setVisibility(View.GONE);
		myexpressService.add(courier.getUsercode(),
				new AsyncHttpResponseHandler() {

					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							JSONObject json = new JSONObject(content);

							int result = json.getInt("result");
							if (result == 1) {// 添加快递员成功
								Utils.saveSynchronousFavCouriers(
										getApplicationContext(), false);

							} else {// 添加快递员失败
								Utils.saveSynchronousFavCouriers(
										getApplicationContext(), true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.saveSynchronousFavCouriers(
									getApplicationContext(), true);
						}

					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Utils.saveSynchronousFavCouriers(
								getApplicationContext(), true);
					}

				});

		// 添加数据库
		courier.setIsdefault(0);
		// The local insert and the success toast happen only with a non-empty user key; the server
		// request above has already been sent either way.
		String userkey = AppContext.userinfo.getUserkey();
		if ((userkey != null) && (!userkey.equals(""))) {
			courier.setKey(userkey);
			mCourierDao.Add(courier);
			AppContext.showToast("添加到常用快递员成功！");

		}

	}

	/**
	 * Wires the add and scan buttons, binds the adapter to the still-empty list and shows a
	 * progress dialog before requesting the invoices for orderNo.
	 */
	private void getPackages() {
		tv_packageCunt = (TextView) findViewById(R.id.package_count);
		btnScan = (Button) findViewById(R.id.btn_scan);
		btnAddPackage = (Button) findViewById(R.id.btn_addpackage);
		btnScan.setOnClickListener(this);
		btnAddPackage.setOnClickListener(this);
		list_package = (ListView) findViewById(R.id.listpackage);
		resultAdapter = new PackageAdapter(packages);
		list_package.setAdapter(resultAdapter);
		openDialog("正在获取货单信息...");
		InvoiceService invoiceget = new InvoiceService();
		invoiceget.get(orderNo, new AsyncHttpResponseHandler() {

			public void onFinish() {
				super.onFinish();

			}

			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					if (result == 1) {
						String data = json.getString("data");
						// Clearing before addAll makes each successful response replace the list
						// instead of appending to it.
						packages.clear();
						List<Invoice> list = GsonUtils.json2List(data,
								new TypeToken<List<Invoice>>() {
								});
						packages.addAll(list);
						resultAdapter.notifyDataSetChanged();
						int count = packages.size();
						// An empty result shows the scan prompt instead of the list; otherwise the
						// list is shown.
						if (count == 0) {
							rl_scan.setVisibility(View.VISIBLE);
							rl_packagelist.setVisibility(View.GONE);
						} else {
							rl_scan.setVisibility(View.GONE);
							rl_packagelist.setVisibility(View.VISIBLE);
						}

						setPackCount(count);

					} else {
						// On a result other than 1 only the count text changes; both layouts keep
						// their current visibility.
						String strcount = "当前没有货单";

						tv_packageCunt.setText(strcount);
					}

					dismissDialog();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissDialog();
			}
		});

		list_package.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Invoice invoice = (Invoice) resultAdapter.getItem(position);
				Intent intent = new Intent();
				// The invoice number travels under the key "orderno" and the order number under
				// "orderinfo"; request 23 brings back a status for that invoice.
				intent.putExtra("orderno", invoice.getInvoiceno());
				intent.putExtra("orderinfo", orderNo);
				intent.putExtra("expresscode", invoice.getOrgCode());
				intent.setClass(MyOrderDetailActivity.this,
						OrderTrailActivity.class);
				startActivityForResult(intent, 23);
			}
		});

	}

	/**
	 * Builds label + value + newline per label; for example, label 6 with a package count of 2
	 * yields that label followed by "2个" and a line break.
	 */
	private String getOrderInfo(Order order) {
		String orderinfo = "";
		for (int i = 0; i < OrderItems.length; i++) {
			orderinfo = orderinfo + OrderItems[i] + getOrderItemValue(i, order)
					+ "\n";
		}
		return orderinfo;
	}

	private String getOrderItemValue(int position, Order order) {
		String value = "";
		switch (position) {
		case 0:
			value = order.getOrderno();
			break;
		case 1:
			value = expressCompany;
			break;
		case 2:
			try {
				// Decoded as UTF-8 URL encoding; on any exception the value stays "".
				value = URLDecoder.decode(order.getAddress(), "UTF-8");
			} catch (Exception e) {

			}

			break;
		case 3:
			value = TransferUtils.getTime(order.getIdatetime());
			break;
		case 4:
			value = order.getAddprice() + "元";
			break;
		case 5:
			// The add-on price picks the delivery window: 0 gives 24 hours, 1 gives 2 hours, 3
			// gives 1 hour and 5 gives 30 minutes; any other value leaves it empty. Case 4 shows
			// the same number as a price.
			if (order.getAddprice() == 0) {
				value = "24小时内";
			} else if (order.getAddprice() == 1) {
				value = "2小时内";

			}

			else if (order.getAddprice() == 3) {
				value = "1小时内";
			} else if (order.getAddprice() == 5) {
				value = "30分钟内";
			}
			break;
		case 6:
			value = order.getPackagecount() + "个";
			break;
		case 7:
			value = order.getWeight() + "kg";
			break;
		case 8:
			value = order.getVolume() + "m³";
			break;
		case 9:
			value = TransferUtils.Decode(order.getGooddesc());
			break;
		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("result", "requestCode:" + requestCode + "\nresultCode:"
				+ resultCode);
		switch (requestCode) {
		// A package added on the add-package screen becomes a local Invoice holding only its
		// number and company code; the list view is then shown, since it now has at least one
		// entry.
		case 10:
			if (data != null) {
				String express = data.getStringExtra("express");// 当前选中的物流公司（配送公司编码key）
				String packageno = data.getStringExtra("packageno");
				Invoice pack = new Invoice();
				pack.setInvoiceno(packageno);
				pack.setOrgCode(express);
				packages.add(pack);
				setPackCount(packages.size());
				resultAdapter.notifyDataSetChanged();
				rl_scan.setVisibility(View.GONE);
				rl_packagelist.setVisibility(View.VISIBLE);
			}
			break;
		case 14:
			if (data != null) {
				String orderno = data.getStringExtra("orderno");
				// Only a result for this same order marks it as evaluated and asks MyOrderActivity
				// to refresh that order.
				if (orderno.equals(mOrder.getOrderno())) {
					btnFollow.setEnabled(false);
					btnFollow.setText("已评价");
					MyOrderActivity.notifyRefresh(orderno);
				}
			}
			break;
		case 23:
			if (data != null) {
				String orderno = data.getStringExtra("orderno");
				String status = data.getStringExtra("orderstatus");
				updatePackage(orderno, status);
				resultAdapter.notifyDataSetChanged();

			}
			break;
		}
	}

	/**
	 * Sets the status on every invoice whose number matches, so duplicate numbers are all updated;
	 * no match changes nothing.
	 */
	private void updatePackage(String billno, String status) {
		for (Invoice pack : packages) {
			if (pack.getInvoiceno().equals(billno)) {
				pack.setInvoicestatus(status);
			}
		}
	}

	/**
	 * Passes the prefix length as the start and the digit count as the length of the highlighted
	 * span; for example, orderNo "A1" and count 12 give a prefix of 6 characters and 2 digits, so
	 * start 6 and length 2.
	 */
	private void setPackCount(int count) {
		String strcount = "订单" + orderNo + "包含" + count + "个货单";
		String strbefore = "订单" + orderNo + "包含";
		int length = (String.valueOf(count)).length();// 获取数字的位数
		int before_len = strbefore.length();// 数字在文字中的位置
		tv_packageCunt.setText(TransferUtils.setTextSpan(strcount, before_len,
				length));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Add and scan open the same screen with request 10; FromUIID carries the tapped button's
		// id so that screen can tell the two apart.
		case R.id.btn_addpackage:
			Intent intent = new Intent();
			intent.setClass(this, AddPackageActivity.class);
			intent.putExtra("FromUIID", v.getId());
			intent.putExtra("orderno", orderNo);
			intent.putExtra("express", expressCompany);
			startActivityForResult(intent, 10);
			break;
		case R.id.btn_scan:
			Intent intent_scan = new Intent();
			intent_scan.setClass(this, AddPackageActivity.class);
			intent_scan.putExtra("FromUIID", v.getId());
			intent_scan.putExtra("orderno", orderNo);
			intent_scan.putExtra("express", expressCompany);
			startActivityForResult(intent_scan, 10);
			break;
		case R.id.btn_zhifu:
			AppContext.showToast("此功能暂未开启");
			break;
		default:
			break;
		}
	}

	private boolean isfavcourier(String cellphone) {
		boolean isfavcourier = false;
		// Checks the local store for this cellphone under the current user key.
		isfavcourier = mCourierDao.isExist(cellphone, AppContext.userkey);// 本地保存的用户快递员是否包含当前快递员

		return isfavcourier;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the key-down event finishes, with code 25, and returns true to consume it; every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			setResult(25, intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
