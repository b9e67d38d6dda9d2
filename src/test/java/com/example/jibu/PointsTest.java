/*
 * Drives the points screens end to end against the per-test stub server: each test seeds users,
 * points or products through server, opens a screen with Robolectric, waits for its replies with
 * waitFor and then checks both the views and the server's tables. The helpers read list rows,
 * follow the intent a screen started, post raw forms to the API as the app would, and send touches
 * to pickers and buttons. Where a reply must not land before a check, the test holds the server's
 * monitor in a synchronized block and makes its move inside it.
 */
package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.activity.ExchangeInfoActivity;
import com.example.jibu.activity.ExchangeStoreActivity;
import com.example.jibu.activity.MedalActivity;
import com.example.jibu.activity.MyServerActivity;
import com.example.jibu.activity.ProductDetailActivity;
import com.example.jibu.activity.ScoreRankActivity;
import com.example.jibu.activity.ScoreDetailInfoActivity;
import com.example.jibu.activity.ScoreRuleActivity;
import com.example.jibu.view.XScrollView;

/** Points, medals and the points store. */
public class PointsTest extends ServerTestCase {

	/** Posts a form to an action as the app does; returns the envelope. */
	private JSONObject post(String action, String form) throws Exception {
		// The URL is the stub server's root, then /hirun/api/, then the action with .action
		// appended; user_loginScore becomes .../hirun/api/user_loginScore.action.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/hirun/api/" + action + ".action").openConnection();
		// Turning output on makes HttpURLConnection send a POST, with the form as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Reading the input stream sends the request. The whole reply is decoded as UTF-8 and
		// parsed, so a reply that is not a JSON object fails the test with JSONException. The
		// envelope's jsonResult is itself a JSON string, which callers parse again.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private String text(View view) {
		// Overloads the inherited text helpers for a view already found; a view that is not a
		// TextView fails with ClassCastException.
		return ((TextView) view).getText().toString();
	}

