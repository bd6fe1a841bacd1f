/*
 * Plays a waiting animation after an order is sent, driven by a runnable that re-posts itself on
 * the main handler every 25 ms and advances a circular progress bar and a seconds clock. Each tick
 * checks, in order, for the hard limit, a confirmed cancel, and an order status of "false" in the
 * shared MainActivity.callBackInfo; the last two clear the call info and close the screen.
 * Otherwise it opens the courier result screen once a random 3 to 7 second wait is reached, and
 * until then counts up the number of couriers shown. Cancel requests go through
 * CancelExpressService and only set a flag that the next tick acts on.
 */
package com.dorlevex.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.model.CallBackInfo;
import com.ralvato.service.CancelExpressService;
import com.ralvato.service.ServiceCallback;
import com.dorlevex.view.CircularSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class WaitAnimActivity extends Activity implements View.OnClickListener {

	private CircularSeekBar seekbar;

	private TextView time;

	/**
	 * Tick counter, incremented at the end of each run; 40 ticks make one second.
	 */
	private int values = 1;
	
	/**
	 * Courier number shown so far, raised by one every 8 ticks until it passes the courier count.
	 */
	private int showNum=0;
	
	private int courierCount =100;

	/**
	 * Tick at which the result screen opens, set once in onCreate.
	 */
	private int randomValues;

	private Handler mHandler = new Handler();
	
	private Button btncancel;
	
	private TextView tvCourierCount;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Update the progress bar
			

			seekbar.setProgress(values);
			// 40 ticks of 25 ms make one second, so a values of 200 gives 5 and the text 00:05;
			// values below 10 get a leading zero.
			final int timeLong = values / 4 / 10;
			time.setText("00:" + ((timeLong % 60 < 10) ? ("0" + timeLong % 60)
					: (timeLong % 60)));

			// Hard limit of 320 ticks, which is 8 seconds.
			if (values > 40 * 8) {
				mHandler.removeCallbacks(runnable);
				Intent it = new Intent();

				it.setClass(WaitAnimActivity.this, SendExpressResActivity.class);

				WaitAnimActivity.this.startActivityForResult(it, 0);
				WaitAnimActivity.this.finish();
			} else {

				if (cancelFlag) {
					mHandler.removeCallbacks(runnable);
					MainActivity.callBackInfo = new CallBackInfo();
					WaitAnimActivity.this.finish();
					return;
				}

				// 检测后台订单状态，判断是否订单取消，超时未应答等
				if (MainActivity.callBackInfo.getOrder() != null
						&& MainActivity.callBackInfo.getOrder()
								.getOrderstatus().equals("false")) {
					mHandler.removeCallbacks(runnable);
					WaitAnimActivity.this.finish();
					MainActivity.callBackInfo = new CallBackInfo();
					return;
				}
				

				// randomValues is between 120 and 280 ticks, so this branch normally opens the
				// result screen before the hard limit.
				if (values >= randomValues) {
					mHandler.removeCallbacks(runnable);
					Intent it = new Intent();

					it.setClass(WaitAnimActivity.this,
							SendExpressResActivity.class);

					WaitAnimActivity.this.startActivityForResult(it, 0);
					WaitAnimActivity.this.finish();
				} else {

					// Same rule as the result screen: the larger of the reported count and the
					// list size.
					courierCount = MainActivity.callBackInfo.getCount();

					if (MainActivity.callBackInfo.getCouriers() != null) {
						if (MainActivity.callBackInfo.getCouriers().size() > MainActivity.callBackInfo
								.getCount()) {
							courierCount = MainActivity.callBackInfo
									.getCouriers().size();
						}

						if (showNum <= courierCount) {
							tvCourierCount.setText("已经推送给" + showNum + "个快递员，请耐心等待...");
							// Counts up one courier per 8 ticks (200 ms), so five couriers are
							// fully shown after about one second.
							if(values%8==0)showNum++;
						}
						
					}

					// The loop continues only through this re-post, so each branch above ends it.
					mHandler.postDelayed(this, 25);
				}
			}

			// Skipped by the two return branches, which end the loop anyway.
			values++;
		}

	};
	/**
	 * Written by the cancel callback and read by the next tick.
	 */
	private boolean cancelFlag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pp_wait_anim);

		seekbar = (CircularSeekBar) findViewById(R.id.circularSeekBar1);
		time = (TextView) findViewById(R.id.time);
		tvCourierCount = (TextView) findViewById(R.id.tv_courierCount);
		
		int plusInterval = new Random().nextInt(5);
		// nextInt(5) gives 0 to 4, so randomValues is 120 to 280 ticks; e.g. 2 gives 5 * 40 = 200
		// ticks, which is five seconds.
		randomValues = (3 + plusInterval) * 10 * 4;// 每25毫秒一次，等待3到7秒

		// Runs the first tick right away; later ticks re-post themselves.
		mHandler.postDelayed(runnable, 0);

		ImageView mbtnBack = (ImageView) findViewById(R.id.btn_back);
		((TextView) findViewById(R.id.tv_title)).setText("发快递");
		btncancel=(Button) findViewById(R.id.cancel);
		btncancel.setOnClickListener(this);
	}

	/**
	 * 点击处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			cancelOrder();
		break;

		default:
			break;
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
		if (MainActivity.callBackInfo.getOrder() != null) {
			callId = MainActivity.callBackInfo.getOrder().getCallid();
		}
		// The shared call info is kept until the server confirmed the cancel; the next tick then
		// clears it. After a failed cancel, waiting continues with the order.
		cancelservie.cancel(String.valueOf(callId), new ServiceCallback() {

			public void response(boolean reslut, Object obj) {

				if (reslut) {

					AppContext.showToast("取消订单成功");
					cancelFlag=true;
				} else {
					AppContext.showToast("取消订单失败");
					cancelFlag=false;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses are consumed, so cancel is the only way the user can end the wait
		// early.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
