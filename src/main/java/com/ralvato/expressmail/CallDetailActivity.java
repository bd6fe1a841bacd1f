/*
 * Shows one call order, passed as the serializable "orderinfo" extra, as a text block plus a
 * status line. getOrderInfo pairs each label from R.array.call_item with a value that
 * getOrderItemValue picks by the label's index, one label per line. Analytics pause and resume are
 * reported through MobclickAgent.
 */
package com.ralvato.expressmail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvato.model.Caller;
import com.ralvato.utils.TransferUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

public class CallDetailActivity extends BaseActivity {
	
	Caller mOrder;
	private String[] OrderItems = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calldetail);
		// setUpViews reads this order without a check, so the extra must be present.
		mOrder = (Caller) getIntent().getSerializableExtra("orderinfo");
		
		// Loaded before setUpViews because getOrderInfo loops over these labels.
		OrderItems = getResources().getStringArray(R.array.call_item);
		setUpViews();
	}
	
	private void setUpViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.calldetail);
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		TextView tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
		tvOrderInfo.setText(getOrderInfo(mOrder));
		
		TextView tvOrderState = (TextView) findViewById(R.id.tv_orderstate);
		// A status other than 0, 2 or 3 leaves the text from the layout unchanged.
		if (mOrder.getStatus() == 0) {
			tvOrderState.setText("等待业务员接单");
		} else if (mOrder.getStatus() == 2) {
			tvOrderState.setText("业务员已经接单");
		} else if (mOrder.getStatus() == 3) {
			tvOrderState.setText("订单已失效");
		}
	}
	
	private String getOrderInfo(Caller order) {
		String orderinfo = "";
		// Each label gets its value and a newline; any label past index 9 gets an empty value.
		for (int i = 0; i < OrderItems.length; i++) {
			orderinfo += OrderItems[i] + getOrderItemValue(i, order) + "\n";
		}
		return orderinfo;
	}
	
	private String getOrderItemValue(int position, Caller order) {
		String value = "";
		switch (position) {
			case 0:
				String callid = String.valueOf(order.getCallid());
				
				// Keeps the last four characters, for example callid 12345678 shows "5678"; a call
				// ID shorter than four digits makes substring throw.
				callid = callid.substring(callid.length() - 4, callid.length());
				value = callid;
				break;
			case 1:
				value = "圆通快递";
				break;
			case 2:
				try {
					// If decoding throws, the address stays an empty string.
					value = URLDecoder.decode(order.getReceiveaddress(), "UTF-8");
				} catch (Exception e) {
				}
				
				break;
			case 3:
				value = TransferUtils.getTime(order.getIdatetime() / 1000);
				break;
			case 4:
				value = order.getAddprice() + "元";
				break;
			case 5:
				// The add-price picks the promised time: 0 gives 24 hours, 1 gives 2 hours, 3
				// gives 1 hour, 5 gives 30 minutes; any other value leaves it empty.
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
				value = String.valueOf(order.getCallcount());
				
				break;
			case 7:
				value = order.getWeight() + "kg";
				
				break;
			case 8:
				value = order.getValume() + "m³";
				
				break;
			case 9:
				value = TransferUtils.Decode(order.getGoodsdesc());
				break;
		}
		return value;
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
}