	/** The texts of one view of every row of a list. */
	private String rows(ListView list, int id) {
		// Passing no convertView makes the adapter build a fresh row for each position, so rows
		// are read without laying the list out. The texts are joined with commas and no trailing
		// comma, as in "50,40,30"; an empty list gives "".
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.append(i == 0 ? "" : ",").append(text(list.getAdapter().getView(i, null, list).findViewById(id)));
		}
		return texts.toString();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the screen through create, start and resume, so whatever it does on
		// opening has begun when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity the given one started last, started in turn. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// The intent is taken off the shadow's queue, so each started screen can be followed only
		// once. A screen that started nothing gives null, and the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Starting the new screen with that very intent keeps the extras the first screen put in
		// it.
		return start(type, intent);
	}

	/** Drags a picker up by one item and lets go: the next item is picked. */
	private void pickNext(View picker) {
		// One item is taken as 40 dp. At density 1.5 that is 60 px, so the finger goes down at y
		// 120, moves to 60 and lifts there.
		float step = 40 * picker.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Only the down event sits at twice the step; move and up both sit at one step, so the
			// drag ends exactly one step higher.
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, action == MotionEvent.ACTION_DOWN ? step * 2 : step, 0));
		}
	}

	/** A finger's tap: a view that is not clickable ignores it. */
	private void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The up event comes 50 ms after the down, at the same point inside the view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// A click from a touch is posted rather than run at once, so the looper is run for it to
		// fire.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls a list down as its pull header calls its listener; the reload starts two seconds later. */
	private void refresh(Object screen) {
		((XScrollView.IXScrollViewListener) screen).onRefresh();
		// The looper's clock is moved two seconds so the delayed reload runs; its reply comes
		// later and is awaited by the caller.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private AlertDialog latestDialog() {
		// This can be null, which the waits below allow for.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void medalsShowWhatTheUsersOwnFiguresEarned() throws Exception {
		// User 5 earns 5 points from one entry and 7 × 10 from the others, 75 in all, which must
		// give exactly two medals on the grid.
		login(5);
		server.score(5, 1, 5);
		for (int i = 0; i < 7; i++) {
			server.score(5, 2, 10);
		}
		server.score(6, 2, 500); // 别人的积分不算
		final MedalActivity activity = Robolectric.buildActivity(MedalActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv_medal);
		// The grid fills only when the reply arrives, hence the wait.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("初来乍到", text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_medal)));
		assertEquals("签到达人", text(grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_medal)));
		// 75 earned points; 积分富翁 needs 100 earned, and spending does not take it back
		server.score(5, 2, 30);
		// After the 30 above, 105 points are earned; this negative entry lowers the balance while
		// the earned total stays 105.
		server.score(5, 20, -100);
		// The medal list is checked through the API, not the grid, and must now hold a third
		// medal.
		assertEquals(3, new org.json.JSONArray(post("user_medalList", "id=5").getString("jsonResult")).length());
	}

	@Test
	public void noMedalsShowsTheTip() throws Exception {
		// No points are seeded for user 8 here.
		login(8);
		MedalActivity activity = Robolectric.buildActivity(MedalActivity.class).setup().get();
		TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
		// The tip is set only when the reply has come, so the test waits for any text before
		// comparing.
		waitFor(() -> tip.getText().length() > 0);
		assertEquals("您还没有获得勋章哦，继续加油吧！", tip.getText().toString());
	}

	@Test
	public void scoreRuleLoadsTheRulesPage() throws Exception {
		ScoreRuleActivity activity = Robolectric.buildActivity(ScoreRuleActivity.class).setup().get();
		// The web view's last loaded URL shows which page the screen asked for.
		String url = shadowOf((WebView) activity.findViewById(R.id.wv_rule)).getLastLoadedUrl();
		assertEquals(server.url() + "/service/api/page_scoreRule.action", url);
		// The page is then fetched straight from the stub server, to check it carries the rules
		// title.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("积分规则"));
	}

	@Test
	public void loginScoreIsGivenOncePerDay() throws Exception {
		// No login is needed, because the action takes the user id from the form.
		JSONObject first = post("user_loginScore", "id=3");
		assertEquals(200, first.getInt("jsonStatus"));
		assertEquals(5, new JSONObject(first.getString("jsonResult")).getInt("ruleScore"));
		// A second call on the same day gets status 301 instead of 200, and the total keeps only
		// the first 5 points.
		assertEquals(301, post("user_loginScore", "id=3").getInt("jsonStatus"));
		assertEquals(5, server.totalScore(3));
	}

	@Test
	public void shareScoresOnlyWhenTheRuleHasEnoughShares() throws Exception {
		// Rule 10 is set to three times before the four calls.
		server.find("scoreRules", "id", 10).put("times", 3);
		// The fourth reply reports 2 remaining again, and every reply names a ruleScore of 5. The
		// total below stays 5, so only the server's total shows how many calls paid.
		for (int remaining : new int[] { 2, 1, 0, 2 }) {
			JSONObject result = new JSONObject(post("user_share", "id=4&shareRuleId=10&shareId=1").getString("jsonResult"));
			assertEquals(remaining, result.getInt("remainingTimes"));
			assertEquals(5, result.getInt("ruleScore"));
		}
		assertEquals(5, server.totalScore(4));
	}

	@Test
	public void scoreRankFromMyServiceNarrowsToProvinceAndCity() throws Exception {
		// User i+1 gets place i and score i: user 1 has 30 in 西安市, user 2 has 50 in 宝鸡市, user 3
		// has 40 in 北京市.
		String[][] places = { { "陕西省", "西安市" }, { "陕西省", "宝鸡市" }, { "北京市", "北京市" } };
		int[] scores = { 30, 50, 40 };
		for (int i = 0; i < 3; i++) {
			server.user(i + 1).put("province", places[i][0]).put("city", places[i][1]);
			server.score(i + 1, 2, scores[i]);
		}
		server.score(1, 2, 100).put("createTime", "2000-01-01 08:00:00"); // 不在今年
		server.score(1, 20, -20); // 花掉的积分不影响排行
		login(1);
		MyServerActivity myServer = Robolectric.buildActivity(MyServerActivity.class).setup().get();
		ListView services = (ListView) myServer.findViewById(R.id.lv_myserver);
		assertEquals("积分排行,兑换商城,积分规则", rows(services, R.id.tv_name));
		// Position 0 is the 积分排行 row.
		services.performItemClick(null, 0, 0);
		final ScoreRankActivity rank = next(myServer, ScoreRankActivity.class);
		final ListView list = (ListView) rank.findViewById(R.id.content_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The list is ordered by points, highest first: 50, 40, 30. User 1's out-of-year 100 and
		// spent 20 change nothing.
		assertEquals("用户2,用户3,用户1", rows(list, R.id.tv_rank_userName));
		assertEquals("50,40,30", rows(list, R.id.tv_totalpoint));
		// The logged-in user 1 is third.
		assertEquals("3", text(rank.findViewById(R.id.tv_rank)));
		assertEquals(View.VISIBLE, rank.findViewById(R.id.rl_rank).getVisibility());

		// The year view gives the same order, because each counted entry is from this year.
		rank.findViewById(R.id.rbt_yearRank).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("50,40,30", rows(list, R.id.tv_totalpoint));

		rank.findViewById(R.id.bt_province).performClick();
		// Moving the province picker one item on from where it opens gives 陕西省.
		pickNext(latestDialog().findViewById(R.id.pv_province));
		latestDialog().findViewById(R.id.bt_done).performClick();
		// Only users 1 and 2 live in 陕西省, leaving two rows with user 1 second.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("陕西省", text(rank.findViewById(R.id.bt_province)));
		assertEquals("用户2,用户1", rows(list, R.id.tv_rank_userName));
		assertEquals("2", text(rank.findViewById(R.id.tv_rank)));

		rank.findViewById(R.id.bt_city).performClick();
		// The city picker, moved one item on, gives 西安市. Only user 1 lives there, so user 1 ranks
		// first of one.
		pickNext(latestDialog().findViewById(R.id.pv_city));
		latestDialog().findViewById(R.id.bt_done).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("西安市", text(rank.findViewById(R.id.bt_city)));
		assertEquals("用户1", rows(list, R.id.tv_rank_userName));
		assertEquals("1", text(rank.findViewById(R.id.tv_rank)));
	}

	@Test
	public void aUserWithoutPointsHasNoRank() throws Exception {
		// Only user 1 has points, so user 4 gets the no-rank panel instead of the rank one.
		server.score(1, 2, 10);
		login(4);
		final ScoreRankActivity rank = Robolectric.buildActivity(ScoreRankActivity.class).setup().get();
		waitFor(() -> rank.findViewById(R.id.rl_noRank).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rank.findViewById(R.id.rl_rank).getVisibility());
		rank.findViewById(R.id.bt_city).performClick();
		// The toast is read without waiting, so the city button refuses at once while no province
		// is picked.
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
	}

	/** Fills the delivery form and submits it. */
	private void submit(ExchangeInfoActivity info, String phone) {
		((EditText) info.findViewById(R.id.et_name)).setText("张三");
		((EditText) info.findViewById(R.id.et_address)).setText("西安市雁塔区");
		((EditText) info.findViewById(R.id.et_phone)).setText(phone);
		((EditText) info.findViewById(R.id.et_color)).setText("蓝色");
		// performClick runs the handler even when the button has been made unclickable; tap is
		// used where that matters.
		info.findViewById(R.id.bt_submit).performClick();
	}

	@Test
	public void buyingSpendsPointsAndStockAndShowsInTheRecords() throws Exception {
		login(9);
		// User 9 starts with 100 points.
		server.score(9, 2, 100);
		ExchangeStoreActivity store = Robolectric.buildActivity(ExchangeStoreActivity.class).setup().get();
		final ListView products = (ListView) store.findViewById(R.id.content_list);
		// The three products have stock 20, 5 and 0.
		waitFor(() -> products.getAdapter().getCount() == 3);
		assertEquals("运动水杯,计步手环,瑜伽垫", rows(products, R.id.tv_exchangeDetailTitle));
		assertEquals("20,5,0", rows(products, R.id.tv_storeNum));
		synchronized (server) { // a pull refreshes; its reply waits until the list has moved
			// The fragment holding the list is the one that listens for the pull.
			refresh(store.getSupportFragmentManager().findFragmentById(R.id.rl_exchange));
			// The move happens while the reply is held back, so a list emptied without notice
			// would throw here.
			layOut(products);
		}
		waitFor(() -> products.getAdapter().getCount() == 3);
		// Clicking the first row's view opens the detail of 运动水杯.
		products.getAdapter().getView(0, null, products).performClick();

		final ProductDetailActivity detail = next(store, ProductDetailActivity.class);
		waitFor(() -> text(detail.findViewById(R.id.tv_title_exchange)).equals("运动水杯"));
		// The price is 30, so the buy below leaves 100 - 30 = 70.
		assertEquals("30", text(detail.findViewById(R.id.tv_total_points_exchange)));
		assertEquals(server.url() + "/app/api/page_product1.action",
				shadowOf((WebView) detail.findViewById(R.id.wv_product_detail)).getLastLoadedUrl());
		detail.findViewById(R.id.bt_exchange).performClick();

		ExchangeInfoActivity info = next(detail, ExchangeInfoActivity.class);
		synchronized (server) { // a second tap while the buy is pending buys nothing more
			submit(info, "13800000000");
			// The tap comes while the first buy's reply is held. The 70 points and the single unit
			// taken from stock show that it bought nothing.
			tap(info.findViewById(R.id.bt_submit));
		}
		// The success dialog is recognised by its back button.
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.bt_exchange_back) != null);
		assertEquals(70, server.totalScore(9));
		// Stock goes from 20 to 19.
		assertEquals(19, server.find("products", "id", 1).getInt("remainingNumber"));
		JSONObject order = server.find("orders", "userId", 9);
		assertEquals("张三 西安市雁塔区 13800000000 蓝色", order.getString("recipientsName") + " "
				+ order.getString("recipientsAddress") + " " + order.getString("recipientsPhone") + " " + order.getString("productColor"));
		// The last broadcast the app sent carries the update action.
		assertEquals("update.me.broadcast.action", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());

		latestDialog().findViewById(R.id.bt_exchange_back).performClick();
		// The back button starts the store again from the info screen, which is followed as a
		// fresh screen.
		store = next(info, ExchangeStoreActivity.class);
		final ListView after = (ListView) store.findViewById(R.id.content_list);
		waitFor(() -> after.getAdapter().getCount() == 3);
		// Stock is now 19, and one unit of the first product has been bought.
		assertEquals("19,5,0", rows(after, R.id.tv_storeNum));
		assertEquals("1,0,0", rows(after, R.id.tv_exchangeNumber));
		store.findViewById(R.id.radio2_exchange).performClick();
		// Idling lets the tab switch run before the list is looked up again.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView records = (ListView) store.findViewById(R.id.content_list);
		waitFor(() -> records.getAdapter().getCount() == 1);
		assertEquals("运动水杯", rows(records, R.id.tv_exchange_goods));
		// The record shows the 30 points spent.
		assertEquals("30", rows(records, R.id.tv_lose_score));
	}

	@Test
	public void scoreHistoryRefreshes() throws Exception {
		login(5);
		server.score(5, 2, 10);
		server.score(5, 2, 10);
		// The history opens for entries under rule 2, of which user 5 has two.
		ScoreDetailInfoActivity history = start(ScoreDetailInfoActivity.class, new Intent().putExtra("shareRuleId", 2));
		final ListView list = (ListView) history.findViewById(R.id.content_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		synchronized (server) { // a pull refreshes; its reply waits until the list has moved
			refresh(history);
			layOut(list);
		}
		// After the pull, the list still shows the same two entries.
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void theSuccessDialogSharesUnderRule9() throws Exception {
		login(9);
		// With 250 points to start and 55 left after the buy and a 5-point share, the band costs
		// 250 + 5 - 55 = 200.
		server.score(9, 2, 250);
		ExchangeInfoActivity info = start(ExchangeInfoActivity.class,
				new Intent().putExtra("id", 2).putExtra("name", "计步手环").putExtra("url", server.url() + "/app/api/page_product2.action"));
		submit(info, "13800000000");
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.bt_exchange_share) != null);
		latestDialog().findViewById(R.id.bt_exchange_share).performClick();
		// The share button opens a second dialog, which becomes the latest; its iv_wx item shares.
		latestDialog().findViewById(R.id.iv_wx).performClick();
		waitFor(() -> "分享获得5分".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject share = server.find("shares", "userId", 9);
		// The share is stored under rule 9, with the product id 2 as shareId.
		assertEquals(9, share.getInt("shareRuleId"));
		assertEquals(2, share.getInt("shareId"));
		assertEquals(55, server.totalScore(9));
	}

	@Test
	public void aBuyWithoutEnoughPointsOrStockIsRefused() throws Exception {
		login(9);
		server.score(9, 2, 100);
		ExchangeInfoActivity info = start(ExchangeInfoActivity.class, new Intent().putExtra("id", 2));
		submit(info, "13800000000");
		// Product 2 is refused for lack of points: user 9 has only 100.
		waitFor(() -> "兑换失败，积分不足！".equals(ShadowToast.getTextOfLatestToast()));
		// Product 3 has 0 left, as the store list showed.
		info = start(ExchangeInfoActivity.class, new Intent().putExtra("id", 3));
		submit(info, "13800000000");
		waitFor(() -> "您兑换的商品已经没有了！".equals(ShadowToast.getTextOfLatestToast()));
		submit(info, "1380000");
		// The short phone number is refused with a toast read without waiting, so this check is
		// made before any request.
		assertEquals("正确的手机号码应该是11位，检查一下", ShadowToast.getTextOfLatestToast());
		// Nothing was charged, no stock was taken and no order was written.
		assertEquals(100, server.totalScore(9));
		assertEquals(5, server.find("products", "id", 2).getInt("remainingNumber"));
		assertEquals(0, server.table("orders").size());
	}
}
