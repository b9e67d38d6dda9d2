/*
 * Tests the sport side of the app against the stub server: the home tab hosted in a bare
 * FragmentActivity, the step service fed with fake accelerometer events, run tracking fed with
 * simulated GPS positions, and the leaderboard and record screens. Static counters of the step
 * detector and service are reset before each test. Screens kept in opened are closed after it, so
 * their closing saves reach this test's server before ServerTestCase stops it. Records are seeded
 * straight into the server's tables with walkRecord and runRecord, and read back with storedWalk,
 * server.where and server.table.
 */
package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.jibu.activity.JibuRankActivity;
import com.example.jibu.activity.MainActivity;
import com.example.jibu.activity.MyRecordActivity;
import com.example.jibu.activity.RunActivity;
import com.example.jibu.activity.SensitivityActivity;
import com.example.jibu.activity.UserOverViewActivity;
import com.example.jibu.biz.StepDetector;
import com.example.jibu.fragment.JibuFragment;
import com.example.jibu.fragment.RidingRankFragment;
import com.example.jibu.service.StepService;
import com.example.jibu.service.TimeService;
import com.example.jibu.stub.StubServer;

/** Steps and sport: home tab, step counting, run tracking, leaderboards, records. */
public class SportTest extends ServerTestCase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager holds the fake accelerometer and delivers walk's events to every
	 * registered listener.
	 */
	private final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
	/**
	 * These are the prefs where the step counter keeps today's and earlier totals; tests seed and
	 * read them.
	 */
	private final SharedPreferences run = app.getSharedPreferences("run_file_name", Application.MODE_PRIVATE);
	/**
	 * This is the timestamp in nanoseconds of the last fake sensor event. It only grows within a
	 * test, so events stay in order across several walk calls.
	 */
	private long sensorTime;
	/**
	 * These are the controllers closed in closeScreens.
	 */
	private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<ActivityController<?>>();

	@Before
	public void freshCounter() {
		// These fields are static, so values from an earlier test in the same JVM would carry
		// over. Each test starts at step 0, sensitivity 5, and the service marked as not running.
		StepDetector.CURRENT_STEP = 0;
		StepDetector.SENSITIVITY = 5;
		StepService.flag = false;
		// An accelerometer is added so that getDefaultSensor finds one for the screens and for
		// walk.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void closeScreens() throws Exception {
		for (ActivityController<?> controller : opened) {
			// Only screens a test has not already destroyed are taken down.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		StepService.flag = false;
		// let the saves the screens send on closing reach this test's server
		for (int i = 0; i < 10; i++) {
			// Ten rounds of 30 ms, with the looper run between them, give those requests time to
			// land. This runs before the superclass's @After, which stops the server.
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The home tab, as MainActivity shows it. */
	private ActivityController<FragmentActivity> home() {
		// A bare FragmentActivity hosts JibuFragment in its content view.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		opened.add(host);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new JibuFragment()).commit();
		// Running the commit at once means the fragment's views exist when this returns.
		host.get().getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** The system starts the step service the page asked for. */
	private void startStepService() {
		// The page only asks for the service; the test plays the system and takes the request off
		// the queue.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(StepService.class.getName(), intent.getComponent().getClassName());
		// onStartCommand is called with flags 0 and start id 1.
		Robolectric.buildService(StepService.class, intent).create().startCommand(0, 1);
	}

	/** Steps: the acceleration swings between 9.8 - swing/2 and 9.8 + swing/2, one swing every gapMs. */
	private void walk(int steps, float swing, int gapMs) {
		// Each step takes two samples, low then high, plus a closing low, so 40 steps make 81
		// events.
		for (int i = 0; i < steps * 2 + 1; i++) {
			// With a swing of 6 the values are 6.8 and 12.8 m/s².
			float value = 9.8f + (i % 2 == 0 ? -swing / 2 : swing / 2);
			// Each sample is half the gap later, in nanoseconds. A gap of 500 ms gives 250 ms
			// between samples and 500 ms per swing.
			sensorTime += gapMs * 500000L;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { 0, 0, value }).setTimestamp(sensorTime).build());
		}
	}

	private static int rows(ListView list) {
		// Only data rows are counted. A list with header or footer views wraps its adapter in
		// HeaderViewListAdapter, whose own count includes them. A list with no adapter yet counts
		// as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
	}

	/** Waits while letting the main looper's clock run (the screens post delayed work). */
	private void waitAdvancing(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each poll moves the main looper's clock 200 ms so posted delayed work runs, then
			// checks the condition.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.call();
		});
	}

	private static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		// Gives the local date offset days from today in yyyy-MM-dd, the form startTime is stored
		// and compared in; day(-1) is yesterday.
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	private void walkRecord(int userId, String date, int steps) throws Exception {
		// Distance and calories follow from steps: 3000 steps give 1.5 km and 75 calories, the
		// latter by integer division by 40.
		server.insert("walkRecords", new JSONObject().put("userId", userId).put("startTime", date).put("totalStep", steps)
				.put("totalKm", steps * 0.0005).put("totalKaluri", steps / 40).put("totalTime", 0));
	}

	private void runRecord(int userId, int runType, double km) throws Exception {
		// Every run starts today at 07:00:00 and lasts 1800 s with 150.5 calories, so two runs add
		// up to 01:00:00 and 301.00.
		server.insert("runRecords", new JSONObject().put("userId", userId).put("runType", runType)
				.put("startTime", day(0) + " 07:00:00").put("totalKm", km).put("totalTime", 1800).put("totalKaluri", 150.5));
	}

	private JSONObject storedWalk(int userId, String date) {
		// Returns the first of the user's walk records whose startTime is exactly the date, or
		// null when there is none.
		for (JSONObject walk : server.where("walkRecords", "userId", userId)) {
			// optString keeps a record without a startTime from throwing.
			if (walk.optString("startTime").equals(date)) {
				return walk;
			}
		}
		return null;
	}

	@Test
	public void homeShowsTheWeatherAndSignsInOncePerDay() throws Exception {
		login(7);
		FragmentActivity home = home().get();
		// The weather figures come from the stub server, which jibu.weather points at.
		waitFor(() -> "多云转晴".equals(text(home, R.id.tv_weather)));
		assertEquals("8 ~ -2℃", text(home, R.id.tv_temp));
		assertEquals("空气指数：良", text(home, R.id.tv_airIndex));
		assertTrue(home.findViewById(R.id.iv_background).getBackground() != null);

		home.findViewById(R.id.btn_signed).performClick();
		// Signing in is worth 10 points, seen both in the toast and in the server total.
		waitFor(() -> "签到获得10分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已签到", text(home, R.id.btn_signed));
		// The button is also made unclickable. The second click below uses performClick, which
		// still runs the handler.
		assertFalse(home.findViewById(R.id.btn_signed).isClickable());
		assertEquals(10, server.totalScore(7));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "update.me.broadcast.action".equals(i.getAction())));

		home.findViewById(R.id.btn_signed).performClick();
		waitFor(() -> "用户已经签到，请勿重复签到！".equals(ShadowToast.getTextOfLatestToast()));
		// The server refuses the repeat, and the total stays at 10.
		assertEquals(10, server.totalScore(7));
		FragmentActivity again = home().get();
		// A freshly built home tab shows the signed state again.
		waitFor(() -> "已签到".equals(text(again, R.id.btn_signed)));
	}

	@Test
	public void signingInNeedsAnAccount() throws Exception {
		FragmentActivity home = home().get();
		// Without a login the tab refuses at once with a toast, and no sign is stored.
		home.findViewById(R.id.btn_signed).performClick();
		assertEquals("亲，你还没有登录账号呢", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("signs").size());
	}

	@Test
	public void theSpinnerShowsRunAndRideTotals() throws Exception {
		login(7);
		runRecord(7, 2, 3.5);
		runRecord(7, 2, 2);
		runRecord(7, 3, 12.25);
		FragmentActivity home = home().get();
		((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
		// The runs (type 2) total 3.5 + 2 = 5.50 km, and the ride is left out. The page's views
		// appear only after delayed work runs, so the wait first checks the view exists.
		waitAdvancing(() -> home.findViewById(R.id.tv_totalKmRun) != null && "5.50".equals(text(home, R.id.tv_totalKmRun)));
		assertEquals("01:00:00", text(home, R.id.tv_timeRun));
		// The calories are 2 × 150.5.
		assertEquals("301.00", text(home, R.id.tv_caloriesRun));
		((Spinner) home.findViewById(R.id.spinner)).setSelection(2);
		waitAdvancing(() -> home.findViewById(R.id.tv_totalKmRide) != null && "12.25".equals(text(home, R.id.tv_totalKmRide)));
		// The ride is a single record of 1800 s.
		assertEquals("00:30:00", text(home, R.id.tv_timerRide));
	}

	@Test
	public void stepsFromTheAccelerometerAreShownSavedAndUploaded() throws Exception {
		login(7);
		ActivityController<FragmentActivity> host = home();
		// The tab writes total_step to the prefs on opening, and the service is started only after
		// that.
		waitFor(() -> run.contains("total_step"));
		startStepService();
		// The service marks itself running through the static flag.
		assertTrue(StepService.flag);
		// This is 40 steps with a 6 m/s² swing, one every 500 ms.
		walk(40, 6, 500);
		waitFor(() -> "0.02".equals(text(host.get(), R.id.tv_distance)));
		assertEquals("1", text(host.get(), R.id.tv_calories));
		assertEquals(40, run.getInt("total_step", 0));
		// Closing the tab uploads today's walk.
		host.pause().stop().destroy();
		waitFor(() -> storedWalk(7, day(0)) != null && storedWalk(7, day(0)).getInt("totalStep") == 40);
	}

	@Test
	public void theDayChangeUploadsYesterdayAndStartsAtZero() throws Exception {
		login(7);
		// The prefs say the counted day was yesterday, with 1234 steps.
		run.edit().putInt("total_step", 1234).putInt("calories", 32).putFloat("distance", 0.617f).putString("DatePre", day(-1)).commit();
		StepDetector.CURRENT_STEP = 1234;
		FragmentActivity home = home().get();
		startStepService();
		// Starting the service on a new day uploads yesterday's 1234 steps and a fresh record of 0
		// for today.
		waitFor(() -> storedWalk(7, day(-1)) != null && storedWalk(7, day(0)) != null);
		assertEquals(1234, storedWalk(7, day(-1)).getInt("totalStep"));
		assertEquals(0, storedWalk(7, day(0)).getInt("totalStep"));
		// Yesterday's total moves to total_stepPre.
		assertEquals(1234, run.getInt("total_stepPre", 0));
		waitFor(() -> "0.00".equals(text(home, R.id.tv_distance)));
		assertEquals(0, StepDetector.CURRENT_STEP);
	}

	@Test
	public void timeServiceSavesTheDaysWalkAtMidnight() throws Exception {
		login(7);
		run.edit().putInt("total_step", 3000).putInt("calories", 78).putFloat("distance", 1.5f).putString("DatePre", day(0)).commit();
		// reckoned before the service reckons its own delay, so that the clock reaches the service's midnight
		long untilMidnight = MainActivity.getTodayZero() + 24 * 60 * 60 * 1000 - System.currentTimeMillis();
		Robolectric.buildService(TimeService.class).create();
		// The looper's clock is moved up to midnight so the service's delayed save runs; Math.max
		// keeps the advance from going negative.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, untilMidnight)));
		waitFor(() -> storedWalk(7, day(0)) != null);
		assertEquals(3000, storedWalk(7, day(0)).getInt("totalStep"));
	}

	@Test
	public void theFirstOpeningStartsFromTodaysStepsOnTheServer() throws Exception {
		login(7);
		walkRecord(7, day(0), 2500);
		home();
		// Today's 2500 steps on the server become both the saved total and the live counter.
		waitFor(() -> run.getInt("total_step", 0) == 2500);
		assertEquals(2500, StepDetector.CURRENT_STEP);
	}

	@Test
	public void yesterdayIsUploadedAgainWhenTheServerHasLess() throws Exception {
		login(7);
		walkRecord(7, day(-1), 3000);
		// The server holds 3000 for yesterday, while the Pre values, dated by DatePrePre as
		// day(-1), hold 5000.
		run.edit().putInt("total_step", 10).putString("DatePre", day(0)).putInt("total_stepPre", 5000)
				.putFloat("distancePre", 2.5f).putInt("caloriesPre", 130).putString("DatePrePre", day(-1)).commit();
		home();
		// Opening the tab uploads the larger 5000 over the server's 3000.
		waitFor(() -> storedWalk(7, day(-1)).getInt("totalStep") == 5000);
	}

	@Test
	public void turningStepCountingBackOnIsRememberedForSettings() throws Exception {
		login(7);
		FragmentActivity home = home().get();
		startStepService();
		// The settings broadcast turns counting off, which shows the begin button.
		app.sendBroadcast(new Intent("setting.broadcast.action").putExtra("checkState", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_begin).getVisibility());
		// The setting is stored as off first, so the assertion below shows that the click turned
		// it back on.
		app.getSharedPreferences("user_file_name", Application.MODE_PRIVATE).edit().putBoolean("checkState", false).commit();
		home.findViewById(R.id.btn_begin).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.btn_begin).getVisibility());
		assertTrue(app.getSharedPreferences("user_file_name", Application.MODE_PRIVATE).getBoolean("checkState", false));
	}

	@Test
	public void sensitivityIsSavedAndDecidesWhichSwingsAreSteps() {
		StepDetector detector = new StepDetector();
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The detector is registered on its own, with no screen or service, so walk's events reach
		// it directly.
		sensors.registerListener(detector, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		SensitivityActivity screen = Robolectric.buildActivity(SensitivityActivity.class).setup().get();
		// The sensitivity of 5 set before each test shows as 5.
		assertEquals("5", text(screen, R.id.sensitivity_value));
		((SeekBar) screen.findViewById(R.id.sensitivity)).setProgress(0);
		screen.findViewById(R.id.save).performClick();
		// Saving closes the screen.
		assertTrue(screen.isFinishing());
		walk(5, 3, 500);
		// At slider 0, a 3 m/s² swing is not a step.
		assertEquals(0, StepDetector.CURRENT_STEP);

		screen = Robolectric.buildActivity(SensitivityActivity.class).setup().get();
		// The saved value reopens as 1: the label is progress + 1, and progress 9 is saved as 10.
		assertEquals("1", text(screen, R.id.sensitivity_value));
		((SeekBar) screen.findViewById(R.id.sensitivity)).setProgress(9);
		screen.findViewById(R.id.save).performClick();
		assertEquals(10, app.getSharedPreferences("user_file_name", Application.MODE_PRIVATE).getInt("sensitivity_value", 0));
		walk(5, 3, 500);
		// At sensitivity 10, the same five swings count five steps.
		assertEquals(5, StepDetector.CURRENT_STEP);
		// swings closer than 250 ms apart are one step
		walk(6, 3, 100);
		// Six swings 100 ms apart add only 2 steps: 5 + 2 = 7.
		assertEquals(7, StepDetector.CURRENT_STEP);
	}

	@Test
	public void aRunIsTrackedFromFixesPausedAndSaved() throws Exception {
		login(7);
		LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		// The GPS provider is reported as enabled.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FragmentActivity home = home().get();
		((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
		// The run page's views appear only after delayed work, so the wait checks that the button
		// exists.
		waitAdvancing(() -> home.findViewById(R.id.btn_beginRun) != null);
		home.findViewById(R.id.btn_beginRun).performClick();
		Intent start = shadowOf(home).getNextStartedActivity();
		assertEquals(RunActivity.class.getName(), start.getComponent().getClassName());
		// The intent carries 101; the record saved below has runType 2.
		assertEquals(101, start.getIntExtra("flag", 0));
		waitFor(() -> server.where("dynamics", "userId", 7).size() == 1);
		// Beginning a run posts one dynamic entry for user 7, with type 2.
		assertEquals(2, server.table("dynamics").get(0).getInt("dynamicTypeId"));

		// This is taken before any position, so the saved start time must be at or after it.
		String begun = StubServer.now();
		ActivityController<RunActivity> controller = Robolectric.buildActivity(RunActivity.class, start).setup();
		RunActivity runner = controller.get();
		fix(locations, 34.2600);
		fix(locations, 34.2609);
		// 0.0009° of latitude is about 100 m (0.0009 × 111 km), shown as 0.10 km.
		waitFor(() -> "0.10".equals(text(runner, R.id.tv_distanceRun)));
		// This is taken after the first distance shows; the saved start time must be earlier.
		String firstTick = StubServer.now();
		runner.findViewById(R.id.rbt_startRun).performClick();
		// The start button's label switches between 恢复 and 暂停 as the run pauses and resumes.
		assertEquals("恢复", text(runner, R.id.rbt_startRun));
		runner.findViewById(R.id.rbt_startRun).performClick();
		assertEquals("暂停", text(runner, R.id.rbt_startRun));
		runner.findViewById(R.id.rbt_endRun).performClick();
		assertTrue(runner.isFinishing());
		// The timing thread is read by reflection before destroy; it must end within 5 s once the
		// screen is gone.
		Thread timing = ReflectionHelpers.getField(runner, "thread");
		controller.pause().stop().destroy();
		timing.join(5000);
		assertFalse("the timing thread ends with the screen", timing.isAlive());

		// The run distance in the prefs shows that the save has finished.
		waitFor(() -> run.getFloat("runTotalKm", 0) > 0);
		JSONObject saved = server.table("runRecords").get(0);
		assertEquals(2, saved.getInt("runType"));
		// The saved distance is checked to within 5 m.
		assertEquals(0.1, saved.getDouble("totalKm"), 0.005);
		// the start time is the run's start, not its last tick
		assertTrue(saved.getString("startTime").compareTo(begun) >= 0 && saved.getString("startTime").compareTo(firstTick) < 0);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "runing.end.broadcast.action".equals(i.getAction())));
		assertEquals(0.1f, run.getFloat("runTotalKm", 0), 0.005);
	}

	@Test
	public void aRunStopsWhenTheNetworkIsLostAndGoesOnWhenItIsBack() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		ActivityController<RunActivity> controller = Robolectric.buildActivity(RunActivity.class,
				new Intent(app, RunActivity.class).putExtra("flag", 102)).setup();
		opened.add(controller);
		// The location listeners are counted with the run open, so one can be seen to go and come
		// back.
		int listening = shadowOf(locations).getLocationUpdateListeners().size();
		shadowOf(network).setActiveNetworkInfo(null);
		// With no active network, the next position makes the screen stop listening and show a
		// toast.
		fix(locations, 34.26);
		assertEquals("亲，网络异常或断开连接", ShadowToast.getTextOfLatestToast());
		assertEquals(listening - 1, shadowOf(locations).getLocationUpdateListeners().size());
		shadowOf(network).setActiveNetworkInfo(online);
		// Restoring the network and sending the connectivity broadcast registers the listener
		// again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(listening, shadowOf(locations).getLocationUpdateListeners().size());
		controller.pause().stop().destroy();
		// Closing the 102 run saves a record of runType 3.
		waitFor(() -> server.where("runRecords", "runType", 3).size() == 1);
	}

	@Test
	public void aRunGoesOnAfterAFixFarOffAndShowsTheSpeedBetweenFixes() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<RunActivity> controller = Robolectric.buildActivity(RunActivity.class,
				new Intent(app, RunActivity.class).putExtra("flag", 101)).setup();
		opened.add(controller);
		RunActivity runner = controller.get();
		runner.pauseTimer(); // the test ticks the run's timer itself
		// The run's handler is read by reflection so that tick can send it message 1 itself.
		Handler timer = ReflectionHelpers.getField(runner, "handler");
		fix(locations, 34.2600);
		tick(timer, 10, locations, 34.3000); // 4.4 km off: not counted
		// This position is 0.0009° on from the far one, about 100 m, and it counts: distance 0.10.
		tick(timer, 10, locations, 34.3009);
		assertEquals("0.10", text(runner, R.id.tv_distanceRun));
		// 10 m/s × 3.6 = 36 km/h, within 0.5.
		assertEquals(36, speed(runner), 0.5); // 100 m in 10 s
		tick(timer, 1, null, 0); // no fix in this second
		// With no new position, the last speed is kept.
		assertEquals(36, speed(runner), 0.5);
		// 34.3027 is 0.0018° on, about 200 m, 20 s after the last position, so the speed is still
		// 36.
		tick(timer, 19, locations, 34.3027);
		assertEquals(36, speed(runner), 0.5); // 200 m in 20 s
		tick(timer, 11, null, 0);
		// Eleven seconds without a position drop the speed to 0.
		assertEquals(0, speed(runner), 0);
	}

	private static double speed(RunActivity runner) {
		// An empty field fails with NumberFormatException.
		return Double.parseDouble(text(runner, R.id.tv_speedRun));
	}

	/** After the given seconds, a fix at the latitude (none without locations), then the run's timer ticks. */
	private static void tick(Handler timer, int seconds, LocationManager locations, double latitude) {
		// The shadow clock moves first, so the position below is stamped later.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		if (locations != null) {
			fix(locations, latitude);
		}
		// Message 1 is the timer's tick, and idling runs it at once.
		timer.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fix(LocationManager locations, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		// Every position is at longitude 108.94, so only latitude moves. The times come from the
		// current clocks, which lets the run reckon speed between positions.
		location.setLongitude(108.94);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		// Idling hands the position to the listeners on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leaderboardsRankTheStoredRecords() throws Exception {
		login(7);
		// User 8 gets a nickname, which the walk ranking shows.
		server.user(8).put("nickName", "小王");
		walkRecord(7, day(0), 3000);
		walkRecord(8, day(0), 5000);
		runRecord(7, 2, 2.0);
		// The long fraction checks rounding to two places: 1.2371... shows as 1.24.
		runRecord(8, 2, 1.2371508679601084);
		JibuRankActivity ranks = Robolectric.buildActivity(JibuRankActivity.class,
				new Intent(app, JibuRankActivity.class).putExtra("flag", 11)).setup().get();
		// User 7's 2.0 km beats user 8's 1.24 km, so user 7 ranks 1.
		waitFor(() -> "1".equals(text(ranks, R.id.tv_runRank)));
		ListView list = (ListView) ranks.findViewById(R.id.content_list);
		waitFor(() -> rows(list) == 2);
		assertEquals("1.24", text(list.getChildAt(1), R.id.tv_rank_steps)); // km to two decimals
		// Row 1 is user 8, and clicking it opens that user's profile.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent profile = shadowOf(ranks).getNextStartedActivity();
		assertEquals(UserOverViewActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(8, profile.getIntExtra("userId", -1));

		((Spinner) ranks.findViewById(R.id.spinner_rank)).setSelection(0);
		// On steps, user 8's 5000 beats user 7's 3000, so user 7 is 2nd and 小王 is first.
		waitAdvancing(() -> ranks.findViewById(R.id.tv_walkRank) != null && "2".equals(text(ranks, R.id.tv_walkRank)));
		ListView walks = (ListView) ranks.findViewById(R.id.content_list);
		waitFor(() -> rows(walks) == 2);
		assertEquals("小王", ((com.example.jibu.entity.WalkRank) walks.getAdapter().getItem(0)).getUserName());

		((Spinner) ranks.findViewById(R.id.spinner_rank)).setSelection(2);
		// No rides are seeded here, so the third page shows the no-rank view.
		waitAdvancing(() -> ranks.findViewById(R.id.tv_noRank) != null && ranks.findViewById(R.id.tv_noRank).getVisibility() == View.VISIBLE);
	}

	@Test
	public void rankingsCountOnlyThePeriodAsked() throws Exception {
		login(7);
		walkRecord(7, day(0), 3000);
		walkRecord(8, day(0), 2000);
		// A 9000-step walk from last year for user 8 must not count this year.
		walkRecord(8, (Calendar.getInstance().get(Calendar.YEAR) - 1) + "-06-01", 9000);
		JibuRankActivity ranks = Robolectric.buildActivity(JibuRankActivity.class,
				new Intent(app, JibuRankActivity.class).putExtra("flag", 10)).setup().get();
		waitFor(() -> "1".equals(text(ranks, R.id.tv_walkRank)));
		ranks.findViewById(R.id.rbt_yearWalk).performClick();
		assertEquals("我在今年的排名", text(ranks, R.id.tv_rankDate));
		ListView list = (ListView) ranks.findViewById(R.id.content_list);
		waitFor(() -> rows(list) == 2);
		// This year user 7's 3000 beats user 8's 2000, so the top row holds 3000 and user 7 ranks
		// 1.
		assertEquals(3000, ((com.example.jibu.entity.WalkRank) list.getAdapter().getItem(0)).getTotalStep());
		assertEquals("1", text(ranks, R.id.tv_walkRank));
	}

	@Test
	public void aRankingShowsThePeriodAskedLastAndMovesWithItsPull() throws Exception {
		login(7);
		walkRecord(7, day(0), 3000);
		runRecord(7, 3, 12.25);
		lateRanksDropped(10, R.id.tv_walkRank, R.id.rbt_monthWalk, R.id.rbt_yearWalk);
		// The check runs for walks and for rides, and the ride screen is kept for the checks
		// below.
		JibuRankActivity ranks = lateRanksDropped(12, R.id.tv_RideRank, R.id.rbt_monthRide, R.id.rbt_yearRide);
		ListView list = (ListView) ranks.findViewById(R.id.content_list);
		synchronized (server) { // another period empties the list; its reply waits until the list has moved
			ranks.findViewById(R.id.rbt_weekRide).performClick();
			layOut(list);
		}
		waitFor(() -> rows(list) == 1);
		synchronized (server) { // so does a pull
			((RidingRankFragment) ranks.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
			// The pull's reload is posted two seconds later; moving the clock sends it while the
			// reply waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			layOut(list);
		}
		waitFor(() -> rows(list) == 1);
	}

	/** How many replies the app has been handed: the reply handlers' base class logs each one. */
	private static int replies() {
		// Counts every log line under that tag since the test began, so callers compare a count
		// taken before with one taken after.
		return ShadowLog.getLogsForTag("JsonHttpRH").size();
	}

	/** Opens the leaderboard, asks for one period and, while its replies wait, for another: only the latter shows. */
	private JibuRankActivity lateRanksDropped(int flag, int rank, int first, int then) throws Exception {
		JibuRankActivity ranks = Robolectric.buildActivity(JibuRankActivity.class,
				new Intent(app, JibuRankActivity.class).putExtra("flag", flag)).setup().get();
		ListView list = (ListView) ranks.findViewById(R.id.content_list);
		// On opening, the period shows rank 1 and one row, because user 7 is alone in it.
		waitFor(() -> "1".equals(text(ranks, rank)) && rows(list) == 1);
		int replies = replies();
		ranks.findViewById(first).performClick(); // its replies come after the next click, as the looper waits
		ranks.findViewById(then).performClick();
		// At least four more replies must arrive after the two clicks before the list is checked
		// to still hold one row.
		waitFor(() -> replies() >= replies + 4);
		assertEquals(1, rows(list));
		return ranks;
	}

	@Test
	public void myRecordsByMonthThenByPickedDay() throws Exception {
		login(7);
		Calendar now = Calendar.getInstance();
		// This is another day of this month: the 1st, or the 2nd when today is the 1st.
		int otherDay = now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
		walkRecord(7, day(0), 4000);
		// substring(0, 8) keeps yyyy-MM-, so the other day's number is put in its place.
		walkRecord(7, day(0).substring(0, 8) + String.format("%02d", otherDay), 6000);
		ActivityController<MyRecordActivity> controller = Robolectric.buildActivity(MyRecordActivity.class,
				new Intent(app, MyRecordActivity.class).putExtra("flag", 10)).setup();
		MyRecordActivity records = controller.get();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(records, R.id.tv_calendar));
		ListView list = (ListView) records.findViewById(R.id.lv_my_record);
		// The screen opens on this month and lists both walks.
		waitFor(() -> rows(list) == 2);

		// tap today's cell in the calendar
		View calendar = records.findViewById(R.id.calendar);
		Calendar first = (Calendar) now.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cells are counted from the first row's Sunday. If the 1st is a Wednesday (DAY_OF_WEEK 4,
		// column 3) and today is the 10th, the cell is 3 + 9 = 12.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + now.get(Calendar.DAY_OF_MONTH) - 1;
		// The tap lands in the middle of its cell in a 7 × 7 grid, one row below the top row. Cell
		// 12 gives column 5 and row 1, so x is 5.5/7 of the width and y is 2.5/7 of the height.
		float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 1.5f) * calendar.getHeight() / 7;
		synchronized (server) { // a tap empties the list; its reply waits until the list has moved
			// Only an up event is sent, at time 0.
			calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			layOut(list);
		}
		waitFor(() -> rows(list) == 1);
		// Only today's 4000-step walk is left.
		assertEquals("4000步", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_steps)).getText().toString());

		// pulling to refresh keeps the picked day
		records.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The pull's reload runs within three seconds of clock and still lists one row.
		waitFor(() -> rows(list) == 1);

		// the month before
		Calendar before = (Calendar) first.clone();
		before.add(Calendar.MONTH, -1);
		// This adds a 7000-step walk on the first of last month.
		walkRecord(7, new SimpleDateFormat("yyyy-MM-dd").format(before.getTime()), 7000);
		// The count is taken before the pull and the month change, and their two replies are
		// awaited below.
		int replies = replies();
		synchronized (server) { // so does another month, while a pull's reply is still awaited
			records.onRefresh();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			records.findViewById(R.id.bt_left).performClick();
			layOut(list);
		}
		// The header moves to last month at once.
		assertEquals(before.get(Calendar.YEAR) + "年" + (before.get(Calendar.MONTH) + 1) + "月", text(records, R.id.tv_calendar));
		waitFor(() -> replies() == replies + 2);
		// The list ends on last month's walk, not on the pull's reply.
		waitFor(() -> rows(list) == 1 && "7000步".equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_steps)).getText().toString()));
	}

	@Test
	public void moreRecordsLoadBelowTheRowsInView() throws Exception {
		login(7);
		// Twelve rides of 1 to 12 km are seeded, and the first page shows ten.
		for (int i = 1; i <= 12; i++) {
			runRecord(7, 3, i);
		}
		MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class,
				new Intent(app, MyRecordActivity.class).putExtra("flag", 12)).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_my_record);
		waitFor(() -> rows(list) == 10);
		list.setSelection(8);
		// The list is scrolled so that row 8 is first in view.
		waitFor(() -> list.getFirstVisiblePosition() == 8);
		records.onLoadMore();
		// The load-more is posted, and two seconds of clock run it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(list) == 12);
		assertEquals(8, list.getFirstVisiblePosition()); // the rows in view stay in view
	}

	@Test
	public void rideRecordsShowDistanceAndTime() throws Exception {
		login(7);
		runRecord(7, 3, 12.25);
		// The type-2 run is left out of the ride records, leaving one row.
		runRecord(7, 2, 3);
		MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class,
				new Intent(app, MyRecordActivity.class).putExtra("flag", 12)).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_my_record);
		waitFor(() -> rows(list) == 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("12.25公里", ((TextView) row.findViewById(R.id.tv_km)).getText().toString());
		// 1800 s shows as 00:30:00.
		assertEquals("00:30:00", ((TextView) row.findViewById(R.id.tv_totalTime)).getText().toString());
	}
}
