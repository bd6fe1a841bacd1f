/*
 * Shows one order, received as the Serializable "orderinfo" extra, as a text block with one line
 * per label in the order_item string array. It also offers a button that opens
 * FollowOrderActivity. getOrderInfo walks the labels by index, and getOrderItemValue picks the
 * field for each index.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.OrdersDetailAdapter;
import com.ralvato.model.Goods;
import com.ralvato.model.Order;
import com.ralvato.utils.TransferUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详细内容
 * 
 */
public class OrderDetailActivity extends BaseActivity {
	Order mOrder;

	private ListView listorder_list;
	private OrdersDetailAdapter resultAdapter;
	private List<Goods> listgoods = new ArrayList<Goods>();

	/**
	 * Loaded in onCreate before setUpViews, which needs the labels through getOrderInfo.
	 */
	private String[] OrderItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		mOrder = (Order) getIntent().getSerializableExtra("orderinfo");
		OrderItems = getResources().getStringArray(R.array.order_item);
		setUpViews();
	}

	private void setUpViews() {

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.one_order);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
		tvOrderInfo.setText(getOrderInfo(mOrder));

		Button btnFollow = (Button) findViewById(R.id.follow);
		btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the target class is given here; unlike the history detail screen, no order
				// number is put in an Intent.
				openActivity(FollowOrderActivity.class);
			}
		});
	}

	/**
	 * Each line is the label, its value and a newline, so the text ends with a newline. Labels
	 * past index 9 get an empty value.
	 */
	private String getOrderInfo(Order order) {
		String orderinfo = "";
		for (int i = 0; i < OrderItems.length; i++) {
			orderinfo += OrderItems[i] + getOrderItemValue(i, order) + "\n";
		}
		return orderinfo;
	}

	/**
	 * Index 1 is a fixed carrier name, not read from the order.
	 */
	private String getOrderItemValue(int position, Order order) {
		String value = "";
		switch (position) {
		case 0:
			value = order.getOrderno();
			break;
		case 1:
			value = "圆通快递";
			break;
		case 2:
			try {
				// The address is URL-decoded as UTF-8 before display.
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
			// Maps the added price to a delivery window. Only 0, 1, 3 and 5 are matched, so any
			// other price leaves the line empty; e.g. an addprice of 3 gives "1小时内".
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
			// Count, weight and volume are shown as their plain values with a unit appended.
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
