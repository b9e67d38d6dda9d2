// Stand-in for the Android-PullToRefresh library (a small working replacement): a ListView that refreshes when pulled (see PullToRefreshBase).
// The inner ListView has the id android.R.id.list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	/**
	 * The library asks the adapter whether it is empty; this stub counts any list with no laid-out
	 * rows as ready.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = refreshableView;
		if (lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = refreshableView;
		int count = lv.getChildCount();
		if (count == 0) {
			return true;
		}
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
