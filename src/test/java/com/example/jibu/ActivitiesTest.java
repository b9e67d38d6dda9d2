/*
 * Robolectric tests for the activities and challenges tab, driving real activities and fragments
 * against the server that ServerTestCase provides through login and server. Screens start from an
 * Intent carrying an int extra, and fragments go into a bare FragmentActivity. The next screen is
 * opened from the intent its parent recorded, so each test walks one user path and checks both the
 * views and the server tables. refresh performs a pull while holding the server's monitor,
 * advances the main looper by the screen's reload delay, then waits for the list to reach an
 * expected row count.
 */
package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.example.jibu.activity.ActivityDescriptionActivity;
import com.example.jibu.activity.ActivityDetailActivity;
import com.example.jibu.activity.ChallengeDescriptionActivity;
import com.example.jibu.activity.ChallengeDetailActivity;
import com.example.jibu.activity.MembersActivity;
import com.example.jibu.activity.MoreActivity;
import com.example.jibu.activity.MyActivityActivity;
import com.example.jibu.fragment.ActivityFragment;
import com.example.jibu.fragment.AllActivityFragment;
import com.example.jibu.fragment.ChallengeFragment;

/** Activities and challenges (the second tab). */
public class ActivitiesTest extends ServerTestCase {

	/**
	 * setup() runs the activity through create, start, resume and visible, so its views exist when
	 * this returns.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private <T extends Activity> T open(Class<T> type, String key, int value) {
		// Each screen opened this way takes one int extra, such as "id" with value 1.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value));
	}

	/** Starts the screen the activity started last, as the app would, after checking its class. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes and returns the oldest start intent not yet taken, so
		// each follow uses up one start. With none recorded it returns null and the next line
		// throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Comparing class names catches a click that opened the wrong screen before anything is
		// started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static ListView list(View content) {
		// The list is looked up under the given pull view, since several screens reuse the
		// content_list id.
		return (ListView) content.findViewById(R.id.content_list);
	}

	private void waitForToast(String toast) throws Exception {
		// Only the latest toast counts: a matching toast followed by any other toast no longer
		// satisfies the wait.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private FragmentActivity host(Fragment fragment) {
		// Each call builds a fresh host, so fragments from different calls never share an
		// activity.
		return host(Robolectric.buildActivity(FragmentActivity.class).setup(), fragment);
	}

	private FragmentActivity host(ActivityController<FragmentActivity> controller, Fragment fragment) {
		FragmentActivity host = controller.get();
		// Running pending transactions right after commit makes the fragment's views exist before
		// the caller looks up its ids.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** Drags the finger dy down over the view in eight moves, as a hand does (a list under it takes the first). */
	private static void drag(View view, float dy) {
		// All events share the down time t and are spaced 10 ms apart, ending with the up at t +
		// 100.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 8; i++) {
			// Each move adds dy/8. With dy 400 the finger passes 350, 400 … 700, so the last move
			// and the up both sit at 300 + dy.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/**
	 * Refreshes as the user does, then waits the ms the screen waits before it reloads; the list moves before the
	 * server may answer, then the reload shows its rows.
	 */
	private void refresh(Runnable refresh, int ms, ListView list, int rows) throws Exception {
		// Any server code that also synchronizes on server must wait until this block ends, so the
		// list moves and the delay passes before a reply can arrive.
		synchronized (server) {
			refresh.run();
			// idleFor advances the fake clock by ms and runs main-looper tasks due by then; with
			// ms 0 it runs only tasks already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			layOut(list);
		}
		// Waiting happens outside the lock, so the server can now answer and the row count can
		// reach rows.
		waitFor(() -> list.getAdapter().getCount() == rows);
	}

	@Test
	public void activityDetailSignUpJoinCommentMembersAndShare() throws Exception {
		// User 7's sign-ups, comment and score are the rows checked in the server tables below.
		login(7);
		ActivityDetailActivity detail = open(ActivityDetailActivity.class, "id", 1);
		// Waiting for the button text ensures the detail has loaded before any field is read.
		waitFor(() -> "我要报名".equals(text(detail, R.id.btn_signUp)));
		assertEquals("西湖健走", text(detail, R.id.tv_title));
		assertEquals("2020.01.01至2099.12.31", text(detail, R.id.tv_activitytime));
		// With no sign-ups the count is 0 and the members row is not clickable; both change after
		// the sign-up.
		assertEquals("0", text(detail, R.id.tv_Members));
		assertFalse(detail.findViewById(R.id.ll_avtivityMembers).isClickable());
		assertEquals("杭州西湖断桥", text(detail, R.id.tv_Address));

		// 报名：参与类活动进行中，按钮变为“我要参与”，详情随广播刷新
		detail.findViewById(R.id.btn_signUp).performClick();
		waitForToast("报名成功");
		assertEquals(7, server.find("activitySigns", "activityId", 1).getInt("userId"));
		waitFor(() -> "1".equals(text(detail, R.id.tv_Members)));
		assertEquals("我要参与", text(detail, R.id.btn_signUp));

		// The same button clicked again joins, turning isJoin to 1 and disabling the button.
		detail.findViewById(R.id.btn_signUp).performClick();
		waitForToast("参与成功");
		assertEquals("已参与", text(detail, R.id.btn_signUp));
		assertFalse(detail.findViewById(R.id.btn_signUp).isClickable());
		assertEquals(1, server.find("activitySigns", "activityId", 1).getInt("isJoin"));

		// 评论
		detail.findViewById(R.id.btn_activityAssess).performClick();
		// The comment dialog lives outside the activity's view tree, so it is taken from
		// ShadowAlertDialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_activity_assess)).setText("风景很好");
		dialog.findViewById(R.id.btn_publish).performClick();
		waitForToast("评论成功");
		ListView comments = (ListView) detail.findViewById(R.id.lv_activityAssess);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		// Pulls the detail scroll view down 400 px with a 2000 ms reload delay, then expects the
		// one comment still listed.
		refresh(() -> drag(detail.findViewById(R.id.sv_activityDetail), 400), 2000, comments, 1);
		// A null convertView makes the adapter build and bind a fresh row.
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("风景很好", text(row, R.id.tv_assess_content));
		assertEquals("用户7", text(row, R.id.tv_assess_userName));
		assertEquals("风景很好", server.find("activityComments", "activityId", 1).getString("content"));

		// 报名人员
		assertTrue(detail.findViewById(R.id.ll_avtivityMembers).isClickable());
		detail.findViewById(R.id.ll_avtivityMembers).performClick();
		MembersActivity members = follow(detail, MembersActivity.class);
		assertEquals("报名人员", text(members, R.id.tv_titleMembers));
		ListView memberList = list(members.findViewById(R.id.sv_members));
		waitFor(() -> memberList.getAdapter().getCount() == 1);
		// The members screen is given 2500 ms before its reload, against 2000 for the detail.
		refresh(() -> drag(members.findViewById(R.id.sv_members), 400), 2500, memberList, 1);
		assertEquals("用户7", text(memberList.getAdapter().getView(0, null, memberList), R.id.tv_memberName));

		// 活动介绍与分享（规则10）
		detail.findViewById(R.id.btn_activityInfo).performClick();
		// The members screen's start was taken by the earlier follow, so the detail's next
		// recorded start is the description.
		ActivityDescriptionActivity description = follow(detail, ActivityDescriptionActivity.class);
		assertEquals("西湖健走", text(description, R.id.tv_title_activity));
		// The shadow WebView only records the URL, so the page is fetched directly on the next
		// lines to check its text.
		String url = shadowOf((WebView) description.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(server.url() + "/hirun/api/activity_getDescription.action?id=1", url);
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("绕西湖健走十公里"));
		description.findViewById(R.id.iv_share).performClick();
		waitForToast("分享获得5分");
		// The share's 5 points are user 7's whole score at this point.
		assertEquals(5, server.totalScore(7));
	}

	@Test
	public void activityButtonFollowsStatusTypeAndSignUp() throws Exception {
		login(7);
		// Id 3 is not started and id 4 has ended; the not-started button must not be clickable.
		ActivityDetailActivity notStarted = open(ActivityDetailActivity.class, "id", 3);
		waitFor(() -> "未开始".equals(text(notStarted, R.id.btn_signUp)));
		assertFalse(notStarted.findViewById(R.id.btn_signUp).isClickable());
		ActivityDetailActivity ended = open(ActivityDetailActivity.class, "id", 4);
		waitFor(() -> "已结束".equals(text(ended, R.id.btn_signUp)));
		// 报名类活动：报名后即为“已报名”
		ActivityDetailActivity signUp = open(ActivityDetailActivity.class, "id", 2);
		// Id 2 is a sign-up type, where signing up ends at 已报名 instead of going on to joining.
		waitFor(() -> "我要报名".equals(text(signUp, R.id.btn_signUp)));
		signUp.findViewById(R.id.btn_signUp).performClick();
		waitForToast("报名成功");
		assertEquals("已报名", text(signUp, R.id.btn_signUp));
		assertFalse(signUp.findViewById(R.id.btn_signUp).isClickable());
	}

	@Test
	public void anEmptyCommentIsNotSentAndAnUnknownActivityCloses() throws Exception {
		login(7);
		ActivityDetailActivity detail = open(ActivityDetailActivity.class, "id", 1);
		// Publishing with the field left empty must toast a prompt and store no comment.
		detail.findViewById(R.id.btn_activityAssess).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_publish).performClick();
		assertEquals("您还没有填写内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("activityComments").size());

		// Id 99 has no row on the server, so the screen toasts and finishes itself.
		ActivityDetailActivity unknown = open(ActivityDetailActivity.class, "id", 99);
		waitForToast("亲，不好意思，找不到该活动!");
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void moreListsAllActivitiesAndMineListsMySignUps() throws Exception {
		login(7);
		// The list screen reads no extra, so an empty Intent is enough.
		MoreActivity more = start(MoreActivity.class, new Intent());
		ListView all = list(more.findViewById(R.id.sv_moreActivity));
		// All four seeded activities are listed.
		waitFor(() -> all.getAdapter().getCount() == 4);
		refresh(() -> drag(more.findViewById(R.id.sv_moreActivity), 400), 2000, all, 4);
		// Row 1 is activity 2; its time shows month-day and hour:minute for both ends.
		View row = all.getAdapter().getView(1, null, all);
		assertEquals("夜跑团", text(row, R.id.tv_Theme));
		assertEquals("正在进行", text(row, R.id.tv_Underway));
		assertEquals("01-01 19:00至12-31 21:00", text(row, R.id.tv_Time));
		// Position 1 must start the detail for id 2, so the click passes the row's activity id,
		// not its position.
		all.performItemClick(row, 1, 1);
		assertEquals(2, shadowOf(more).getNextStartedActivity().getIntExtra("id", -1));

		MyActivityActivity none = start(MyActivityActivity.class, new Intent());
		// Before user 7 has any sign-up, the empty tip is shown.
		waitFor(() -> none.findViewById(R.id.tv_tip1).getVisibility() == View.VISIBLE);
		// The sign-up goes straight into the table, and a new screen is started so it loads the
		// new row.
		server.insert("activitySigns", new JSONObject().put("activityId", 2).put("userId", 7).put("isJoin", 0));
		MyActivityActivity mine = start(MyActivityActivity.class, new Intent());
		ListView signed = list(mine.findViewById(R.id.sv_myActivity));
		waitFor(() -> signed.getAdapter().getCount() == 1);
		assertEquals("夜跑团", text(signed.getAdapter().getView(0, null, signed), R.id.tv_Theme));
		assertEquals(View.GONE, mine.findViewById(R.id.tv_tip1).getVisibility());
	}

	@Test
	public void challengeListOpensDetailWhereTheUserSignsUpSeesMembersAndShares() throws Exception {
		login(7);
		FragmentActivity host = host(new ChallengeFragment());
		// The pull view's inner ListView carries android.R.id.list, so it is found under
		// lv_challenge.
		ListView challenges = (ListView) host.findViewById(R.id.lv_challenge).findViewById(android.R.id.list);
		// The adapter stays null until the first load, hence the null check.
		waitFor(() -> challenges.getAdapter() != null && challenges.getAdapter().getCount() == 3);
		View pull = host.findViewById(R.id.lv_challenge);
		// The challenge list reloads with no delay, so 0 ms.
		refresh(() -> drag(pull, 400), 0, challenges, 3);
		View row = challenges.getAdapter().getView(0, null, challenges);
		assertEquals("已有0人参与", text(row, R.id.tv_challenge_people));
		// A click on the row view itself, not performItemClick, must start the detail.
		row.performClick();

		ChallengeDetailActivity detail = follow(host, ChallengeDetailActivity.class);
		waitFor(() -> "我要挑战".equals(text(detail, R.id.btn_challenge)));
		assertEquals("0人", text(detail, R.id.tv_challengeMember));
		assertFalse(detail.findViewById(R.id.ll_challengeMembers).isClickable());
		detail.findViewById(R.id.btn_challenge).performClick();
		waitForToast("报名成功");
		assertEquals("已报名", text(detail, R.id.btn_challenge));
		// The sign-up broadcast reloads the list: it keeps 3 rows while the first row's count
		// turns to 1.
		assertEquals(7, server.find("challengeSigns", "challengeId", 1).getInt("userId"));
		// 报名广播让挑战列表重新加载
		waitFor(() -> challenges.getAdapter().getCount() == 3
				&& "已有1人参与".equals(text(challenges.getAdapter().getView(0, null, challenges), R.id.tv_challenge_people)));

		waitFor(() -> "1人".equals(text(detail, R.id.tv_challengeMember)));
		assertTrue(detail.findViewById(R.id.ll_challengeMembers).isClickable());
		detail.findViewById(R.id.ll_challengeMembers).performClick();
		MembersActivity members = follow(detail, MembersActivity.class);
		assertEquals("挑战人员", text(members, R.id.tv_titleMembers));
		ListView memberList = list(members.findViewById(R.id.sv_members));
		waitFor(() -> memberList.getAdapter().getCount() == 1);

		detail.findViewById(R.id.btn_challenge_detail).performClick();
		ChallengeDescriptionActivity description = follow(detail, ChallengeDescriptionActivity.class);
		String url = shadowOf((WebView) description.findViewById(R.id.wb_challenge_detail)).getLastLoadedUrl();
		assertEquals(server.url() + "/hirun/api/challenge_getDescription.action?id=1", url);
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8")
				.contains("2020-01-01 00:00:00 至 2099-12-31 23:59:59"));
		description.findViewById(R.id.iv_share).performClick();
		waitForToast("分享获得5分");
		// Sharing a challenge stores rule 11 for user 7.
		assertEquals(11, server.find("scores", "userId", 7).getInt("shareRuleId"));

		// 一小时前结束的挑战已结束；报名广播重新加载列表
		String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000));
		server.insert("challenges", new JSONObject().put("startTime", "2020-01-01 00:00:00").put("endTime", hourAgo).put("logoUrl", ""));
		// The broadcast is sent with no sign-up behind it, purely to make the list reload.
		host.sendBroadcast(new Intent("challenge_sign.broadcast.action"));
		waitFor(() -> challenges.getAdapter().getCount() == 4);
		// Index 3 is the inserted challenge, after the three seeded rows.
		assertEquals("活动已结束", text(challenges.getAdapter().getView(3, null, challenges), R.id.tv_challenge_enlist));
		// 网络断开：下拉失败也结束刷新
		System.setProperty("jibu.server", "http://127.0.0.1:1");
		drag(pull, 400);
		waitForToast("网络异常，请检查你的网络！");
		// Child 0 of the pull view must be GONE after the failed pull, so the refresh was ended.
		assertEquals(View.GONE, ((ViewGroup) pull).getChildAt(0).getVisibility());
	}

	@Test
	public void challengeButtonFollowsStatus() throws Exception {
		login(7);
		// Challenge 2 has not started and 3 has ended; the ended challenge's button is disabled.
		ChallengeDetailActivity notStarted = open(ChallengeDetailActivity.class, "id", 2);
		waitFor(() -> "未开始".equals(text(notStarted, R.id.btn_challenge)));
		ChallengeDetailActivity ended = open(ChallengeDetailActivity.class, "id", 3);
		waitFor(() -> "已结束".equals(text(ended, R.id.btn_challenge)));
		assertFalse(ended.findViewById(R.id.btn_challenge).isClickable());
	}

	@Test
	public void activitiesTabShowsAdsRecommendationAndTheCitysActivities() throws Exception {
		// 定位到杭州：同城活动只列杭州的
		Address address = new Address(Locale.CHINA);
		address.setLocality("杭州");
		// Reflection reads the application's private locationClient, then the Geocoder inside it,
		// whose shadow is given the address set above.
		Object client = field(MyApplication.getInstance(), "locationClient");
		shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.25);
		location.setLongitude(120.16);
		// The GPS fix is simulated before login and before the fragment is made, so the fragment
		// finds the city already located.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		login(7);
		FragmentActivity host = host(new AllActivityFragment());
		assertEquals("同城活动：杭州", text(host, R.id.tv_local_city));
		ListView activities = list(host.findViewById(R.id.sv_activity));
		// Only the located city's activities are listed: two rows.
		waitFor(() -> activities.getAdapter().getCount() == 2);
		refresh(() -> drag(host.findViewById(R.id.sv_activity), 400), 2000, activities, 2);
		assertEquals("西湖健走", text(activities.getAdapter().getView(0, null, activities), R.id.tv_Theme));
		waitFor(() -> "西湖健走".equals(text(host, R.id.tv_activity_best_title)));
		assertEquals("绕西湖健走十公里", text(host, R.id.tv_activity_best_detail));
		host.findViewById(R.id.rl_activity_best).performClick();
		// The recommended block opens activity 1.
		assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("id", -1));

		// 广告：活动广告打开活动详情（flag 13），链接广告打开浏览器
		waitFor(() -> host.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) host.findViewById(R.id.ad_view).findViewById(R.id.pager_banner);
		// Banner page 0 is an activity banner (flag 13) and opens that activity's detail.
		pager.getChildAt(0).performClick();
		ActivityDetailActivity detail = follow(host, ActivityDetailActivity.class);
		waitFor(() -> "西湖健走".equals(text(detail, R.id.tv_title)));
		((View) pager.getAdapter().instantiateItem(new FrameLayout(host), 2)).performClick();
		// Page 2 is built into a spare FrameLayout because the pager may not hold it as a child;
		// its click starts an ACTION_VIEW intent for its link.
		Intent link = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/jibu", link.getDataString());

		// 报名广播让同城活动重新加载
		server.insert("activitySigns", new JSONObject().put("activityId", 2).put("userId", 8).put("isJoin", 0));
		// The broadcast reloads the city list with no delay; user 8's sign-up must then show as 1
		// person on row 1.
		refresh(() -> host.sendBroadcast(new Intent("activity_sign.broadcast.action")), 0, activities, 2);
		waitFor(() -> activities.getAdapter().getCount() == 2
				&& "1人".equals(text(activities.getAdapter().getView(1, null, activities), R.id.tv_People)));

		host.findViewById(R.id.rl_activity_more).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		host.findViewById(R.id.iv_myActivity).performClick();
		assertEquals(MyActivityActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// Switching to the challenge tab adds the challenge list, which then loads three
		// challenges.
		host.findViewById(R.id.rbt_challenge).performClick();
		waitFor(() -> host.findViewById(R.id.lv_challenge) != null);
		ListView challenges = (ListView) host.findViewById(R.id.lv_challenge).findViewById(android.R.id.list);
		waitFor(() -> challenges.getAdapter().getCount() == 3);
	}

	@Test
	public void activitiesTabComesBackWithItsPagesAndBannersOnce() throws Exception {
		login(7);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		host(controller, new AllActivityFragment());
		// recreate() destroys and restores the host, and the restored tab must hold one page in
		// its container.
		ViewGroup pages = (ViewGroup) controller.recreate().get().findViewById(R.id.linearLayout_fragment_container);
		assertEquals(1, pages.getChildCount());

		FragmentActivity host = host(new ActivityFragment());
		ViewPager pager = (ViewPager) host.findViewById(R.id.ad_view).findViewById(R.id.pager_banner);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// Replacing the tab with an empty Fragment on the back stack removes its view; popping the
		// stack builds it again.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().popBackStackImmediate(); // back: the tab's view and its banners are made again
		ViewPager again = (ViewPager) host.findViewById(R.id.ad_view).findViewById(R.id.pager_banner);
		waitFor(() -> again.getAdapter() != null);
		// The rebuilt pager has exactly three banners, the same as before leaving.
		assertEquals(3, again.getAdapter().getCount());
	}

	/**
	 * getDeclaredField searches only the owner's own class, so a field inherited from a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
