package com.dorlevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a refresh header (row 0, so item positions start at 1) and a "load more"
 * footer. A tap on the header or a pull down past the top refreshes; a tap on the footer or a
 * scroll that stops at the end loads more, while setShowMore(true) shows the footer.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private TextView headView;
	private TextView footView;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean showMore = false;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, pad, 0, pad);
		headView.setText("下拉刷新");
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(headView, null, false);
		footView = new TextView(context);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(0, pad, 0, pad);
		footView.setText("加载更多");
		footView.setVisibility(View.GONE);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Wrapped, so that a hidden footer takes no height (the list does not skip a gone row).
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headView.setText("下拉刷新");
	}

	public void onLoadMoreComplete() {
		loading = false;
		footView.setText("加载更多");
	}

	public void setShowMore(boolean show) {
		showMore = show;
		footView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void refresh() {
		if (refreshing || refreshListener == null)
			return;
		refreshing = true;
		headView.setText("正在刷新...");
		refreshListener.onRefresh();
	}

	private void loadMore() {
		if (!showMore || loading || loadListener == null)
			return;
		loading = true;
		footView.setText("正在加载...");
		loadListener.onLoadMore();
	}

	// A drag past the top of the list arrives here as a negative overscroll.
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
			refresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
