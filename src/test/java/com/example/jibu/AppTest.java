/*
 * Robolectric tests for the start screens, login, the main screen, the Me page, settings and
 * account binding. Each test checks what the screens show, which screens they start, and what the
 * stub server and the user_file_name preferences hold afterwards. Screens are driven by clicks,
 * typed text, key events and broadcasts, and the main looper is idled to run posted work. splash
 * starts the welcome screen and runs three seconds of the main looper so its delayed hand-off
 * happens.
 */
package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.jibu.activity.AccountBindActivity;
import com.example.jibu.activity.AccountBindInfoActivity;
import com.example.jibu.activity.GuideActivity;
import com.example.jibu.activity.LoginActivity;
import com.example.jibu.activity.MainActivity;
import com.example.jibu.activity.MedalActivity;
import com.example.jibu.activity.MyPrivateLetterActivity;
import com.example.jibu.activity.SettingActivity;
import com.example.jibu.activity.UserOverViewActivity;
import com.example.jibu.activity.WelcomeActivity;
import com.example.jibu.view.WiperSwitch;

/** The start, login, the main screen, the Me page, settings and account, against the stub server. */
public class AppTest extends ServerTestCase {

	/**
	 * user_id -1, the default read here, means nobody is logged in, as the login and logout tests
	 * check.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
	}

	private Activity splash() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advancing the fake clock three seconds lets the splash's posted hand-off run; the splash
		// must then be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	@Test
	public void startShowsTheGuideOnceThenLoginOrMain() {
		// A first launch goes from the splash to the guide.
		Intent guide = started(splash(), GuideActivity.class);
		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) guideActivity.findViewById(R.id.guidePagerId);
		// The guide has three pages; after moving to the last, each built page's image is clicked,
		// and the guide must then start login.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.guideImg).performClick();
		}
		started(guideActivity, LoginActivity.class);
		// A later launch skips the guide and goes to login, or to main once user 5 is logged in.
		started(splash(), LoginActivity.class);
		login(5);
		started(splash(), MainActivity.class);
		// a splash left before its three seconds starts nothing
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void phoneLoginChecksTheCodeAndCreatesTheUser() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.et_Phone, "13800000001");
		activity.findViewById(R.id.btn_get_Code).performClick();
		waitFor(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(activity, R.id.btn_get_Code).endsWith("s后重新获取"));
		String code = server.find("phoneCodes", "phone", "13800000001").getString("code");
		// Types 99999, or 10000 when the real code is 99999, so this first attempt is always
		// wrong.
		type(activity, R.id.et_Code, code.equals("99999") ? "10000" : "99999");
		activity.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> "登录失败，验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login leaves user_id at -1.
		assertEquals(-1, prefs().getInt("user_id", -1));
		// The reset means the next wait needs a new toast, not the text left by the first failure.
		ShadowToast.reset();
		type(activity, R.id.et_Code, "123456789012"); // too long for an int: the server judges it all the same
		activity.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> "登录失败，验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		type(activity, R.id.et_Code, code);
		activity.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> activity.isFinishing());
		JSONObject user = server.find("users", "phone", "13800000001");
		// The stored user_id is the id of the user row the server created for that phone.
		assertEquals(user.getInt("id"), prefs().getInt("user_id", -1));
		started(activity, MainActivity.class);
	}

	@Test
	public void thirdPartyLoginFindsOrCreatesTheUser() throws Exception {
		final LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		first.findViewById(R.id.iv_QQ).performClick();
		waitFor(() -> first.isFinishing());
		int userId = prefs().getInt("user_id", -1);
		// The first QQ login creates a user and a bind row with loginType 0.
		assertEquals(0, server.find("binds", "userId", userId).getInt("loginType"));
		// commit() writes synchronously, so the next login starts logged out.
		prefs().edit().clear().commit();
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.iv_QQ).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals(userId, prefs().getInt("user_id", -1));
		// A repeat QQ login finds the same user and adds no second bind.
		assertEquals(1, server.table("binds").size());
		// an account that is not a number
		server.action("user_thridPartLogin", r -> new JSONObject().put("id", 9).put("account", "qq9"));
		final LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		third.findViewById(R.id.iv_QQ).performClick();
		waitFor(() -> third.isFinishing());
		assertEquals(9, prefs().getInt("user_id", -1));
	}

	@Test
	public void mainShowsTheTabsTheRewardAndTheHealthDot() throws Exception {
		login(5);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening main pays a login reward of 5 points and shows the health dot.
		waitFor(() -> "登录奖励5分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tip).getVisibility());
		assertEquals(5, server.totalScore(5));
		main.findViewById(R.id.rbtn_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// isShown needs the Me page and its parents visible, so the looper is idled first to
		// finish the tab switch.
		assertTrue(main.findViewById(R.id.rl_bmi).isShown());
		main.findViewById(R.id.rbtn_health).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.iv_tip).getVisibility());
		// the reward comes once a day, and the dot only for news newer than the last look
		ShadowToast.reset();
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second main the same day adds no score row and shows no dot, since the health tab was
		// just opened.
		waitFor(() -> server.table("scores").size() == 1 && again.findViewById(R.id.iv_tip).getVisibility() == View.GONE);
		// With the toast reset above, null means no reward toast this time.
		assertNull(ShadowToast.getTextOfLatestToast());
		// back twice exits, and finish.broadcast.action closes it
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// The broadcast closes "again" once the looper delivers it.
		again.sendBroadcast(new Intent("finish.broadcast.action"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void mePageShowsTheUserTheUnreadCountAndItsEntries() throws Exception {
		login(5);
		// Gives user 5 a nickname that the Me page must show.
		server.user(5).put("nickName", "小明");
		// One unread message makes the unread badge read 1.
		server.insert("messages", new JSONObject().put("userId", 5).put("fromUserId", 6).put("type", "system")
				.put("content", "欢迎").put("objectId", 0).put("isRead", false).put("createTime", "2015-06-01 10:00:00"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbtn_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> "小明".equals(text(main, R.id.tv_userName)) && "1".equals(text(main, R.id.tv_msgNoRead)));
		main.findViewById(R.id.tv_userName).performClick();
		assertEquals(5, started(main, UserOverViewActivity.class).getIntExtra("userId", -1));
		main.findViewById(R.id.iv_userMessage).performClick();
		started(main, MyPrivateLetterActivity.class);
		main.findViewById(R.id.rl_medal).performClick();
		started(main, MedalActivity.class);
		// reading the message and closing its screen refreshes the count
		server.find("messages", "userId", 5).put("isRead", true);
		// Marking the message read on the server changes the badge only after this broadcast makes
		// the page reload; then the badge hides.
		main.sendBroadcast(new Intent("message_isRead.broadcast.action"));
		waitFor(() -> main.findViewById(R.id.tv_msgNoRead).getVisibility() == View.GONE);
	}

	@Test
	public void settingsSwitchAndLogout() throws Exception {
		login(5);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		WiperSwitch autoStep = (WiperSwitch) setting.findViewById(R.id.wiperSwitch_stepAuto);
		// The click stores checkState true and sends setting.broadcast.action as the first
		// broadcast recorded.
		autoStep.performClick();
		assertTrue(prefs().getBoolean("checkState", false));
		assertEquals("setting.broadcast.action", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// Logging out clears user_id, starts login and finishes settings.
		setting.findViewById(R.id.btn_loginActivity).performClick();
		assertEquals(-1, prefs().getInt("user_id", -1));
		started(setting, LoginActivity.class);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void accountBindingsBindAPhoneAndKeepOne() throws Exception {
		login(5);
		// User 5 starts with a QQ bind, so binding a phone gives two ways to sign in.
		server.insert("binds", new JSONObject().put("userId", 5).put("loginType", 0).put("openId", "qq5"));
		AccountBindInfoActivity info = Robolectric.buildActivity(AccountBindInfoActivity.class).setup().get();
		type(info, R.id.et_phone2, "13800000002");
		info.findViewById(R.id.btn_get_Code).performClick();
		waitFor(() -> server.find("phoneCodes", "phone", "13800000002") != null);
		// A twelve-digit code is too long for an int, yet binding must still fail with the
		// wrong-code toast.
		type(info, R.id.et_code, "123456789012");
		info.findViewById(R.id.bt_bind).performClick();
		waitFor(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		type(info, R.id.et_code, server.find("phoneCodes", "phone", "13800000002").getString("code"));
		info.findViewById(R.id.bt_bind).performClick();
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		final AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
		final ListView list = (ListView) bind.findViewById(R.id.lv_account_bind);
		// The bind list always shows four sign-in ways, each with a logo.
		waitFor(() -> list.getAdapter().getCount() == 4);
		for (int i = 0; i < 4; i++) { // each way of signing in shows its logo
			assertNotNull(((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.iv_account_logo)).getDrawable());
		}
		// unbinding QQ is allowed while the phone stays
		list.performItemClick(null, 0, 0);
		// Row 0 is QQ; confirming unbinds it, so user 5's first bind row is then the phone, with
		// loginType 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "解绑成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, server.find("binds", "userId", 5).getInt("loginType"));
		final AccountBindActivity after = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
		final ListView rows = (ListView) after.findViewById(R.id.lv_account_bind);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// Row 3 is the phone, now the only bind, so unbinding it is refused with a message dialog.
		rows.performItemClick(null, 3, 3);
		assertEquals("请至少保留一个绑定号!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
