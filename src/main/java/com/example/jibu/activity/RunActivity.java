/*
 * Runs and records one run or ride session on a Baidu map. Location fixes arrive every 10 seconds
 * through MyLocationListener, which updates p2 and draws it. A one-second Timer task posts to the
 * main-thread handler, which turns the p1→p2 gap into distance, speed and calories and then
 * advances p1. A separate background thread refreshes the elapsed-time display every 300 ms while
 * isStart is true, and the pause button freezes that count by folding the elapsed time into
 * tempTime. Network loss stops location and the distance task, and a static handler on
 * ConnectionChangeReceiver restarts them; finishing the activity stops everything in onDestroy,
 * which then posts the totals to the server.
 */
package com.example.jibu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.jibu.R;
import com.example.jibu.receiver.ConnectionChangeReceiver;
import com.example.jibu.util.BaiduMapUtil;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "CutPasteId", "SimpleDateFormat" })
public class RunActivity extends Activity {

	// Location scan interval in milliseconds, also used as the stillness window: no movement for
	// longer than this sets speed to 0.
	private static final int UPDATE_TIME = 10000;

	private RadioButton rbt_startRun, rbt_endRun; // 开始运动button,停止运动button
	private TextView tv_distanceRun, tv_caloriesRun, tv_speedRun, tv_timeRun,
			tv_timer, tvCounter, tv_calories, tv_distance;
	private int userId;
	// Body weight read from preferences, defaulting to 60; it multiplies into the calorie formula.
	private int weight = 0;
	private Double calories = 0.0;
	private int sleepTime = 500;
	private double speed = 0.0;
	private double distance = 0.0;
	private MapView mapView = null;
	private BaiduMap baiduMap;
	private LocationClient locationClient = null;
	private Timer timer = new Timer();
	private TimerTask task;
	private List<LatLng> listPoints = new ArrayList<LatLng>();
	// True until the first fix arrives; that fix seeds both p1 and p2, so the first distance tick
	// measures zero.
	boolean isFirstLoc = true;
	// Last point already counted into distance; each distance tick advances it to p2.
	private LatLng p1;
	// Most recent location fix, overwritten by the listener on every fix after the first.
	private LatLng p2;
	private String startTime;// 开始运动的时间
	private BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	private NetworkInfo activeNetworkInfo;
	// Set when a fix arrives with no active network; the network-restored handler restarts
	// location and the distance task only while it is true.
	private boolean isStop = false;
	private AlertDialog dialogCounter;
	private SharedPreferences sharedPreferences, runSharedPreferences;
	// Chosen by the caller's intent: saveData posts to the run endpoint for Sign.RUN_FLAG, to the
	// riding endpoint for Sign.RIDE_FLAG, and nothing for any other value, including the -1
	// default.
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			SDKInitializer.initialize(getApplicationContext());
			setContentView(R.layout.activity_run);

