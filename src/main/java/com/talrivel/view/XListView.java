/*
 * ListView with a text header for pull-to-refresh and a clickable footer for loading more.
 * onTouchEvent follows a downward drag that starts while the first row is visible and calls
 * onRefresh when it is released beyond PULL_DISTANCE; the footer calls onLoadMore when loading is
 * enabled. The refreshing and loading flags block repeat calls until the owner calls stopRefresh
 * or stopLoadMore.
 */
package com.talrivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的列表。列表第一行是刷新头，所以数据的位置是 position - 1
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉超过这个距离松开后刷新 */
	private static final int PULL_DISTANCE = 60;
	private IXListViewListener listener;
	private TextView headerText, footerText;
	private boolean pullLoadEnable, refreshing, loading;
	/**
	 * Raw Y of the touch-down, or -1 when the drag did not start at the top of the list.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		headerText = newText(context, "下拉刷新");
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header and footer are added as rows that cannot be selected; the header row shifts
		// every data position by one.
		addHeaderView(header, null, false);
		footerText = newText(context, "查看更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable && !loading && listener != null) {
					loading = true;
					footerText.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	private static TextView newText(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 24, 0, 24);
		view.setText(text);
		return view;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** 是否可以加载更多 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getFirstVisiblePosition is 0 only while the header row is at least partly visible,
			// so only a drag that starts at the top can refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && ev.getRawY() - downY > 0) {
				headerText.setVisibility(View.VISIBLE);
				// With PULL_DISTANCE 60, a 40 px drag shows 下拉刷新 and an 80 px drag shows 松开刷新;
				// distances are raw pixels, not dp.
				headerText.setText(ev.getRawY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && !refreshing && ev.getRawY() - downY > PULL_DISTANCE && listener != null) {
				refreshing = true;
				headerText.setText("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				headerText.setVisibility(View.GONE);
			}
			downY = -1;
			break;
		}
		// The event is still passed on to ListView, so normal scrolling works alongside the pull
		// tracking.
		return super.onTouchEvent(ev);
	}
}
