/*
 * Checks that XListView and XScrollView call their listeners on pull-to-refresh and load-more
 * gestures, only when those are enabled and not already running. Each test starts from a three-row
 * XListView shown in a bare activity. drag feeds a full down, move, move, up gesture, then runs
 * queued main-thread work. One Counter type serves both views, so refreshes and loads add up
 * across them within a test.
 */
package com.example.jibu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.example.jibu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	private Activity activity;
	private int refreshes, loads;
	private XListView list;

	/**
	 * Implements both listener interfaces so it can be handed to either view; every instance
	 * writes to the test's shared counters.
	 */
	private class Counter implements XListView.IXListViewListener, XScrollView.IXScrollViewListener {
		public void onRefresh() { refreshes++; }
		public void onLoadMore() { loads++; }
	}

	@Before
	public void showList() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setXListViewListener(new Counter());
		show(list);
	}

	private void show(View view) {
		activity.setContentView(view);
		// Running the queued main-looper tasks lets layout and posted work finish before the test
		// touches the view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 手指从 fromY 拖到 toY 再松开 */
	private void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// The halfway move gives the view a step of motion before the final position.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownPastHeaderHeightRefreshes() {
		drag(list, 100, 150); // 拉出不到头部高度
		assertEquals(0, refreshes);
		drag(list, 100, 400);
		assertEquals(1, refreshes);
		drag(list, 100, 400); // 刷新中不再触发
		assertEquals(1, refreshes);
		// stopRefresh ends the refreshing state, which is what lets the next pull count again.
		list.stopRefresh();
		drag(list, 100, 400);
		assertEquals(2, refreshes);
	}

	@Test
	public void reachingTheEndLoadsMoreOnlyWhenEnabled() {
		drag(list, 300, 100);
		assertEquals(0, loads);
		list.setPullLoadEnable(true);
		// The list is shown again after enabling, so the footer is laid out before the next drag.
		show(list);
		drag(list, 300, 100);
		assertEquals(1, loads);

		XScrollView scroll = new XScrollView(activity, null);
		scroll.setIXScrollViewListener(new Counter());
		scroll.setAutoLoadEnable(true);
		View content = new View(activity);
		// 3000 px of content is taller than the view, so scrolling to 5000 reaches the bottom.
		content.setMinimumHeight(3000);
		scroll.setView(content);
		show(scroll);
		scroll.scrollTo(0, 5000);
		// Still 1, the list's earlier load: auto-load alone fires nothing while pull-load is off.
		assertEquals(1, loads);
		scroll.setPullLoadEnable(true);
		// Going back to the top first makes the second scroll a fresh arrival at the bottom.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 5000);
		assertEquals(2, loads);
		scroll.stopLoadMore();
		drag(scroll, 300, 100); // 在底部上拉
		assertEquals(3, loads);
	}

	@Test
	public void footerHidesWhenAsked() {
		list.setPullLoadEnable(true);
		show(list);
		View hint = list.findViewById(R.id.footer_hint_text);
		assertTrue(hint.isShown());
		list.setXListViewFooterViewVisibility(View.GONE);
		assertFalse(hint.isShown());
		drag(list, 300, 100); // 没有更多数据，不再加载
		assertEquals(0, loads);

		XScrollView scroll = new XScrollView(activity, null);
		scroll.setPullLoadEnable(true);
		show(scroll);
		hint = scroll.findViewById(R.id.footer_hint_text);
		assertTrue(hint.isShown());
		// XScrollView has its own setter for the same footer hiding.
		scroll.setXScrollViewVisibility(View.GONE);
		assertFalse(hint.isShown());
	}
}
