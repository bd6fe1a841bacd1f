/*
 * Adds a hidden header above the child views and watches vertical drags. onInterceptTouchEvent
 * takes over a drag once it passes the touch slop while the held list is at its top, and
 * onTouchEvent then shows the header with its pull or release text. A release beyond
 * refreshDistance sets refreshing and runs the listener on a new thread. Until finishRefreshing
 * posts back, further pulls are ignored and the header stays. Without a listener, no drag is
 * taken.
 */
package com.dorlevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh around the ListView it holds. A downward drag that starts while the list is at
 * its top shows a header; released far enough, it calls onRefresh on a worker thread, and
 * finishRefreshing (callable from that thread) hides the header again.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private TextView header;
	private PullToRefreshListener mListener;
	private float yDown;
	private boolean pulling = false;
	private boolean refreshing = false;
	private int touchSlop;
	private int refreshDistance;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		// The release threshold is five header paddings: with density 2, pad is 24 px and
		// refreshDistance is 120 px.
		refreshDistance = 5 * pad;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pad, 0, pad);
		header.setVisibility(View.GONE);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The id is not needed: each view has its own listener.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				header.setVisibility(View.GONE);
			}
		});
	}

	private boolean isListAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				ListView list = (ListView) getChildAt(i);
				// The list counts as at its top when it is empty, or when its first item shows
				// with its top not above the padding. Only the first ListView child is checked,
				// and a layout without one counts as at top.
				return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop());
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = ev.getRawY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && mListener != null
				&& ev.getRawY() - yDown > touchSlop && isListAtTop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Computed before the switch, so on ACTION_UP it is the whole drag measured from yDown.
		float distance = ev.getRawY() - yDown;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing || mListener == null || distance <= touchSlop)
				break;
			pulling = true;
			header.setVisibility(View.VISIBLE);
			header.setText(distance > refreshDistance ? "释放立即刷新" : "下拉可以刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling && distance > refreshDistance) {
				refreshing = true;
				header.setText("正在刷新...");
				// onRefresh runs off the UI thread, so it must not touch views directly;
				// finishRefreshing posts its changes back to the UI thread for that reason.
				new Thread() {
					@Override
					public void run() {
						mListener.onRefresh();
					}
				}.start();
			} else if (!refreshing) {
				// A short release hides the header, but an ongoing refresh keeps it showing.
				header.setVisibility(View.GONE);
			}
			pulling = false;
			break;
		}
		// Returning true keeps this view receiving the rest of a gesture once the gesture has been
		// intercepted or delivered here.
		return true;
	}
}
