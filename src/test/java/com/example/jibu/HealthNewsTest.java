package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.activity.MicroNewsActivity;
import com.example.jibu.activity.NewsContentActivity;

/** Health news (the third tab), its articles, and the micro news, against the stub server. */
public class HealthNewsTest extends ServerTestCase {

	/** Lays the list out as the screen would and returns its row. */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the article the intent names and returns the page its WebView shows. */
	private String read(Activity from, int flag, int healthId) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(flag, intent.getIntExtra("flag", 0));
		assertEquals(healthId, intent.getIntExtra("healthId", 0));
		NewsContentActivity content = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		final WebView webView = (WebView) content.findViewById(R.id.webView_health_detail);
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void microNewsListsTheNewestArticlesAndOpensOne() throws Exception {
		MicroNewsActivity activity = Robolectric.buildActivity(MicroNewsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_fresh_news);
		waitFor(() -> list.getAdapter().getCount() == 5);
		View first = row(list, 0);
		assertEquals("骑行的正确姿势", text(first, R.id.tv_healthTitle));
		assertEquals("2015-06-05 18:00:00", text(first, R.id.tv_time));
		assertEquals("0", text(first, R.id.tv_browsetimes));
		first.performClick();
		assertTrue(read(activity, 1, 103).contains("踩到最低点时腿应微微弯曲"));
		assertEquals(1, server.find("healthArticles", "id", 103).getInt("clickCount"));
	}
}
