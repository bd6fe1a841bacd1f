/*
 * Shows a pending call: how many couriers or drivers it was pushed to, how long it has waited, and
 * a button to cancel it. onReceiveResult stores the Caller, shows the dialog and starts
 * mTimerTask, which runs every 250 ms. Each fourth run adds one second to the wait, and each run
 * raises the displayed push count by one until it reaches the caller's count. stopTimer stops the
 * task and resets the views to the no-call message. A confirmed cancel calls CancelExpressService
 * and, on success, notifies mCancelCallback and removes the last entry of MainActivity.gCallers.
 */
package com.ralvato.expressmail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.ralvato.model.Caller;
import com.ralvato.service.CancelExpressService;
import com.ralvato.service.ServiceCallback;

/**
 * 推送提示的dialog
 */
public class PushInfoDialog extends Dialog {

	private TextView mTvPushCount = null;

	private TextView mTvTimeWait = null;

	private int mWaitTime = 0;

	private boolean hasData = false;

	private int mCurrentPushCount = -1;
	private int mPushCount = -1;
	/**
	 * 1 selects the courier wording and 2 the driver wording; any other value leaves the labels
	 * empty.
	 */
	private int type = 1;

	private boolean doAnimate = true;

	private Caller mCurrentCaller = null;

	/**
	 * 取消呼叫的回调事件
	 */
	public CancelCallerCallback mCancelCallback = null;

