/*
 * Exercises the habits feature end to end in Robolectric. The tab runs as a HabitFragment inside a
 * bare FragmentActivity, and goals and check-ins are seeded straight into the stub server. Tests
 * follow the intents from the list to the category, goal-detail and add screens. openHabits sets
 * the host and list fields, and row and checkInOnThePickedDay read them, so those helpers work
 * only after openHabits. Assertions compare the text and drawable resources shown with the
 * userGoals and goalSigns rows the server then holds.
 */
package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.activity.AddAndSetGoalActivity;
import com.example.jibu.activity.HabitCategoryActivity;
import com.example.jibu.activity.HasBeenAddedGoalActivity;
import com.example.jibu.activity.NotAddedActivity;
import com.example.jibu.fragment.HabitFragment;
import com.example.jibu.stub.StubServer;
import com.example.jibu.view.XScrollView;

/** Habits: the habits tab, adding a goal, check-ins on the list and on a goal's detail. */
public class HabitTest extends ServerTestCase {
	/**
	 * Built once when the class loads, in yyyy-MM-dd form; tests compare signDate and queryDate
	 * with it and read the day of month from its characters 8 and 9.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private FragmentActivity host;
	private ExpandableListView list;

	private void openHabits(int userId) throws Exception {
		login(userId);
		// A plain FragmentActivity is the host, so the fragment runs without the app's own main
		// screen.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HabitFragment()).commit();
		// Runs the pending add at once, so the fragment's views exist for the findViewById below.
		host.getSupportFragmentManager().executePendingTransactions();
		list = (ExpandableListView) host.findViewById(R.id.expandablv_action);
		// Waits until the list has at least one laid-out child.
		waitFor(() -> list.getChildCount() > 0);
	}

	private void addGoal(int userId, int goalId, int planCount) throws Exception {
		// planCount is the number of check-ins the goal asks for, shown on the list as that many
		// dots.
		server.insert("userGoals", new JSONObject().put("userId", userId).put("goalId", goalId).put("planCount", planCount)
				.put("createTime", StubServer.now()));
	}

	/** The visible row of a goal on the habits list, or null. */
	private View row(String goalName) {
		// Only children currently attached are searched, so a goal whose row is not laid out reads
		// as null, the same as a deleted one.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (goalName.equals(text(list.getChildAt(i), R.id.tv_goal_name))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int image(View parent, int id) {
		// Returns the resource id the drawable was created from, so tests compare it with
		// R.drawable ids.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the list of the picked day, taps the goal's check-in icon and reads the dialog that answers. */
	private String checkInOnThePickedDay(ExpandableListAdapter before) throws Exception {
		// before is the adapter captured before the day was picked; waiting for a different
		// instance keeps the tap from landing on the old day's rows.
		waitFor(() -> list.getExpandableListAdapter() != before && row("早睡早起") != null);
		row("早睡早起").findViewById(R.id.iv_is_register).performClick();
		// The answer is read from the latest dialog's tv_message, not from a toast.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message);
	}

	/** Scrolls the detail's check-ins to their end, which loads their next page. */
	private static void loadMore(HasBeenAddedGoalActivity detail) {
		XScrollView scroll = (XScrollView) detail.findViewById(R.id.xsv_register);
		// Pending layout runs first, so the view has a scroll range.
		shadowOf(Looper.getMainLooper()).idle();
		// View.scrollTo acts only when the position changes, so resetting to the top first makes
		// the second jump count even when the view already sits at its end from an earlier call.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		// Advances the looper clock by 3 seconds, so delayed work started by the scroll runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static boolean toast(String text) {
		// Compares only the most recent toast.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addAGoalFromTheHabitsTab() throws Exception {
		// User 6 already holds goal 102, so its detail shows 1 participant who joined today.
		addGoal(6, 102, 2);
		openHabits(5);
		assertEquals("运动健身", text(list.getChildAt(0), R.id.tv_healthLifeMode));
		list.getChildAt(0).findViewById(R.id.ib_add_goal).performClick();
		HabitCategoryActivity category = Robolectric.buildActivity(HabitCategoryActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("运动健身", text(category, R.id.tv_Title));
		final ListView goals = (ListView) category.findViewById(R.id.lv_sport);
		waitFor(() -> goals.getAdapter() != null);
		View stepGoal = goals.getAdapter().getView(0, null, goals);
		assertEquals("每天走一万步", text(stepGoal, R.id.tv_sport_name));
		assertEquals("10000步", text(stepGoal, R.id.tv_sport_steps));
		assertEquals("0人参加", text(stepGoal, R.id.tv_sport_members));
		// Position 1 of the category list is 晨跑, goal 102.
		goals.performItemClick(null, 1, 1);

		final NotAddedActivity detail = Robolectric.buildActivity(NotAddedActivity.class,
				shadowOf(category).getNextStartedActivity()).setup().get();
		waitFor(() -> "晨跑".equals(text(detail, R.id.tv_goal_name)));
		assertEquals("普通目标", text(detail, R.id.tv_TypeName));
		// ll_goal stays hidden for this goal.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_goal).getVisibility());
		assertEquals("1人参加", text(detail, R.id.tv_memberCount));
		assertEquals("1", text(detail, R.id.tv_todayAddMembers));
		// One member today shows only the first avatar.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_today_add1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_today_add2).getVisibility());
		detail.findViewById(R.id.btn_add_step).performClick();

		final AddAndSetGoalActivity add = Robolectric.buildActivity(AddAndSetGoalActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("晨跑", text(add, R.id.tv_commonaction_name));
		add.findViewById(R.id.radio3).performClick();
		// radio3 sets the plan to 3 check-ins.
		assertEquals("3", text(add, R.id.tv_count));
		add.findViewById(R.id.btn_addaction_complete).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The add is stored as user 5's goal 102 with planCount 3.
		JSONObject stored = server.where("userGoals", "userId", 5).get(0);
		assertEquals(102, stored.getInt("goalId"));
		assertEquals(3, stored.getInt("planCount"));
		// the tab hears the broadcast and shows the new goal with three dots still to fill
		waitFor(() -> row("晨跑") != null);
		// The dot grid's item count equals planCount.
		assertEquals(3, ((GridView) row("晨跑").findViewById(R.id.gv_times)).getAdapter().getCount());
	}

	@Test
	public void checkInAndCancelOnTheList() throws Exception {
		// Goal 201 is 早睡早起 with 3 planned check-ins, and goal 202 is 每天八杯水 with 2.
		addGoal(5, 201, 3);
		addGoal(5, 202, 2);
		openHabits(5);
		View icon = row("早睡早起").findViewById(R.id.iv_is_register);
		icon.performClick();
		// the tapped icon waits for the answer; the other row's stays usable
		assertFalse(icon.isClickable());
		assertTrue(row("每天八杯水").findViewById(R.id.iv_is_register).isClickable());
		waitFor(() -> toast("打卡成功"));
		JSONObject sign = server.table("goalSigns").get(0);
		assertEquals(5, sign.getInt("userId"));
		assertEquals(201, sign.getInt("goalId"));
		assertEquals(TODAY, sign.getString("signDate"));
		// The icon turns to daka_yes after the sign is stored.
		waitFor(() -> image(row("早睡早起"), R.id.iv_is_register) == R.drawable.daka_yes);
		GridView dots = (GridView) row("早睡早起").findViewById(R.id.gv_times);
		// One check-in out of 3 fills the first dot and leaves the second hollow.
		assertEquals(R.drawable.health_shixin, dots.getAdapter().getItem(0));
		assertEquals(R.drawable.health_kongxin, dots.getAdapter().getItem(1));

		row("早睡早起").findViewById(R.id.iv_is_register).performClick();
		waitFor(() -> toast("取消成功！"));
		// The second tap cancels and deletes the only goalSigns row.
		assertTrue(server.table("goalSigns").isEmpty());
		waitFor(() -> image(row("早睡早起"), R.id.iv_is_register) == R.drawable.daka_no);
	}

	@Test
	public void deleteAGoal() throws Exception {
		addGoal(5, 301, 1);
		openHabits(5);
		// The edit button shows a delete icon on the goal rows.
		host.findViewById(R.id.bt_edit).performClick();
		waitFor(() -> row("每天读书半小时").findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		row("每天读书半小时").findViewById(R.id.iv_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除吗?", shadowOf(dialog).getMessage().toString());
		// The positive button confirms the delete.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast("删除成功"));
		assertTrue(server.table("userGoals").isEmpty());
		// row returns null once the goal's row is gone.
		waitFor(() -> row("每天读书半小时") == null);
	}

	@Test
	public void goalDetailFromTheListShowsTheDayAndChecksIn() throws Exception {
		// Users 6 and 5 both hold goal 201, and only user 6 has checked in today, at 07:30.
		addGoal(6, 201, 2);
		addGoal(5, 201, 3);
		server.insert("goalSigns", new JSONObject().put("userId", 6).put("goalId", 201).put("signDate", TODAY)
				.put("signTime", TODAY + " 07:30:00"));
		openHabits(5);
		View row = row("早睡早起");
		// The row is clicked at its flat list position; the intent carries flag 1 and today as
		// queryDate.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("flag", -1));
		assertEquals(TODAY, intent.getStringExtra("queryDate"));

		final HasBeenAddedGoalActivity detail = Robolectric.buildActivity(HasBeenAddedGoalActivity.class, intent).setup().get();
		waitFor(() -> "早睡早起".equals(text(detail, R.id.tv_activity)));
		// 2 users hold the goal, and user 5 has not yet checked in today.
		assertEquals("2", text(detail, R.id.tv_people_count));
		assertEquals("快来打卡", text(detail, R.id.tv_is_register));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_common).getVisibility());
		// 3 day dots, matching planCount 3.
		assertEquals(3, ((GridView) detail.findViewById(R.id.gv_times_day)).getAdapter().getCount());
		final ListView signs = (ListView) detail.findViewById(R.id.content_list);
		waitFor(() -> signs.getAdapter().getCount() == 1);
		View first = signs.getAdapter().getView(0, null, signs);
		assertEquals("用户6", text(first, R.id.tv_nickname));
		// The sign time shows hours and minutes only: 07:30 from 07:30:00.
		assertEquals("07:30", text(first, R.id.tv_register_time));

		detail.findViewById(R.id.iv_big_is_register).performClick();
		waitFor(() -> toast("打卡成功"));
		// After the check-in, the list holds 2 signs and the big icon turns to daka_yes.
		waitFor(() -> signs.getAdapter().getCount() == 2 && image(detail.getWindow().getDecorView(), R.id.iv_big_is_register) == R.drawable.daka_yes);
		assertEquals("1", text(detail, R.id.tv_totalCount));
		assertEquals(R.drawable.health_hui_flower, ((GridView) detail.findViewById(R.id.gv_times_month)).getAdapter().getItem(0));

		detail.findViewById(R.id.iv_big_is_register).performClick();
		waitFor(() -> toast("取消成功！"));
		// Cancelling removes only user 5's sign; user 6's stays.
		assertEquals(1, server.table("goalSigns").size());
		assertEquals(6, server.table("goalSigns").get(0).getInt("userId"));
	}

	@Test
	public void aStepGoalIsCheckedInOnlyOnceTheStepsAreWalked() throws Exception {
		login(5);
		addGoal(5, 101, 7);
		Intent intent = new Intent().putExtra("flag", 1).putExtra("goalId", 101).putExtra("queryDate", TODAY);
		final HasBeenAddedGoalActivity detail = Robolectric.buildActivity(HasBeenAddedGoalActivity.class, intent).setup().get();
		// Goal 101 targets 10000 steps and is shown in the footstep panel with 0 walked.
		waitFor(() -> "10000".equals(text(detail, R.id.tv_goal_Count)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_footstep).getVisibility());
		assertEquals("0", text(detail, R.id.tv_actual_Count));
		detail.findViewById(R.id.iv_big_is_register).performClick();
		// With 0 of 10000 steps walked, the check-in is refused and nothing is stored.
		waitFor(() -> toast("没有达到目标步数，不能打卡！"));
		assertTrue(server.table("goalSigns").isEmpty());

		// A walk of 10200 steps today meets the 10000 target, so the next tap succeeds and the
		// count shows 10200.
		server.insert("walkRecords", new JSONObject().put("userId", 5).put("startTime", TODAY + " 08:00:00").put("totalStep", 10200));
		detail.findViewById(R.id.iv_big_is_register).performClick();
		waitFor(() -> toast("打卡成功"));
		waitFor(() -> "10200".equals(text(detail, R.id.tv_actual_Count)));
		assertEquals(1, server.table("goalSigns").size());
	}

	@Test
	public void aGoalIsAddedOnlyOnce() throws Exception {
		login(5);
		addGoal(5, 102, 3);
		// Opened directly with goal 102, which user 5 already holds with planCount 3.
		Intent intent = new Intent().putExtra("goalId", 102).putExtra("goalName", "晨跑");
		AddAndSetGoalActivity add = Robolectric.buildActivity(AddAndSetGoalActivity.class, intent).setup().get();
		add.findViewById(R.id.btn_addaction_complete).performClick();
		waitFor(() -> toast("该用户已经加入该规则,不得重复加入！"));
		// The refused add keeps the activity open and stores no second row.
		assertFalse(add.isFinishing());
		assertEquals(1, server.table("userGoals").size());
	}

	@Test
	public void anotherDayOfThisWeekCannotBeCheckedIn() throws Exception {
		addGoal(5, 201, 3);
		openHabits(5);
		// the week row: pick a day of this month other than today
		ViewGroup week = (ViewGroup) ((ViewGroup) host.findViewById(R.id.flipper1)).getChildAt(0);
		// The day of month taken from TODAY, for example 15.
		int today = Integer.parseInt(TODAY.substring(8));
		TextView other = null;
		for (int i = 0; i < 7 && other == null; i++) {
			TextView day = (TextView) week.getChildAt(i);
			int number = Integer.parseInt(day.getText().toString().split("\n")[1]);
			// A difference below 7 skips days of another month in the same week: with today the
			// 2nd, a day numbered 30 differs by 28 and is passed over, while 5 differs by 3 and is
			// taken.
			if (number != today && Math.abs(number - today) < 7) {
				other = day;
			}
		}
		// If no other day of the week row qualifies, the test is skipped rather than failed.
		Assume.assumeTrue(other != null);
		// A smaller number is a past day, for example 12 before 15, and expects the missed-day
		// message; a larger one expects the not-yet message.
		boolean past = Integer.parseInt(other.getText().toString().split("\n")[1]) < today;
		ExpandableListAdapter before = list.getExpandableListAdapter();
		other.performClick();
		String message = checkInOnThePickedDay(before);
		assertEquals(past ? "这一天已经错过 准备好迎接新的一天吧~~" : "这一天还没到来 将您的热情留给明天吧~~", message);
		assertTrue(server.table("goalSigns").isEmpty());
	}

	@Test
	public void aDayOfAnotherMonthOrYearCannotBeCheckedIn() throws Exception {
		addGoal(5, 201, 3);
		openHabits(5);
		HabitFragment habits = (HabitFragment) host.getSupportFragmentManager().getFragments().get(0);
		String[] days = { LocalDate.now().minusMonths(1).toString(), LocalDate.now().plusYears(1).toString() };
		String[] messages = { "这一天已经错过 准备好迎接新的一天吧~~", "这一天还没到来 将您的热情留给明天吧~~" };
		for (int i = 0; i < 2; i++) { // picked as on a week that spans two months or two years
			ExpandableListAdapter before = list.getExpandableListAdapter();
			// Writes the fragment's private signTime field, and the broadcast then makes it reload
			// for that day.
			ReflectionHelpers.setField(habits, "signTime", days[i]);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("goal.data.change.broadcast.action"));
			// Index 0, one month back, expects the missed-day message; index 1, one year ahead,
			// expects the not-yet one.
			assertEquals(messages[i], checkInOnThePickedDay(before));
		}
		assertTrue(server.table("goalSigns").isEmpty());
	}

	@Test
	public void aFailedAddCanBeSentAgain() throws Exception {
		login(5);
		Intent intent = new Intent().putExtra("goalId", 102).putExtra("goalName", "晨跑");
		AddAndSetGoalActivity add = Robolectric.buildActivity(AddAndSetGoalActivity.class, intent).setup().get();
		View complete = add.findViewById(R.id.btn_addaction_complete);
		System.setProperty("jibu.server", server.url() + "/offline"); // every action answers 404
		complete.performClick();
		// The button is disabled while the request is in flight and clickable again after it
		// fails.
		assertFalse(complete.isClickable());
		waitFor(() -> complete.isClickable());
		// With the address restored, the second click succeeds, finishing the activity with one
		// stored row.
		System.setProperty("jibu.server", server.url());
		complete.performClick();
		waitFor(() -> add.isFinishing());
		assertEquals(1, server.table("userGoals").size());
	}

	@Test
	public void theDaysCheckInsPageOnAfterARefresh() throws Exception {
		login(5);
		addGoal(5, 201, 3);
		// Users 10 to 34 give 25 signs for today, which page in as 10 and then 20.
		for (int user = 10; user < 35; user++) {
			server.insert("goalSigns", new JSONObject().put("userId", user).put("goalId", 201).put("signDate", TODAY)
					.put("signTime", TODAY + " 07:30:00"));
		}
		Intent intent = new Intent().putExtra("flag", 1).putExtra("goalId", 201).putExtra("queryDate", TODAY);
		HasBeenAddedGoalActivity detail = Robolectric.buildActivity(HasBeenAddedGoalActivity.class, intent).setup().get();
		ListView signs = (ListView) detail.findViewById(R.id.content_list);
		waitFor(() -> signs.getAdapter().getCount() == 10);
		loadMore(detail);
		waitFor(() -> signs.getAdapter().getCount() == 20);
		synchronized (server) { // a pull refreshes; its reply waits until the list has moved
			// onRefresh is called directly in place of a drag.
			detail.onRefresh();
			// Advances the clock by 2 seconds for the refresh's delayed work while the monitor is
			// held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			layOut(signs);
		}
		// The refresh starts over at the first page of 10, and loading more brings 20 again.
		waitFor(() -> signs.getAdapter().getCount() == 10);
		loadMore(detail);
		waitFor(() -> signs.getAdapter().getCount() == 20);
	}
}
