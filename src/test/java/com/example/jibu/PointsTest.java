package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.jibu.activity.MedalActivity;
import com.example.jibu.activity.ScoreRuleActivity;

/** Points, medals and the points store (issue #10). */
public class PointsTest extends ServerTestCase {

	/** Posts a form to an action as the app does; returns the envelope. */
	private JSONObject post(String action, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/hirun/api/" + action + ".action").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void medalsShowWhatTheUsersOwnFiguresEarned() throws Exception {
		login(5);
		server.score(5, 1, 5);
		for (int i = 0; i < 7; i++) {
			server.score(5, 2, 10);
		}
		server.score(6, 4, 500); // 别人的积分不算
		final MedalActivity activity = Robolectric.buildActivity(MedalActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv_medal);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("初来乍到", text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_medal)));
		assertEquals("签到达人", text(grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_medal)));
		// 75 earned points; 积分富翁 needs 100 earned, and spending does not take it back
		server.score(5, 2, 30);
		server.score(5, 20, -100);
		assertEquals(3, new org.json.JSONArray(post("user_medalList", "id=5").getString("jsonResult")).length());
	}

	@Test
	public void noMedalsShowsTheTip() throws Exception {
		login(8);
		MedalActivity activity = Robolectric.buildActivity(MedalActivity.class).setup().get();
		TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
		waitFor(() -> tip.getText().length() > 0);
		assertEquals("您还没有获得勋章哦，继续加油吧！", tip.getText().toString());
	}

	@Test
	public void scoreRuleLoadsTheRulesPage() throws Exception {
		ScoreRuleActivity activity = Robolectric.buildActivity(ScoreRuleActivity.class).setup().get();
		String url = shadowOf((WebView) activity.findViewById(R.id.wv_rule)).getLastLoadedUrl();
		assertEquals(server.url() + "/service/api/page_scoreRule.action", url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("积分规则"));
	}

	@Test
	public void loginScoreIsGivenOncePerDay() throws Exception {
		JSONObject first = post("user_loginScore", "id=3");
		assertEquals(200, first.getInt("jsonStatus"));
		assertEquals(5, new JSONObject(first.getString("jsonResult")).getInt("ruleScore"));
		assertEquals(301, post("user_loginScore", "id=3").getInt("jsonStatus"));
		assertEquals(5, server.totalScore(3));
	}

	@Test
	public void shareScoresOnlyWhenTheRuleHasEnoughShares() throws Exception {
		server.find("scoreRules", "id", 10).put("times", 3);
		for (int remaining : new int[] { 2, 1, 0, 2 }) {
			JSONObject result = new JSONObject(post("user_share", "id=4&shareRuleId=10&shareId=1").getString("jsonResult"));
			assertEquals(remaining, result.getInt("remainingTimes"));
			assertEquals(5, result.getInt("ruleScore"));
		}
		assertEquals(5, server.totalScore(4));
	}
}
