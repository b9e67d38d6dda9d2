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
	private static final float OFFSET_RADIO = 1.8f; // 手指移动与头部/底部拉伸的比例
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过该距离松手即加载

	private LinearLayout content_layout;
	private XHeaderView mHeaderView;
	private XFooterView mFooterView;
	private int mHeaderHeight; // 超过头部高度松手即刷新
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnableAutoLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private IXScrollViewListener mListener;

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.vw_xscrollview_layout, this);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		mHeaderView = new XHeaderView(context);
		mFooterView = new XFooterView(context);
		mFooterView.setContentVisibility(GONE);
		((LinearLayout) findViewById(R.id.header_layout)).addView(mHeaderView);
		((LinearLayout) findViewById(R.id.footer_layout)).addView(mFooterView);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
	}

	/** 放入要滚动的内容 */
	public void setView(View content) {
		content_layout.addView(content);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 开关加载更多：底部显示时才会加载 */
	public void setPullLoadEnable(boolean enable) {
		mFooterView.setContentVisibility(enable ? VISIBLE : GONE);
	}

	/** 滚到底部时自动加载更多 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	/** 没有更多数据时隐藏底部 */
	public void setXScrollViewVisibility(int visibility) {
		mFooterView.setContentVisibility(visibility);
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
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

	private boolean isBottom() {
		return getScrollY() + getHeight() >= getChildAt(0).getHeight();
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(XFooterView.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mEnableAutoLoad && t > oldt && isBottom() && canLoadMore()) {
			startLoadMore();
		}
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
			if (mEnablePullRefresh && getScrollY() == 0 && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				int height = mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO);
				mHeaderView.setVisibleHeight(height);
				if (!mPullRefreshing) {
					mHeaderView.setState(height > mHeaderHeight ? XHeaderView.STATE_READY : XHeaderView.STATE_NORMAL);
				}
			} else if (canLoadMore() && isBottom() && (mFooterView.getPullHeight() > 0 || deltaY < 0)) {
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
				startLoadMore();
			}
			mFooterView.setPullHeight(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
