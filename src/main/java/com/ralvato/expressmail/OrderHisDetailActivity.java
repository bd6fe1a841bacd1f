/*
 * Shows a finished order, received as the "orderinfo" extra, with its number in the title and the
 * same label-by-index text block as OrderDetailActivity. One button opens FollowOrderActivity for
 * tracking, passing the order number. The other starts EvaluateActivity for a result under request
 * code 14. The evaluate button is disabled and relabelled "已评价" when the order's status is "5" on
 * entry, or when the evaluation screen returns an Intent carrying the same order number.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvato.model.Order;
import com.ralvato.utils.TransferUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

/**
 * 历史订单-订单信息-订单地址 ,商品信息,物流跟踪
 * 
 */
public class OrderHisDetailActivity extends BaseActivity {
	Order mOrder;
	private String[] OrderItems = null;
	/**
	 * Kept as a field so onActivityResult can disable it after an evaluation.
	 */
	Button btnFollow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hisorderdetail);
		mOrder = (Order) getIntent().getSerializableExtra("orderinfo");
		// The labels must be loaded before setUpViews builds the text from them.
		OrderItems = getResources().getStringArray(R.array.order_item);
		setUpViews();
	}

	private void setUpViews() {

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("订单" + mOrder.getOrderno());

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
		tvOrderInfo.setText(getOrderInfo(mOrder));

		Button btnFollowPackage = (Button) findViewById(R.id.btnfollowpackage);
		btnFollowPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderHisDetailActivity.this,
						FollowOrderActivity.class);
				intent.putExtra("orderno", mOrder.getOrderno());
				startActivity(intent);
			}
		});

		btnFollow = (Button) findViewById(R.id.follow);
		// Status "5" is the same value that OrderActivity.notifyRefresh writes, so an order
		// already evaluated opens with the button off.
		if (mOrder.getOrderstatus().equals(String.valueOf(5))) {
			btnFollow.setEnabled(false);
			btnFollow.setText("已评价");
		}
		btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderHisDetailActivity.this,
						EvaluateActivity.class);
				intent.putExtra("orderno", mOrder.getOrderno());
				// 14 is the request code that onActivityResult matches.
				startActivityForResult(intent, 14);
			}
		});
	}

	/**
	 * Builds one line per label: the label, its value and a newline. Labels after index 9 get an
	 * empty value.
	 */
	private String getOrderInfo(Order order) {
		String orderinfo = "";
		for (int i = 0; i < OrderItems.length; i++) {
			orderinfo += OrderItems[i] + getOrderItemValue(i, order) + "\n";
		}
		return orderinfo;
	}

	/**
	 * Same mapping as in OrderDetailActivity, except that index 1 reads "圆通速递".
	 */
	private String getOrderItemValue(int position, Order order) {
		String value = "";
		switch (position) {
		case 0:
			value = order.getOrderno();
			break;
		case 1:
			value = "圆通速递";
			break;
		case 2:
			try {
				value = URLDecoder.decode(order.getAddress(), "UTF-8");
			} catch (Exception e) {
				// 解码失败时显示为空
			}
			break;
		case 3:
			value = TransferUtils.getTime(order.getUpdatetime() / 1000);
			break;
		case 4:
			value = order.getAddprice() + "元";
			break;
		case 5:
			// An added price of 0, 1, 3 or 5 picks a delivery window; any other price leaves the
			// value empty.
			if (order.getAddprice() == 0) {
				value = "24小时内";
			} else if (order.getAddprice() == 1) {
				value = "2小时内";
			} else if (order.getAddprice() == 3) {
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
		default:
			break;

		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("result", "requestCode:" + requestCode + "\nresultCode:"
				+ resultCode);
		// The result code is only logged. For request 14, any returned Intent whose orderno equals
		// this order's number disables the button, while a null Intent leaves it unchanged.
		switch (requestCode) {
		case 14:
			if (data != null) {
				String orderno = data.getStringExtra("orderno");
				if (orderno.equals(mOrder.getOrderno())) {
					btnFollow.setEnabled(false);
					btnFollow.setText("已评价");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
