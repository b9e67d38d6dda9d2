package com.example.jibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.example.jibu.R;

/*
 * 下拉刷新、上拉加载更多的 ListView。
 * 第 0 行是刷新头部（调用者用 position-1 取数据），最后一行是加载更多的底部。
 */
public class XListView extends ListView {
	private static final float OFFSET_RADIO = 1.8f; // 手指移动与头部/底部拉伸的比例
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过该距离松手即加载

	private XHeaderView mHeaderView;
	private XFooterView mFooterView;
	private int mHeaderHeight; // 超过头部高度松手即刷新
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XHeaderView(context);
		mFooterView = new XFooterView(context);
		mFooterView.setContentVisibility(GONE);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 开关加载更多：底部显示时才会加载 */
	public void setPullLoadEnable(boolean enable) {
		mFooterView.setContentVisibility(enable ? VISIBLE : GONE);
	}

	/** 没有更多数据时隐藏底部 */
	public void setXListViewFooterViewVisibility(int visibility) {
		mFooterView.setContentVisibility(visibility);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderView.setRefreshTime(time);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setVisibleHeight(0);
			mHeaderView.setState(XHeaderView.STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XFooterView.STATE_NORMAL);
		}
	}

	private boolean canLoadMore() {
		return mFooterView.isContentVisible() && !mPullLoading;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				int height = mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO);
				mHeaderView.setVisibleHeight(height);
				if (!mPullRefreshing) {
					mHeaderView.setState(height > mHeaderHeight ? XHeaderView.STATE_READY : XHeaderView.STATE_NORMAL);
				}
				setSelection(0);
			} else if (canLoadMore() && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPullHeight() > 0 || deltaY < 0)) {
				// 在底部上拉：拉出底部
				int height = mFooterView.getPullHeight() - (int) (deltaY / OFFSET_RADIO);
				mFooterView.setPullHeight(height);
				mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XFooterView.STATE_READY : XFooterView.STATE_NORMAL);
			}
			break;
		default: // 松手
			mLastY = -1;
			if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				mHeaderView.setState(XHeaderView.STATE_REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
			if (canLoadMore() && mFooterView.getPullHeight() > PULL_LOAD_MORE_DELTA) {
				mPullLoading = true;
				mFooterView.setState(XFooterView.STATE_LOADING);
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
			mFooterView.setPullHeight(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
