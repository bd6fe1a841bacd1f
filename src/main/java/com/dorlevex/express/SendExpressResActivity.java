/*
 * Shows the couriers the order was pushed to, read from the shared MainActivity.callBackInfo, and
 * lets the user accept or cancel the order. Accepting resets the shared call info and closes the
 * screen. Cancelling asks CancelExpressService to cancel by call id, and the screen closes only on
 * success. The back button is hidden and the back key is swallowed, so the two buttons are the
 * only way out.
 */
package com.dorlevex.express;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.SendResAdapter;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.model.CallBackInfo;
import com.ralvato.service.CancelExpressService;
import com.ralvato.service.ServiceCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 提交成功列表
 * 
 */
public class SendExpressResActivity extends Activity implements View.OnClickListener {
	private ListView mLvCourier = null;

	private ImageButton mbtnBack = null;

	private TextView mTvTitle = null;

	private SendResAdapter mAdapter = null;

	private Button btnOk;

	private Button btnCancel;

	private TextView ts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pp_activity_sendreslist);
		setupViews();
	}

	private void setupViews() {
		mbtnBack = (ImageButton) findViewById(R.id.layout_title).findViewById(
				R.id.btn_back);
		mTvTitle = (TextView) findViewById(R.id.layout_title).findViewById(
				R.id.tv_title);
		mTvTitle.setText("发快递");
		ts = (TextView) findViewById(R.id.ts);
		mbtnBack.setOnClickListener(this);
		// Hidden rather than removed; the click handler still finishes the screen if the button is
		// shown.
		mbtnBack.setVisibility(View.INVISIBLE);

		mLvCourier = (ListView) findViewById(R.id.list_couriser);
		// Reads the courier list from the shared call info once, when the screen is set up.
		mAdapter = new SendResAdapter(this,
				MainActivity.callBackInfo.getCouriers());
		mLvCourier.setAdapter(mAdapter);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// 呼叫完毕显示内容
		int courierCount = MainActivity.callBackInfo.getCount();
		if (MainActivity.callBackInfo.getCouriers() != null) {
			if (MainActivity.callBackInfo.getCouriers().size() > MainActivity.callBackInfo
					.getCount()) {
				courierCount = MainActivity.callBackInfo.getCouriers().size();
			}

			ts.setText("已经推送给" + courierCount + "位快递员...");
		}

	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// 监听取消订单事件
		MobclickAgent.onEvent(this, "cancelorder");

		CancelExpressService cancelservie = new CancelExpressService();
		String callId = "";
		// Without an order, the call id stays empty.
		if (MainActivity.callBackInfo.getOrder() != null) {
			callId = MainActivity.callBackInfo.getOrder().getCallid();
		}
		// The shared call info is cleared only once the server confirmed the cancel, so a failed
		// cancel can be tried again. A null id is sent as "null".
		cancelservie.cancel(String.valueOf(callId), new ServiceCallback() {

			public void response(boolean reslut, Object obj) {

				if (reslut) {

					AppContext.showToast("取消订单成功");

					MainActivity.callBackInfo = new CallBackInfo();
					finish();
				} else {
					AppContext.showToast("取消订单失败");

				}
			}
		});
	}

	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			// 决定取消订单
			cancelOrder();
			break;
		case R.id.btn_ok:
			// Replacing the shared call info with an empty one ends the order on this device
			// without a server call.
			MainActivity.callBackInfo = new CallBackInfo();
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back key presses so the user must choose OK or cancel to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
