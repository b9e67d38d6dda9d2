/*
 * Exercises profile, user overview, messages and score history end to end against the server. Each
 * test seeds rows through server, logs a user in, and builds a screen with open, follow or
 * Robolectric directly. It then drives clicks and touch gestures and asserts both the text shown
 * and what the server holds afterwards. Requests complete asynchronously, so checks on loaded data
 * go through waitFor or waitForToast. server.action replaces an endpoint's handler to force the
 * error paths. follow only works after a click has made the current screen start the next one.
 */
package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.activity.DynamicMessageActivity;
import com.example.jibu.activity.DynamicMessageInfoActivity;
import com.example.jibu.activity.MyDynamicActivity;
import com.example.jibu.activity.MyPrivateLetterActivity;
import com.example.jibu.activity.PersonalDataActivity;
import com.example.jibu.activity.PrivateMessageInfoActivity;
import com.example.jibu.activity.PrivateMessageListActivity;
import com.example.jibu.activity.ScoreDetailActivity;
import com.example.jibu.activity.ScoreDetailInfoActivity;
import com.example.jibu.activity.SendPrivateLetterActivity;
import com.example.jibu.activity.SystemMessageActivity;
import com.example.jibu.activity.UserOverViewActivity;
import com.example.jibu.view.XScrollView;

/** Profile, user overview, messages and score history, against the stub server. */
public class UserAreaTest extends ServerTestCase {

	/** Starts the screen that the activity started last, with its intent. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the intent off the shadow's record of started activities; the assertion fails with
		// both class names if a different screen was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Building with that exact intent hands the screen the extras the previous screen put in
		// it.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Sets the given class as the intent's component, so callers pass only extras; the intent
		// passed in is changed in place.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static ListView list(Activity activity) {
		// The history, letter-list, system and dynamic screens share the content_list id, so one
		// lookup serves them all.
		return (ListView) activity.findViewById(R.id.content_list);
	}

	/** Pulls the screen's list down to refresh; the server answers only once the list has moved. */
	private void pullToRefresh(Activity activity, int scrollView) {
		// Runs the drag, the two-second idle for the refresh work it posts, and the re-layout of
		// the list as one block while holding the server's monitor.
		synchronized (server) {
			// A 400-pixel downward drag over the scroll view is the pull gesture that starts the
			// refresh.
			drag(activity.findViewById(scrollView), 400);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			layOut(list(activity));
		}
	}

	private static void click(ListView list, int position) {
		// Builds a fresh row view for the position and passes the position as both position and
		// id, so a listener keyed on either sees the same value.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void waitForToast(String toast) throws Exception {
		// Polls until the newest toast has the expected text; an older toast with the same text
		// would also pass, so each wait directly follows the action that shows its toast.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject user(int id, String name) throws Exception {
		// Changes the server's record for the id in place and returns it. For example, user 2 gets
		// account 100002, which the overview shows after its ID label.
		return server.user(id).put("nickName", name).put("account", String.valueOf(100000 + id));
	}

	private JSONObject message(int userId, int fromUserId, String type, String content, int objectId) throws Exception {
		// Every seeded message starts unread with a fixed time. fromUserId 0 is used for system
		// messages, and objectId ties a dynamic message to its comment row.
		return server.insert("messages", new JSONObject().put("userId", userId).put("fromUserId", fromUserId).put("type", type)
				.put("content", content).put("objectId", objectId).put("isRead", false).put("createTime", "2026-12-01 08:00:00"));
	}

	// ---------- 用户总览 ----------

