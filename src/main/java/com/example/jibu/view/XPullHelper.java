/*
 * Follows vertical drags for a list or scroll view, growing a header for pull-to-refresh at the
 * top and a footer pull for load-more at the bottom. The host reports whether it is at the top or
 * bottom and receives onRefresh and onLoadMore. mPullRefreshing and mPullLoading stay true until
 * the host calls stopRefresh or stopLoadMore, which keeps a second refresh or load from starting.
 * On release, a header taller than mHeaderHeight starts a refresh and a footer pulled past 50 px
 * starts a load.
 */
package com.example.jibu.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.example.jibu.R;

/*
 * XListView 与 XScrollView 共用的下拉刷新、上拉加载：头部、底部与拉动的状态。
 */
class XPullHelper {
	/**
	 * A 90 px finger move grows the header by 90 / 1.8 = 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 手指移动与头部/底部拉伸的比例
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过该距离松手即加载

	/** 视图在顶部、底部的判断，以及刷新、加载的通知 */
	interface Host {
		boolean isTop();

		boolean isBottom();

		void onRefresh();

		void onLoadMore();
	}

	final XHeaderView mHeaderView;
	final XFooterView mFooterView;
	private final Host mHost;
	private final int mHeaderHeight; // 超过头部高度松手即刷新
	/**
	 * -1 means no drag has started.
	 */
	private float mLastY = -1;
	boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	XPullHelper(Context context, Host host) {
		mHost = host;
		mHeaderView = new XHeaderView(context);
		mFooterView = new XFooterView(context);
		// Footer content starts hidden, and canLoadMore refuses until it is shown.
		mFooterView.setContentVisibility(View.GONE);
		mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.header_height);
	}

	void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setVisibleHeight(0);
			mHeaderView.setState(XHeaderView.STATE_NORMAL);
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XFooterView.STATE_NORMAL);
		}
	}

	/** 底部显示且不在加载中时才能加载更多 */
	boolean canLoadMore() {
		return mFooterView.isContentVisible() && !mPullLoading;
	}

	void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(XFooterView.STATE_LOADING);
		mHost.onLoadMore();
	}

	/** 处理拉动；返回是否正在拉出头部 */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no earlier DOWN gives a delta of 0.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch keeps winning while the header shows at all, even on upward moves,
			// so it can be pushed back in.
			if (mEnablePullRefresh && mHost.isTop() && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				int height = mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RATIO);
				mHeaderView.setVisibleHeight(height);
				if (!mPullRefreshing) {
					mHeaderView.setState(height > mHeaderHeight ? XHeaderView.STATE_READY : XHeaderView.STATE_NORMAL);
				}
				// True tells the host the move went to the header.
				return true;
			} else if (canLoadMore() && mHost.isBottom() && (mFooterView.getPullHeight() > 0 || deltaY < 0)) {
				// 在底部上拉：拉出底部
				int height = mFooterView.getPullHeight() - (int) (deltaY / OFFSET_RATIO);
				mFooterView.setPullHeight(height);
				mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XFooterView.STATE_READY : XFooterView.STATE_NORMAL);
			}
			break;
		// UP, CANCEL and any other action end the drag.
		default: // 松手
			mLastY = -1;
			if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				mHeaderView.setState(XHeaderView.STATE_REFRESHING);
				mHost.onRefresh();
			}
			// The header rests at full height while refreshing and collapses otherwise.
			mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
			if (canLoadMore() && mFooterView.getPullHeight() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			// The footer pull is reset on every release, whether or not loading started.
			mFooterView.setPullHeight(0);
			break;
		}
		return false;
	}
}