			if (sharedPreferences == null)
				sharedPreferences = getSharedPreferences("user_file_name",
						Activity.MODE_PRIVATE);
			// -1 when no user is stored; saveData sends it as it is.
			userId = sharedPreferences.getInt("user_id", -1);
			weight = sharedPreferences.getInt("weight_value", 60);
			if (runSharedPreferences == null)
				runSharedPreferences = getSharedPreferences("run_file_name",
						Activity.MODE_PRIVATE);
			flag = getIntent().getIntExtra("flag", -1);
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetworkInfo = cm.getActiveNetworkInfo();// 检测有没有网络
			// setViews starts location and sets isStart, so the elapsed-time count begins as soon
			// as startTimerThread runs below, before any button press.
			setViews();
			startTimerThread();
			// Without a network the start button cannot be clicked, so the session can only be
			// ended, not paused, although setViews has already started location.
			if (activeNetworkInfo == null) {
				ToastUtil.toast(this, "亲，网络异常，无法定位");// 提示用户检查网络
				rbt_startRun.setClickable(false);// 开始运动的RadioButton不能点击
			} else {
				openGPSSettings();// gps开启提示框
				addListener();// 调用设置listener的方法
			}
			// Registered last so that a later network-restored message can restart location after
			// a loss.
			netConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		rbt_startRun = (RadioButton) findViewById(R.id.rbt_startRun);
		rbt_endRun = (RadioButton) findViewById(R.id.rbt_endRun);
		tv_distanceRun = (TextView) findViewById(R.id.tv_distanceRun);
		tv_caloriesRun = (TextView) findViewById(R.id.tv_caloriesRun);
		tv_speedRun = (TextView) findViewById(R.id.tv_speedRun);
		tv_timeRun = (TextView) findViewById(R.id.tv_timeRun);
		tv_timer = (TextView) findViewById(R.id.tv_timer1);
		mapView = (MapView) findViewById(R.id.mapViewRun);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setTrafficEnabled(true);
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(18).build()));
		locationClient = new LocationClient(getApplicationContext());
		MyLocationListener myLocationListener = new MyLocationListener();
		locationClient.registerLocationListener(myLocationListener);// 注册定位监听函数
		// 定位初始化
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(myLocationListener); // 注册监听函数

		// Fixes are requested with GPS on, in bd09ll (Baidu latitude/longitude) coordinates to
		// match the map, every UPDATE_TIME ms.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(1);
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
		locationClient.start();
		
		// Stopwatch base: the timer thread computes timer2 = tempTime + now - startTimer, so with
		// tempTime 0 the displayed time counts from this moment.
		isStart = true;
		startTime = Tools.getDate1();
		startTimer = System.currentTimeMillis();
		timer2 = 0;
		tempTime = 0;
		listPoints.clear();
	}

	private void netConnection() {
		try {
			// The receiver holds this handler statically; onDestroy sets it back to null so the
			// receiver stops calling into a destroyed activity.
			ConnectionChangeReceiver.handler = new Handler() {

				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case Sign.NETWORK_TRUE:
						// Recovery happens only after a network loss that the location listener
						// has seen.
						if (isStop) {
							Log.i("TAG", "收到--当前网络已恢复");
							locationClient.start();
							startTimer();
						}
						break;
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Elapsed session time in milliseconds, recomputed by the timer thread and read by the
	// display, the pause logic and saveData.
	private long timer2 = 0;
	// Wall-clock milliseconds at which the current running stretch began.
	private long startTimer = 0;
	// Elapsed milliseconds accumulated before the current running stretch, carried over across
	// pauses.
	private long tempTime = 0;
	private long fixTime = 0; // 上一次移动的时间
	// Volatile because the background timer thread reads it while the UI thread toggles it on
	// pause and resume.
	private volatile boolean isStart = false;

	private Thread thread;

	private void startTimerThread() {
		// 构建快速的计时的线程对象
		if (thread == null) {
			// Loops until onDestroy interrupts it; the interrupt lands in sleep, which makes the
			// loop return.
			thread = new Thread() {
				@Override
				public void run() {
					super.run();
					while (true) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							return; // 界面销毁时结束
						}
						if (isStart) {
							android.os.Message msg = new android.os.Message();
							msg.what = 0x2;
							// Example: a pause at 65000 ms elapsed, then resume sets tempTime =
							// 65000 and startTimer = now; 2000 ms later timer2 = 67000, so paused
							// time is excluded.
							if (startTimer != System.currentTimeMillis()) {
								timer2 = (tempTime + System.currentTimeMillis())
										- startTimer;
							}
							// Views are touched only through the main-thread handler, which shows
							// timer2 for message 0x2.
							handler.sendMessage(msg);

						}

					}
				}
			};
			thread.start();
		}
	}

	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Nothing to ask when GPS is already on.
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return;
		}
		View layout = getLayoutInflater().inflate(
				R.layout.gps_dialog_custom, null);
		// Not cancelable, so the user must pick one of the two buttons.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(layout).setCancelable(false).show();
		Button btn_set = (Button) layout.findViewById(R.id.btn_set);
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					intent.setAction(Settings.ACTION_SETTINGS);
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Finishing runs onDestroy, which calls saveData even for a session with no
				// movement.
				RunActivity.this.finish();
			}
		});
	}

	private void addListener() {
	}

	/**
	 * 监听方法
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rbt_startRun:// 开始运动
			// The button label is the state: "暂停" while running, "恢复" while paused; with any other
			// label a press does nothing.
			if (rbt_startRun.getText().equals("暂停")) {
				rbt_startRun.setText("恢复");
				rbt_startRun.setBackgroundResource(R.color.jibu_orange);
				isStart = false;
				startTimer = timer2;
				handler.removeCallbacks(thread);
				locationClient.stop();
				// Stops the one-second distance task; with location stopped too, p2 stays put
				// until resume.
				pauseTimer();
			} else if (rbt_startRun.getText().equals("恢复")) {
				rbt_startRun.setText("暂停");
				rbt_startRun.setBackgroundResource(R.color.jibu_blue);
				locationClient.start();
				// Both bases are set before isStart so the timer thread's next pass computes
				// timer2 from the new stretch, not the old startTimer.
				startTimer = System.currentTimeMillis();
				tempTime = timer2;
				isStart = true;
				startTimer();
			}
			break;
		case R.id.rbt_endRun:
			endRun();
			break;
		}
	}

	private void endRun() {
		// Finishing triggers onDestroy, where the session is stopped and uploaded.
		this.finish();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// 网络不可用时，停止定位和计时并提示
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);// 检测有没有网络
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			// Network is checked on every fix; loss stops location and the distance task but not
			// the elapsed-time thread, so the stopwatch keeps counting.
			if (activeNetworkInfo == null) {
				// 停止本次运动
				locationClient.stop();
				pauseTimer();
				ToastUtil.toast(RunActivity.this, "亲，网络异常或断开连接");
				isStop = true;
				return;
			}
			if (bdLocation == null || mapView == null)
				return;
			// Accuracy is a fixed 30 whatever the fix reports.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(30)
					// 设定图标方向
					.direction(bdLocation.getDerect())
					.latitude(bdLocation.getLatitude())
					.longitude(bdLocation.getLongitude()).build();
			baiduMap.setMyLocationData(locData);

			// First fix: p1 = p2 so the first distance tick adds 0, fixTime starts the speed
			// clock, and a marker shows the start point.
			if (isFirstLoc) {// 第一次定位
				isFirstLoc = false;
				p2 = p1 = new LatLng(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				fixTime = android.os.SystemClock.elapsedRealtime();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p2);
				baiduMap.animateMapStatus(u);
				MarkerOptions options = new MarkerOptions();
				options.position(p2);
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.personal_data_jilpic2));
				baiduMap.addOverlay(options);
			} else {
				// Later fixes only move p2 and draw a dot; the handler's next tick measures the
				// gap from p1.
				p2 = new LatLng(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p2);
				OverlayOptions ooDot = new DotOptions().center(p2).radius(6)
						.color(0xAAFF0000);
				baiduMap.addOverlay(ooDot);
				baiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts the distance task on each resume, whatever the pause button shows, with its
		// first run 5 s later.
		mapView.onResume();
		startTimer();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		mapView.getMap();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		pauseTimer();
		// Interrupt wakes the timer thread's sleep so its loop returns.
		thread.interrupt();
		ConnectionChangeReceiver.handler = null;
		locationClient.stop();// 停止定位
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		// Runs after teardown; it reads only distance, timer2, calories, startTime, userId and
		// flag, and its upload completes after the activity is gone.
		saveData();
		super.onDestroy();
	}

	public void startTimer() {

		// A cancelled Timer cannot be scheduled again, so both objects are discarded and recreated
		// rather than reused.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

		if (timer == null)
			timer = new Timer();
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					android.os.Message message = new android.os.Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
		}
		if (timer != null && task != null) {
			timer.schedule(task, 5000, 1000);// 每一秒执行定时器一次--UI线程稳定更新
		}
	}

	public void pauseTimer() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

	}

	/**
	 * 计算距离和卡路里
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created as a field on the main thread, so messages from the Timer task and the timer
		// thread are handled on the UI thread.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// Before the first fix p1 and p2 are null; this call then throws, and the
					// catch below skips the tick.
					double distanceTemp = BaiduMapUtil.GetShortDistance(
							p1.longitude, p1.latitude, p2.longitude,
							p2.latitude);
					// The limit is in metres, since distance/1000 is shown and sent as km; larger
					// gaps count as jumps.
					if (distanceTemp <= 2000) {
						// listPoints holds only the newest segment, so each tick draws one p1-p2
						// line.
						listPoints.clear();
						listPoints.add(p1);
						listPoints.add(p2);
						Log.i("TAG", "p1=" + p1.longitude + "----" + p1.latitude
								+ "\np2=" + p2.longitude + "----" + p2.latitude);
						distance = distance + distanceTemp;
						// Calories = weight × km × 1.306; for example, weight 60 and distance 5000
						// m gives 60 × 5 × 1.306 = 391.8.
						calories = weight * (distance / 1000) * 1.306;
						if(distanceTemp > 0) { // 速度按上次移动以来的用时算
							// Speed in km/h over the time since the last movement: 20 m after 10 s
							// gives 0.02 / (10000/3600000) = 7.2.
							double time1 = (android.os.SystemClock.elapsedRealtime() - fixTime) / 3600000.0;
							speed = distanceTemp / 1000 / time1;
							fixTime = android.os.SystemClock.elapsedRealtime();
						}else if (android.os.SystemClock.elapsedRealtime() - fixTime > UPDATE_TIME) { // 一个定位间隔内都没动
							speed = 0;
						}
						
						
						Log.i("RunData", "distance=" + distance + ",speed="
								+ speed + ",calories=" + String.valueOf(calories)
								+ ",strTime=" + (timer2 / 1000) + ",distanceTemp="
								+ distanceTemp);
						tv_distanceRun.setText(Tools.formatDouble(distance / 1000));
						tv_caloriesRun.setText(Tools.formatDouble(calories));
						tv_speedRun.setText(Tools.formatDouble(speed));
						// Advancing p1 keeps a gap from being counted twice; later ticks measure 0
						// until a new fix moves p2.
						p1 = p2;
						/************** 画路线 ************************/
						OverlayOptions ooDot = new DotOptions().center(p2)
								.radius(6).color(0xAAFF0000);
						baiduMap.addOverlay(ooDot);

						OverlayOptions ooPolyline = new PolylineOptions().width(
								10).color(0xAAFF0000).points(listPoints);
						baiduMap.addOverlay(ooPolyline);
						// Asks the client for a fix now instead of waiting for the scan interval.
						locationClient.requestLocation();
					} else { // 离得太远的点不计距离，从它接着算
						// The far point becomes the new base, so the jump adds nothing and
						// counting resumes from it.
						p1 = p2;
						fixTime = android.os.SystemClock.elapsedRealtime();
					}
					break;
				case 0x2:
					tv_timer.setText(Tools.getFormatTime(timer2));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 保存运动数据到服务器
	 */
	private void saveData() {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		// totalKm is in km and totalTime in whole seconds by integer division; for example, 5230 m
		// and 1800500 ms send 5.23 and 1800.
		params.put("totalKm", distance / 1000);
		params.put("totalTime", timer2 / 1000);
		params.put("kaluri", calories);
		params.put("startTime", startTime);
		switch (flag) {
		case Sign.RUN_FLAG:
			Log.i("Data", "RunData-->userId=" + userId + ",totalKm=" + distance
					/ 1000 + ",totalTime=" + (timer2 / 1000) + ",speed=" + speed
					+ ",calories=" + calories + ",startTime =" + startTime);
			HttpUtil.post("user_saveRunRecord", params,
					new MyJsonHttpResponseHandler(this) {
					@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									switch (response.getInt("jsonStatus")) {
									case 200:
										Log.i("SaveRunDate", "保存成功");
										// Lifetime totals are kept as floats in run_file_name, and
										// each saved session's km, calories and seconds are added
										// to them.
										double runTotalKm = runSharedPreferences.getFloat("runTotalKm", 0);
										double runTotalKal = runSharedPreferences.getFloat("runTotalKal", 0);
										int runTotalTime = runSharedPreferences.getInt("runTotalTime", 0);
										SharedPreferences.Editor editor = runSharedPreferences.edit();
										editor.putFloat("runTotalKm", (float) (runTotalKm + (distance/1000)));
										editor.putFloat("runTotalKal", (float)(runTotalKal + calories));
										editor.putInt("runTotalTime", (int) (runTotalTime + (timer2/1000)));
										editor.commit();
										Intent intent = new Intent();
										// Tells receivers that the stored totals changed.
										intent.setAction("runing.end.broadcast.action");
										sendBroadcast(intent);
										break;
									// Any other jsonStatus value is ignored.
									case 300:
										Log.i("SaveRunDate", "保存失败，服务器错误！");
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			break;
		case Sign.RIDE_FLAG:
			Log.i("Data", "RideData-->userId=" + userId + ",totalKm=" + distance
					/ 1000 + ",totalTime=" + (timer2 / 1000) + ",speed=" + speed
					+ ",calories=" + calories + ",startTime =" + startTime);
			HttpUtil.post("user_saveRidingRecord", params,
					new MyJsonHttpResponseHandler(this) {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								switch (response.getInt("jsonStatus")) {
								case 200:
									Log.i("SaveRunDate", "保存成功");
									// Riding totals use their own keys but the same preferences
									// file and the same broadcast action as runs.
									double rideTotalKm = runSharedPreferences.getFloat("rideTotalKm", 0);
									double rideTotalKal = runSharedPreferences.getFloat("rideTotalKal", 0);
									int rideTotalTime = runSharedPreferences.getInt("rideTotalTime", 0);
									SharedPreferences.Editor editor = runSharedPreferences.edit();
									editor.putFloat("rideTotalKm", (float) (rideTotalKm + (distance/1000)));
									editor.putFloat("rideTotalKal", (float)(rideTotalKal + calories));
									editor.putInt("rideTotalTime", (int) (rideTotalTime + (timer2/1000)));
									editor.commit();
									Intent intent = new Intent();
									intent.setAction("runing.end.broadcast.action");
									sendBroadcast(intent);
									break;
								case 300:
									Log.i("SaveRunDate", "保存失败，服务器错误！");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		}

	}
}
