// Stand-in for the Android-PullToRefresh library (a small working replacement): a vertical box holding a refreshable view between a header and a footer.
// Dragging down while the view is at its top calls onPullDownToRefresh; dragging up at its bottom
// (only in Mode.BOTH) calls onPullUpToRefresh. The header or footer shows until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** PULL_FROM_START：只能下拉（默认）；BOTH：下拉和上拉 */
	public enum Mode {
		/**
		 * This stub has only two modes, while the library's Mode also has values such as
		 * PULL_FROM_END and DISABLED.
		 */
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 刷新时显示的头部或尾部 */
	public static class LoadingLayout extends TextView {
		private final String state;

		LoadingLayout(Context context, String state) {
			super(context);
			this.state = state;
			setGravity(Gravity.CENTER);
			setText(state);
			setVisibility(View.GONE);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			setText(label == null ? state : state + "\n" + label);
		}
	}

	protected final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	/** 0：未拉动；1：下拉；-1：上拉 */
	private int pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context, "正在刷新...");
		footer = new LoadingLayout(context, "正在加载...");
		refreshableView = createRefreshableView(context);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract T createRefreshableView(Context context);

	/** 内容是否已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否已在底部 */
	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		// In this stub it returns only the header, while the library's proxy changes both header
		// and footer.
		return header;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulling != 0) {
			refresh(pulling == 1);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			pulling = 0;
		}
		return true;
	}

	/** 按下时记下位置；移动超过 touchSlop 时，按模式和内容位置判定下拉或上拉 */
	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && pulling == 0) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && isReadyForPullStart()) {
				// Here any move past touchSlop counts as a pull, while the library drags the
				// header with the finger and refreshes only when it is released past the header's
				// height.
				pulling = 1;
			} else if (-dy > touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
				pulling = -1;
			}
		}
	}

	private void refresh(boolean down) {
		refreshing = true;
		(down ? header : footer).setVisibility(View.VISIBLE);
		if (listener == null) {
			return;
		}
		if (down) {
			listener.onPullDownToRefresh(this);
		} else {
			listener.onPullUpToRefresh(this);
		}
	}
}
