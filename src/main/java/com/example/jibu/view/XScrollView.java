/*
 * A ScrollView that inflates vw_xscrollview_layout into itself, places caller content between a
 * header and a footer, and passes pull gestures to an XPullHelper. The helper asks back through
 * its Host callbacks whether the view sits at its top or bottom. It reports refresh and load-more
 * through the same callbacks, which reach the IXScrollViewListener when one is set. Each touch
 * reaches the helper before ScrollView's own scrolling, and a downward scroll can also start
 * load-more when auto-load is on.
 */
package com.example.jibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.example.jibu.R;

/*
 * 下拉刷新、上拉（或滚到底部自动）加载更多的 ScrollView。
 * 布局 vw_xscrollview_layout：头部、setView 放入的内容、底部。
 */
public class XScrollView extends ScrollView {
	/**
	 * Receives the views passed to setView. It is found in the inflated layout, so it exists only
	 * after the constructor's inflate call.
	 */
	private LinearLayout content_layout;
	private XPullHelper mPull;
	/**
	 * False until setAutoLoadEnable(true); onScrollChanged is its only reader.
	 */
	private boolean mEnableAutoLoad;
	/**
	 * May stay null, in which case the Host callbacks drop refresh and load-more.
	 */
	private IXScrollViewListener mListener;

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this makes the layout root the ScrollView's child, the one isBottom
		// measures through getChildAt(0).
		LayoutInflater.from(context).inflate(R.layout.vw_xscrollview_layout, this);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		mPull = new XPullHelper(context, new XPullHelper.Host() {
			@Override
			public boolean isTop() {
				// Top means no vertical offset: scrollY 0 is top, any positive offset is not.
				return getScrollY() == 0;
			}

			@Override
			public boolean isBottom() {
				// Delegates to the outer isBottom, so the helper and auto-load in onScrollChanged
				// share one rule.
				return XScrollView.this.isBottom();
			}

			@Override
			public void onRefresh() {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
		((LinearLayout) findViewById(R.id.header_layout)).addView(mPull.mHeaderView);
		((LinearLayout) findViewById(R.id.footer_layout)).addView(mPull.mFooterView);
	}

	/** 放入要滚动的内容 */
	public void setView(View content) {
		// Views are appended, so calling setView twice stacks both inside the scrolling area.
		content_layout.addView(content);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.mEnablePullRefresh = enable;
	}

	/** 开关加载更多：底部显示时才会加载 */
	public void setPullLoadEnable(boolean enable) {
		// Only the footer's content visibility changes; the footer view itself stays in the
		// layout.
		mPull.mFooterView.setContentVisibility(enable ? VISIBLE : GONE);
	}

	/** 滚到底部时自动加载更多 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	/** 没有更多数据时隐藏底部 */
	public void setXScrollViewVisibility(int visibility) {
		mPull.mFooterView.setContentVisibility(visibility);
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mPull.mHeaderView.setRefreshTime(time);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	private boolean isBottom() {
		// With scrollY 600, a height of 800 and a child 1400 high, 600 + 800 >= 1400, so this is
		// the bottom.
		return getScrollY() + getHeight() >= getChildAt(0).getHeight();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// All four must hold: auto-load on, a downward scroll (t larger than oldt), the bottom
		// reached, and canLoadMore true. Scrolling upward at the bottom therefore starts nothing.
		if (mEnableAutoLoad && t > oldt && isBottom() && mPull.canLoadMore()) {
			mPull.startLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper's result is ignored; ScrollView still handles every event and decides the
		// return value, so a drag also scrolls.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