	private Runnable mTimerTask = new Runnable() {

		// Counts 250 ms runs. It belongs to the task and stopTimer does not reset it, so the first
		// second after a restart can tick early.
		int timeCounter = 0;

		@Override
		public void run() {

			timeCounter++;
			if (timeCounter == 4) {
				timeCounter = 0;
				mWaitTime++;
				String wait = "";
				if (mWaitTime >= 60) {
					// e.g. 75 seconds gives 1 minute 15 seconds; below 60 only seconds are shown.
					wait = "等待" + mWaitTime / 60 + "分" + mWaitTime % 60 + "秒";
				} else {
					wait = "等待" + mWaitTime % 60 + "秒";
				}
				mTvTimeWait.setText(wait);
				mTvTimeWait.postInvalidate();
			}
			// Advances by one per 250 ms run, so a push count of 8 finishes in 2 seconds; clearing
			// doAnimate then stops further updates.
			if ((doAnimate) && (mCurrentPushCount < mPushCount)) {
				mCurrentPushCount++;
				if (mCurrentPushCount == mPushCount) {
					doAnimate = false;
				}

				String waiter = "";
				if (PushInfoDialog.this.type == 1) {
					waiter = "快递员";
				} else if (PushInfoDialog.this.type == 2) {
					waiter = "货运司机";
				}

				SpannableString ss = new SpannableString("您提交的订单,已经推送给"
						+ mCurrentPushCount + "个" + waiter);
				// Index 12 is the end of the fixed prefix, so the span enlarges the count and the
				// measure word before the label. e.g. a count of 5 with a three-character label
				// gives length 17 and a span from 12 to 14.
				ss.setSpan(new RelativeSizeSpan(1.5f), 12,
						ss.length() - waiter.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				mTvPushCount.setText(ss);
			}

			// Reposts on every run; only stopTimer removes it.
			mHander.postDelayed(this, 250);
		}
	};

	private Handler mHander = new Handler();

	private AlertDialog mCancelTipDialog = null;

	public PushInfoDialog(Context context, int theme, CancelCallerCallback cancel) {
		super(context, theme);
		this.mCancelCallback = cancel;
	}

	public PushInfoDialog(Context context, CancelCallerCallback cancel) {
		super(context);
		this.mCancelCallback = cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_call);

		setUpView();

		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	/**
	 * stopTimer clears hasData, so it is set again afterwards. A null caller leaves the timer
	 * stopped and the dialog hidden. show() runs onCreate on first display, and startTimer calls
	 * setUpView again to refresh the text.
	 */
	public void onReceiveResult(Caller caller, int type) {
		this.type = type;
		mCurrentCaller = caller;
		stopTimer();
		if (mCurrentCaller != null) {
			mPushCount = caller.getPushcount();
			mCurrentPushCount = 0;

			hasData = true;
			mWaitTime = 0;

			show();
			doAnimate = true;

			startTimer();
		}
	}

	private void setUpView() {

		// Runs again on each startTimer; the listeners are rebound each time, but the confirmation
		// dialog is built only once.
		if (mTvPushCount == null || mTvTimeWait == null) {
			mTvPushCount = (TextView) findViewById(R.id.tv_pushcount);
			mTvTimeWait = (TextView) findViewById(R.id.tv_calltime);
		}

		Button btnCancelOrder = (Button) findViewById(R.id.btn_callcancel);

		btnCancelOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCancelTipDialog.show();
			}
		});

		Button btnDismiss = (Button) findViewById(R.id.btn_dissmiss);

		btnDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		String strtype = "";
		String waiter = "";
		if (type == 1) {
			strtype = "快递";
			waiter = "快递员";
		} else if (type == 2) {
			strtype = "物流服务";
			waiter = "货运司机";
		}
		if (!hasData) {
			mTvPushCount.setText("您当前还没有叫过" + strtype + ",请选择填单发货或者语音发货!");
			mTvTimeWait.setVisibility(View.GONE);
			btnCancelOrder.setEnabled(false);
		} else {
			SpannableString ss = new SpannableString("您提交的订单,已经推送给"
					+ mCurrentPushCount + "个" + waiter);
			ss.setSpan(new RelativeSizeSpan(1.5f), 12,
					ss.length() - waiter.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvPushCount.setText(ss);

			// Shows only the seconds part; the timer task rewrites it with minutes once it is
			// running.
			SpannableString sw = new SpannableString("等待" + (mWaitTime % 60)
					+ "秒");
			mTvTimeWait.setText(sw.toString());
			mTvTimeWait.setVisibility(View.VISIBLE);
			btnCancelOrder.setEnabled(true);

		}

		if (mCancelTipDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("PP速达");
			builder.setMessage("您确定要取消订单吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// hasData is read when the button is pressed, so a call stopped after
							// the prompt opened falls back to a toast.
							if (!hasData) {
								String strtype = "";
								if (PushInfoDialog.this.type == 1){
									strtype = "快递";
								}
								else if (PushInfoDialog.this.type == 2){
									strtype = "物流服务";
								}
								AppContext.showToast("您当前还没有叫过" + strtype + ",请选择填单发货或者语音发货!");

							} else {

								CancelExpressService cancelservie = new CancelExpressService();
								long callid = mCurrentCaller.getCallid();

								cancelservie.cancel(String.valueOf(callid),
										new ServiceCallback() {

											@Override
											public void response(
													boolean reslut, Object obj) {
												// Only a successful cancel changes the shared list
												// and closes the dialog; on failure nothing changes.
												if (reslut) {
													mCancelCallback
															.onCancelCaller();
													MainActivity.gCallers
															.remove(MainActivity.gCallers
																	.size() - 1);

													stopTimer();
													dismiss();
												}

											}
										});
								}
							}
						});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mCancelTipDialog.dismiss();
				}
			});

			mCancelTipDialog = builder.create();
		}

	}

	public void startTimer() {
		mHander.postDelayed(mTimerTask, 250);
		setUpView();
	}

	public void stopTimer() {
		mHander.removeCallbacks(mTimerTask);
		mWaitTime = 0;
		hasData = false;

		// The views are null until setUpView has run, so this reset only applies once the dialog
		// has been shown.
		if (mTvTimeWait != null && mTvTimeWait != null) {
			String strtype = "";
			if (type == 1){
				strtype = "快递";
			}
			else if (type == 2){
				strtype = "物流服务";
			}
			mTvPushCount.setText("您当前还没有叫过" + strtype + ",请选择填单发货或者语音发货!");

			mTvTimeWait.setVisibility(View.GONE);

			findViewById(R.id.btn_callcancel).setEnabled(false);

		}
	}

	/**
	 * Stops the repeating task before closing, so it does not keep posting to the hidden views.
	 */
	public void finish() {
		stopTimer();
		dismiss();
	}

	/**
	 * 用户选择取消要求
	 */
	public static interface CancelCallerCallback {
		void onCancelCaller();
	}

}