	@Test
	public void overviewOfAnotherUserFollowsUnfollowsAndSendsALetter() throws Exception {
		user(1, "我");
		user(2, "小红");
		// User 2 earns 10 points under rule 2 and spends 4 under rule 20. The total therefore
		// shows 10, since spending is not counted, and the current balance shows 10 − 4 = 6.
		server.score(2, 2, 10);
		server.score(2, 20, -4);
		server.insert("walkRecords", new JSONObject().put("userId", 2).put("startTime", "2026-12-01").put("totalStep", 8000));
		// The run distance is shown in whole kilometres, so 5.5 appears as 5; with no riding
		// record, riding shows 0.
		server.insert("runRecords", new JSONObject().put("userId", 2).put("runType", 2).put("totalKm", 5.5).put("startTime", "2026-12-01 07:00:00"));
		login(1);
		UserOverViewActivity page = open(UserOverViewActivity.class, new Intent().putExtra("userId", 2));
		waitFor(() -> "小红".equals(text(page, R.id.tv_userName)));
		assertEquals("积步ID：100002", text(page, R.id.tv_accountId));
		assertEquals("10", text(page, R.id.tv_user_totalScore));
		assertEquals("6", text(page, R.id.tv_user_currentScore));
		assertEquals("8000步 5公里 0公里", text(page, R.id.tv_totalWalkStep) + " " + text(page, R.id.tv_totalRunKm) + " " + text(page, R.id.tv_totalRidingKm));
		// The follow and letter buttons are visible because user 2 is not the logged-in user 1;
		// the own-overview test expects them gone.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_btn).getVisibility());

		// Following toggles. The first click stores a follows row from user 1 to user 2, and the
		// second click deletes it, leaving the table empty.
		page.findViewById(R.id.btn_addFocus).performClick();
		waitForToast("关注成功");
		assertEquals("已关注", text(page, R.id.btn_addFocus));
		assertEquals(2, server.find("follows", "userId", 1).getInt("noticeUserId"));
		page.findViewById(R.id.btn_addFocus).performClick();
		waitForToast("取消关注成功");
		assertEquals(0, server.table("follows").size());

		page.findViewById(R.id.btn_sendLetter).performClick();
		SendPrivateLetterActivity letter = follow(page, SendPrivateLetterActivity.class);
		assertEquals("发私信给小红", text(letter, R.id.tv_sendLetter));
		((EditText) letter.findViewById(R.id.et_letter)).setText("一起跑步吧");
		letter.findViewById(R.id.btn_sendPrivateLetter).performClick();
		waitForToast("发送成功");
		// Only one private message exists at this point, so find by type returns the letter just
		// sent from user 1 to user 2.
		JSONObject sent = server.find("messages", "type", "private");
		assertEquals(2, sent.getInt("userId"));
		assertEquals(1, sent.getInt("fromUserId"));
		assertEquals("一起跑步吧", sent.getString("content"));

		// a server error closes the loading dialog
		server.action("user_overView", r -> {
			throw new IllegalStateException("database down");
		});
		open(UserOverViewActivity.class, new Intent().putExtra("userId", 2));
		waitForToast("获取个人信息失败，请稍后再试！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ownOverviewOpensScoresDynamicsAndProfile() throws Exception {
		user(3, "阿强");
		server.score(3, 1, 5);
		server.insert("dynamics", new JSONObject().put("userId", 3).put("dynamicTypeId", 1).put("content", "今天走了一万步")
				.put("createTime", "2026-12-01 08:00:00").put("iconList", new org.json.JSONArray()).put("zanCount", 2)
				.put("commentCount", 0).put("loveCount", 1));
		login(3);
		UserOverViewActivity page = open(UserOverViewActivity.class, new Intent().putExtra("userId", 3));
		// Waiting for the dynamic count of 1 also makes sure the overview load has finished before
		// the other fields are read.
		waitFor(() -> "1".equals(text(page, R.id.tv_user_dynamic)));
		assertEquals(View.GONE, page.findViewById(R.id.linearLayout_btn).getVisibility());
		assertEquals("勋章X1", text(page, R.id.tv_medalCount)); // 初来乍到: a daily login

		page.findViewById(R.id.rl_currentScore).performClick();
		// The scores screen is checked only through its intent: flag 1 and the current balance of
		// 5 are what it would receive.
		Intent scores = shadowOf(page).getNextStartedActivity();
		assertEquals("1", scores.getStringExtra("flag"));
		assertEquals(5, scores.getIntExtra("currentScore", 0));

		page.findViewById(R.id.rl_dynamic).performClick();
		MyDynamicActivity dynamics = follow(page, MyDynamicActivity.class);
		// This screen's list uses the platform list id rather than content_list.
		ListView list = (ListView) dynamics.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("今天走了一万步", text(row, R.id.tv_publicshare_cotent));
		assertEquals("阿强", text(row, R.id.tv_publicshare_userName));

		page.findViewById(R.id.btn_editData).performClick();
		// Only the target of the started intent is checked; the profile screen is tested on its
		// own below.
		assertEquals(PersonalDataActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileUpdateOnAnotherUsersPageReloadsThatUser() throws Exception {
		user(1, "我");
		user(2, "小红");
		login(1);
		UserOverViewActivity page = open(UserOverViewActivity.class, new Intent().putExtra("userId", 2));
		waitFor(() -> "小红".equals(text(page, R.id.tv_userName)));
		server.user(2).put("nickName", "小红红");
		// The profile-update broadcast makes the open page reload the user it shows, user 2 and
		// not the logged-in user 1, so the server's changed nickname appears.
		page.sendBroadcast(new Intent("update.me.broadcast.action"));
		waitFor(() -> "小红红".equals(text(page, R.id.tv_userName)));
	}

	// ---------- 编辑个人资料 ----------

	private PersonalDataActivity openProfile() throws Exception {
		// Gender M is shown as 男, and no birthday is set, which the save test relies on to hit the
		// incomplete-profile check.
		user(4, "小李").put("gender", "M").put("height", 170).put("weight", 60.0);
		login(4);
		// Built without an intent because the screen edits the logged-in user.
		PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		waitFor(() -> "小李".equals(text(profile, R.id.tv_nickName)));
		return profile;
	}

	private static void drag(View view, float dy) {
		// Sends down, move and up at x 10, 50 ms apart in event time, starting at y 300 and ending
		// dy pixels lower; a negative dy drags up. All three events go to the one view, so it sees
		// a whole gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	@Test
	public void editProfileChangesEveryFieldAndTheAvatar() throws Exception {
		PersonalDataActivity profile = openProfile();
		assertEquals("男", text(profile, R.id.tv_userGender));

		profile.findViewById(R.id.set_personalNickName).performClick();
		AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nick.findViewById(R.id.et_NickName)).setText("李跑跑");
		nick.findViewById(R.id.btn_sure).performClick();
		profile.findViewById(R.id.set_personalGender).performClick();
		// Item 1 is the second choice, 女, which is saved as F.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		profile.findViewById(R.id.set_personalHeight).performClick();
		drag(ShadowDialog.getLatestDialog().findViewById(R.id.pv_height), -200); // 5 rows up: 175
		profile.findViewById(R.id.set_personalWeight).performClick();
		drag(ShadowDialog.getLatestDialog().findViewById(R.id.pv_weight), 80); // 2 rows down: 58
		profile.findViewById(R.id.set_personalBirthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the field shows 1990-05-01.
		date.updateDate(1990, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog callbacks write their values into the text views before the combined
		// assertion reads them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李跑跑 女 175 58 1990-05-01", text(profile, R.id.tv_nickName) + " " + text(profile, R.id.tv_userGender) + " "
				+ text(profile, R.id.tv_userHeight) + " " + text(profile, R.id.tv_userWeight) + " " + text(profile, R.id.tv_userBirthday));

		// avatar: album, then crop, then upload
		profile.findViewById(R.id.iv_userHeadImg).performClick();
		// Item 0 starts the album path, answered below with a file-based picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A real 4×4 PNG in the cache directory gives the crop and upload a readable file, whose
		// name the server then stores as the icon.
		File picture = new File(profile.getCacheDir(), "face.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album answer carries the file URI, which makes the screen start a crop on it; the
		// crop is answered with the same URI and uploaded.
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitForToast("上传成功");
		// an answer without a URI crops the camera's file; a crop without a bitmap uploads nothing
		profile.findViewById(R.id.iv_userHeadImg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// An album answer with no data still counts as RESULT_OK; the next assertion shows the
		// screen then crops a file URI of its own.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("file", crop.getData().getScheme());
		// A crop answer holding only an outputX extra carries no bitmap, so nothing is uploaded
		// and the failure toast shows.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 500));
		waitForToast("上传失败");

		profile.findViewById(R.id.btn_changeEnd).performClick();
		waitForToast("修改成功");
		// Every edited field reaches the server in one save: nickname, F, 175, 58.0 and the
		// birthday with a midnight time added.
		JSONObject user = server.user(4);
		assertEquals("李跑跑", user.getString("nickName"));
		assertEquals("F", user.getString("gender"));
		assertEquals(175, user.getInt("height"));
		assertEquals(58.0, user.getDouble("weight"), 0);
		assertEquals("1990-05-01 00:00:00", user.getString("birthday"));
		// The icon still ends with face.png, so the failed second upload did not replace the
		// first.
		assertTrue(user.getString("icon").endsWith("face.png"));
		assertTrue(profile.isFinishing());
		// After a successful save the weight is also kept locally as the int 58 under
		// weight_value.
		assertEquals(58, profile.getSharedPreferences("user_file_name", Activity.MODE_PRIVATE).getInt("weight_value", 0));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is the profile-update action that the overview pages listen for, as
		// the reload test above shows.
		assertEquals("update.me.broadcast.action", broadcasts.get(broadcasts.size() - 1).getAction());

		// saved again unchanged, the birthday stays one date
		PersonalDataActivity again = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		// The reopened screen shows only the date part of the stored 1990-05-01 00:00:00. Saving
		// it unchanged must store the same string, not a date with a second time appended.
		waitFor(() -> "1990-05-01".equals(text(again, R.id.tv_userBirthday)));
		again.findViewById(R.id.btn_changeEnd).performClick();
		waitFor(again::isFinishing);
		assertEquals("1990-05-01 00:00:00", server.user(4).getString("birthday"));
	}

	@Test
	public void saveNeedsABirthdayAndReportsAServerError() throws Exception {
		PersonalDataActivity profile = openProfile();
		profile.findViewById(R.id.btn_changeEnd).performClick();
		// The toast is read without waiting, so the completeness check runs on the click itself,
		// before any request; the server record stays without a birthday.
		assertEquals("亲，资料还未填写完整，不能保存哦", ShadowToast.getTextOfLatestToast());
		assertFalse(server.user(4).has("birthday"));

		((TextView) profile.findViewById(R.id.tv_userBirthday)).setText("1990-05-01");
		server.action("user_edit", r -> {
			throw new IllegalStateException("database down");
		});
		profile.findViewById(R.id.btn_changeEnd).performClick();
		waitForToast("修改失败,服务器错误！");
		// On a server error the screen stays open, and weight_value stays at its default of 0
		// because it is written only on success.
		assertFalse(profile.isFinishing());
		assertEquals(0, profile.getSharedPreferences("user_file_name", Activity.MODE_PRIVATE).getInt("weight_value", 0));

		// a profile it cannot read closes the loading dialog
		server.action("user_query", r -> new JSONObject().put("id", 4));
		Robolectric.buildActivity(PersonalDataActivity.class).setup();
		waitForToast("获取个人信息失败，服务器错误！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------- 积分明细 ----------

	@Test
	public void scoreDetailListsPointsPerRuleAndOpensARulesHistory() throws Exception {
		login(5);
		server.score(5, 2, 10);
		server.score(5, 1, 5);
		server.score(5, 2, 10);
		server.score(5, 20, -30); // a purchase spends points but earns none
		ScoreDetailActivity scores = open(ScoreDetailActivity.class,
				new Intent().putExtra("flag", "0").putExtra("totalScore", 25).putExtra("currentScore", 25));
		ListView rules = (ListView) scores.findViewById(R.id.lv_user_score_detail);
		// The four entries group into two rows. Rule 2 appears twice, 10 + 10 = 20, and rule 1
		// once for 5. The rule 20 spend adds no row.
		waitFor(() -> rules.getAdapter().getCount() == 2);
		// With flag 0 the header shows the total passed in the extras, 25.
		assertEquals("总积分 25", text(scores, R.id.tv_scoreName) + " " + text(scores, R.id.tv_score));
		View first = rules.getAdapter().getView(0, null, rules);
		assertEquals("每日签到 20", text(first, R.id.tv_ruleName) + " " + text(first, R.id.tv_score));

		// Clicking the rule 2 row opens that rule's history, with its two entries of +10 each.
		first.performClick();
		ScoreDetailInfoActivity history = follow(scores, ScoreDetailInfoActivity.class);
		waitFor(() -> list(history).getAdapter().getCount() == 2);
		assertEquals("+10", text(list(history).getAdapter().getView(0, null, list(history)), R.id.tv_scoreState));
	}

	@Test
	public void scoreHistoryLoadsTheNextPageOnReachingTheEnd() throws Exception {
		login(5);
		// Twelve entries for one rule exceed the first page, which holds 10, so the second page
		// must add the last 2.
		for (int i = 0; i < 12; i++) {
			server.score(5, 2, 10);
		}
		ScoreDetailInfoActivity history = open(ScoreDetailInfoActivity.class, new Intent().putExtra("shareRuleId", 2));
		waitFor(() -> list(history).getAdapter().getCount() == 10);
		// Lets the list finish laying out before the scroll, so the scroll view has content to
		// reach the end of.
		shadowOf(Looper.getMainLooper()).idle();
		XScrollView scroll = (XScrollView) history.findViewById(R.id.sv_scoreDetails);
		// Scrolling far past the end triggers the next-page load; the three-second idle runs the
		// work that scroll posts.
		scroll.scrollTo(0, 100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> list(history).getAdapter().getCount() == 12);
	}

	// ---------- 消息 ----------

	@Test
	public void messageCentreOpensALetterReplyAndClearsItsUnreadMark() throws Exception {
		user(6, "我");
		user(7, "小张");
		message(6, 0, "system", "欢迎使用积步", 0);
		message(6, 7, "private", "周末一起骑行？", 0);
		login(6);
		MyPrivateLetterActivity centre = Robolectric.buildActivity(MyPrivateLetterActivity.class).setup().get();
		ListView inbox = (ListView) centre.findViewById(R.id.lv_Inbox);
		// Two seeded messages give three inbox rows; the letter from user 7 is row 2 and shows 1
		// unread.
		waitFor(() -> inbox.getAdapter().getCount() == 3);
		View letterRow = inbox.getAdapter().getView(2, null, inbox);
		assertEquals("小张 周末一起骑行？ 1", text(letterRow, R.id.tv_messageName) + " " + text(letterRow, R.id.tv_messageContent)
				+ " " + text(letterRow, R.id.tv_msgCount));

		click(inbox, 2);
		PrivateMessageListActivity letters = follow(centre, PrivateMessageListActivity.class);
		assertEquals("小张", text(letters, R.id.tv_fromMessage));
		waitFor(() -> list(letters).getAdapter().getCount() == 1);
		// A refresh reloads the list and must still give one row, not a duplicate.
		pullToRefresh(letters, R.id.sv_messageList);
		waitFor(() -> list(letters).getAdapter().getCount() == 1);
		click(list(letters), 0);
		PrivateMessageInfoActivity letter = follow(letters, PrivateMessageInfoActivity.class);
		waitFor(() -> "周末一起骑行？".equals(text(letter, R.id.tv_messageContent)));
		letter.findViewById(R.id.tv_send).performClick();
		// Tapping send reveals the reply box, which is hidden until then.
		assertEquals(View.VISIBLE, letter.findViewById(R.id.scrollView1).getVisibility());
		((EditText) letter.findViewById(R.id.et_message)).setText("好的");
		letter.findViewById(R.id.btn_send).performClick();
		waitForToast("发送成功");
		// The reply is stored for user 7, the letter's sender.
		assertEquals("好的", server.find("messages", "userId", 7).getString("content"));
		// The input is cleared only after a successful send; the failure below keeps the text.
		assertEquals("", text(letter, R.id.et_message));
		server.action("privateMessage_send", r -> {
			throw new IllegalStateException("database down");
		});
		((EditText) letter.findViewById(R.id.et_message)).setText("几点？");
		letter.findViewById(R.id.btn_send).performClick();
		waitForToast("发送失败，服务器错误！");
		assertEquals("几点？", text(letter, R.id.et_message)); // kept to send again

		// Going back from the letter list refreshes the inbox. The letter's unread count drops to
		// 0, while row 0 keeps its count of 1.
		letters.findViewById(R.id.iv_messageList_back).performClick();
		waitFor(() -> "0".equals(text(inbox.getAdapter().getView(2, null, inbox), R.id.tv_msgCount)));
		assertEquals("1", text(inbox.getAdapter().getView(0, null, inbox), R.id.tv_msgCount));
	}

	@Test
	public void systemAndDynamicMessagesShowAndAreMarkedRead() throws Exception {
		user(8, "我");
		user(9, "小王");
		login(8);
		message(8, 0, "system", "积分规则更新了", 0);
		server.insert("dynamics", new JSONObject().put("id", 40).put("userId", 8).put("content", "跑了五公里")
				.put("createTime", "2026-12-01 08:00:00"));
		server.insert("dynamicComments", new JSONObject().put("id", 500).put("dynamicId", 40).put("userId", 9).put("toUserId", 0)
				.put("content", "加油！").put("createTime", "2026-12-01 09:00:00"));
		// objectId 500 ties this message to comment 500, made by user 9 on dynamic 40 of user 8.
		message(8, 9, "dynamic", "加油！", 500);

		SystemMessageActivity system = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		waitFor(() -> list(system).getAdapter().getCount() == 1);
		assertEquals("积分规则更新了", text(list(system).getAdapter().getView(0, null, list(system)), R.id.tv_systemContent));
		// Opening the system list marks its message read on the server.
		assertTrue(server.find("messages", "type", "system").getBoolean("isRead"));

		DynamicMessageActivity dynamic = Robolectric.buildActivity(DynamicMessageActivity.class).setup().get();
		waitFor(() -> list(dynamic).getAdapter().getCount() == 1);
		View row = list(dynamic).getAdapter().getView(0, null, list(dynamic));
		assertEquals("小王 加油！", text(row, R.id.tv_messageName) + " " + text(row, R.id.tv_messageContent));
		// A refresh must keep the single dynamic message row without duplicating it.
		pullToRefresh(dynamic, R.id.sv_dynamicMessage);
		waitFor(() -> list(dynamic).getAdapter().getCount() == 1);
		click(list(dynamic), 0);
		DynamicMessageInfoActivity info = follow(dynamic, DynamicMessageInfoActivity.class);
		waitFor(() -> "加油！".equals(text(info, R.id.tv_messageContent)));
		assertEquals("小王", text(info, R.id.tv_fromUserName));
		waitFor(() -> "跑了五公里".equals(text(info, R.id.tv_share_cotent))); // the commented dynamic
		((EditText) info.findViewById(R.id.et_message)).setText("谢谢");
		info.findViewById(R.id.btn_send).performClick();
		waitForToast("发送成功");
		// The reply is stored for user 9, the commenter, and the dynamic message is marked read.
		assertEquals("谢谢", server.find("messages", "userId", 9).getString("content"));
		assertTrue(server.find("messages", "type", "dynamic").getBoolean("isRead"));
	}
}
