package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.activity.HealthInformationCategoryActivity;
import com.example.jibu.activity.MicroNewsActivity;
import com.example.jibu.activity.NewsContentActivity;
import com.example.jibu.entity.Health;
import com.example.jibu.entity.HealthList;
import com.example.jibu.fragment.HealthInformationFragment;

/** Health news (the third tab), its articles, and the micro news, against the stub server. */
public class HealthNewsTest extends ServerTestCase {

	/** Lays the list out as the screen would and returns its row. */
	private static View row(ListView list, int position) {
		// Measures at a fixed 480 by 4000 px so the ListView creates its row views; without a
		// layout getChildAt returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible row, not from the adapter's position 0.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the article the intent names and returns the screen once its WebView shows the page. */
	private ActivityController<NewsContentActivity> read(Activity from, int flag, int healthId) throws Exception {
		Intent intent = started(from, NewsContentActivity.class);
		assertEquals(flag, intent.getIntExtra("flag", 0));
		assertEquals(healthId, intent.getIntExtra("healthId", 0));
		ActivityController<NewsContentActivity> content = Robolectric.buildActivity(NewsContentActivity.class, intent).setup();
		final WebView webView = (WebView) content.get().findViewById(R.id.webView_health_detail);
		// The article arrives asynchronously, so the page is read only once loadDataWithBaseURL
		// has been called.
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		return content;
	}

	private static String page(ActivityController<NewsContentActivity> content) {
		return shadowOf((WebView) content.get().findViewById(R.id.webView_health_detail)).getLastLoadDataWithBaseURL().data;
	}

	/** Shows the third tab as MainActivity does, and waits for its categories (shown after 1 s). */
	private ListView healthTab() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HealthInformationFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.lv_hlCategory);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Advances Robolectric's clock by the 1 s the fragment waits before showing its
		// categories.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list;
	}

	/** Drags the finger down (dy > 0) or up over a pull-to-refresh list. */
	private static void pull(View view, int dy) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	/** Refreshes as the user does; the list moves before the server may answer, then the reload shows its rows. */
	private void refresh(Runnable refresh, ListView list, int rows) throws Exception {
		// While the server's lock is held its reply cannot arrive, so the list moves with the data
		// the refresh left, as on a device.
		synchronized (server) {
			refresh.run();
			layOut(list);
		}
		// Waits outside the lock; waiting inside it would hold back the reply until the timeout.
		waitFor(() -> list.getAdapter().getCount() == rows);
	}

	@Test
	public void healthTabShowsCategoriesAndOpensTheirArticles() throws Exception {
		final ListView categories = healthTab();
		View sport = row(categories, 0);
		assertEquals("运动健身", text(sport, R.id.tv_hlCategory));
		assertEquals("(3)", text(sport, R.id.tv_totalNumber));
		assertEquals("3", text(sport, R.id.tv_newInfo));
		// The third category has nothing new, so its badge is hidden rather than showing 0.
		assertEquals(View.GONE, row(categories, 2).findViewById(R.id.tv_newInfo).getVisibility());

		categories.performItemClick(sport, 0, 0);
		Intent intent = started((Activity) categories.getContext(), HealthInformationCategoryActivity.class);
		assertEquals(1, intent.getIntExtra("categoryId", 0));
		// Opening a category stores the last visit per category under "healthlastTimepre" plus its
		// id; the value is the newest article's time, the same one the micro news shows first.
		assertEquals("2015-06-05 18:00:00", RuntimeEnvironment.getApplication()
				.getSharedPreferences("user_file_name", Context.MODE_PRIVATE).getString("healthlastTimepre1", null));
		ActivityController<HealthInformationCategoryActivity> category = Robolectric
				.buildActivity(HealthInformationCategoryActivity.class, intent).setup();
		assertEquals("运动健身", ((TextView) category.get().findViewById(R.id.tv_title)).getText().toString());
		final ListView articles = (ListView) category.get().findViewById(android.R.id.list);
		waitFor(() -> articles.getAdapter().getCount() == 3);
		View ride = row(articles, 0);
		assertEquals("骑行的正确姿势", text(ride, R.id.tv_healthTitle));
		assertEquals("座椅高度决定膝盖的寿命。", text(ride, R.id.tv_healthInfo));

		ride.performClick();
		// Flag 2 marks an article opened from a category list; the micro news opens with flag 1.
		ActivityController<NewsContentActivity> content = read(category.get(), 2, 103);
		assertTrue(page(content).contains("踩到最低点时腿应微微弯曲"));
		// Each opening adds one view on the server.
		assertEquals(1, server.find("healthArticles", "id", 103).getInt("clickCount"));
		refresh(() -> { // back: the list shows the new view count
			content.destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}, articles, 3);
		// The count is already 3 before the reload, so the view count is what shows the new data
		// has arrived.
		waitFor(() -> articles.getAdapter().getCount() == 3
				&& ((HealthList) articles.getAdapter().getItem(0)).getClickCount() == 1);
		assertEquals("1", text(row(articles, 0), R.id.tv_browsetimes));

		category.destroy(); // back to the tab: the category is read
		waitFor(() -> ((Health) categories.getAdapter().getItem(0)).getUnReadCount() == 0);
		// The badge is redrawn after the same 1 s delay as the first showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, row(categories, 0).findViewById(R.id.tv_newInfo).getVisibility());
	}

	@Test
	public void unreadCountsArticlesNewerThanTheLastVisit() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_file_name", Context.MODE_PRIVATE).edit()
				.putString("healthlastTimepre1", "2015-06-03 09:30:00").commit();
		// With the last visit at 2015-06-03 09:30:00, only one of the three articles is newer, so
		// the badge shows 1.
		assertEquals("1", text(row(healthTab(), 0), R.id.tv_newInfo));
	}

	@Test
	public void withoutNetworkTheTabShowsItsTip() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is how the fragment sees a lost connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HealthInformationFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		TextView tip = (TextView) host.findViewById(R.id.tv_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("网络异常，数据加载失败", tip.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pullingUpPagesAndPullingDownReloads() throws Exception {
		Intent intent = new Intent().putExtra("categoryId", 2).putExtra("name", "饮食营养");
		HealthInformationCategoryActivity activity = Robolectric
				.buildActivity(HealthInformationCategoryActivity.class, intent).setup().get();
		View pullList = activity.findViewById(R.id.lv_healthCategory);
		final ListView articles = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> articles.getAdapter().getCount() == 2);
		// Lays the list out so it has rows on screen before it is pulled.
		row(articles, 0);
		// A pull up asks for the next page; category 2 has only two articles, so the list stays at
		// 2.
		pull(pullList, -200);
		waitFor(() -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, articles.getAdapter().getCount());

		// Created on 2015-06-06, after every other article, so the pull-down reload lists it
		// first.
		server.insert("healthArticles", new JSONObject().put("categoryId", 2).put("title", "早餐要吃好")
				.put("imgUrl", "").put("summaryContent", "早餐提供上午的能量。").put("content", "<p>早餐提供上午的能量。</p>")
				.put("createTime", "2015-06-06 07:00:00").put("clickCount", 0));
		refresh(() -> pull(pullList, 200), articles, 3);
		assertEquals("早餐要吃好", text(row(articles, 0), R.id.tv_healthTitle));

		// Nothing listens on port 1, so the next request fails; the setting is set again for each
		// test before it starts.
		System.setProperty("jibu.server", "http://127.0.0.1:1"); // 网络断开：下拉失败时提示并结束刷新
		pull(pullList, 200);
		waitFor(() -> "网络异常，请检查你的网络！".equals(ShadowToast.getTextOfLatestToast()));
		// The first child is the pull header; being hidden again means the refresh has ended.
		assertEquals(View.GONE, ((ViewGroup) pullList).getChildAt(0).getVisibility());
	}

	@Test
	public void microNewsListsTheNewestArticlesAndOpensOne() throws Exception {
		MicroNewsActivity activity = Robolectric.buildActivity(MicroNewsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_fresh_news);
		waitFor(() -> list.getAdapter().getCount() == 5);
		View first = row(list, 0);
		assertEquals("骑行的正确姿势", text(first, R.id.tv_healthTitle));
		assertEquals("座椅高度决定膝盖的寿命。", text(first, R.id.tv_healthInfo));
		assertEquals("2015-06-05 18:00:00", text(first, R.id.tv_time));
		// The server is new for each test, so no article has been viewed yet.
		assertEquals("0", text(first, R.id.tv_browsetimes));
		first.performClick();
		assertTrue(page(read(activity, 1, 103)).contains("踩到最低点时腿应微微弯曲"));
		assertEquals(1, server.find("healthArticles", "id", 103).getInt("clickCount"));
	}
}
