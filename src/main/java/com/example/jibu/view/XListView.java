/*
 * Builds a ListView whose first row is a refresh header and last row a load-more footer, both
 * owned by an XPullHelper made in the constructor. The helper asks back through Host whether the
 * list is at its top or bottom, and its refresh and load-more calls are passed on to the listener,
 * if one is set. Each touch goes to the helper before normal ListView handling.
 */
package com.example.jibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/*
 * 下拉刷新、上拉加载更多的 ListView。
 * 第 0 行是刷新头部（调用者用 position-1 取数据），最后一行是加载更多的底部。
 */
public class XListView extends ListView {
	private XPullHelper mPull;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XPullHelper(context, new XPullHelper.Host() {
			@Override
			public boolean isTop() {
				return getFirstVisiblePosition() == 0;
			}

			@Override
			public boolean isBottom() {
				// The footer is counted as a row, so this is true only when the footer itself is
				// on screen.
				return getLastVisiblePosition() == getCount() - 1;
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
		addHeaderView(mPull.mHeaderView, null, false);
		addFooterView(mPull.mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.mEnablePullRefresh = enable;
	}

	/** 开关加载更多：底部显示时才会加载 */
	public void setPullLoadEnable(boolean enable) {
		mPull.mFooterView.setContentVisibility(enable ? VISIBLE : GONE);
	}

	/** 没有更多数据时隐藏底部 */
	public void setXListViewFooterViewVisibility(int visibility) {
		mPull.mFooterView.setContentVisibility(visibility);
	}

	public void setXListViewListener(IXListViewListener listener) {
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

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPull.onTouchEvent(ev)) {
			// When the helper returns true, the list jumps back to row 0, the header.
			setSelection(0);
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
