/*
 * Hosts the app's main screen, where five buttons switch between five fragments in one container
 * and hidden fragments are kept rather than replaced. On creation it reads the stored user id and
 * builds the tabs. It asks the server when health news last changed to toggle a tip badge, then
 * starts the Umeng update check and TimeService. It also posts a login-score request and registers
 * a receiver that closes the screen on a finish broadcast. currentIndex and selectedIndex, shared
 * with the button listener, track which fragment is showing.
 */
package com.example.jibu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.example.jibu.R;
import com.example.jibu.fragment.AllActivityFragment;
import com.example.jibu.fragment.HabitFragment;
import com.example.jibu.fragment.HealthInformationFragment;
import com.example.jibu.fragment.JibuFragment;
import com.example.jibu.fragment.MeFragment;
import com.example.jibu.service.TimeService;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.mobclick.android.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity {
	private RadioGroup rg_jibu;
	/**
	 * Tab buttons; button i selects fragmentArray[i], so both arrays must keep the same order.
	 */
	private Button[] btnArray = new Button[5];
	private Fragment[] fragmentArray = null;

	private JibuFragment jibuFragment;
	private MeFragment meFragment;
	private AllActivityFragment activityFragment;
	private HabitFragment habitFragment;
	private HealthInformationFragment hFragment;

	private ImageView iv_tip;

	/**
	 * Index of the fragment now shown; starts at 0 because setViews shows the first fragment.
	 */
	int currentIndex = 0;
	/**
	 * Index from the last click; it is kept between clicks, so a view id the switch does not match
	 * reuses the previous value.
	 */
	int selectedIndex;

	private SharedPreferences sp;

	private int userId;

	/**
	 * Time of the last back press that showed the exit hint; 0 makes the first press show the
	 * hint.
	 */
	private long exitTime = 0;

	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exception during setup is only printed, and the steps after the failing one are
		// skipped.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_main);
			if (sp == null) {
				sp = this.getSharedPreferences("user_file_name", MODE_PRIVATE);
			}
			// Holds -1 when no user id has been stored; the value is sent as is to
			// user_loginScore.
			userId = sp.getInt("user_id", -1);
			setViews();
			getHealthLastUpdateTime();

			// Created before the update listener is set, so the update-now branch has a dialog to
			// show.
			dialog = new MyProgressDialog(MainActivity.this);
			dialog.setMessage("下载中，请稍等...");

			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

				@Override
				public void onClick(int status) {
					switch (status) {
					case 5: // 立即更新
						ToastUtil.toast(MainActivity.this, "开始更新");
						// Not cancelable, so only keylistener's back handling closes it, and that
						// also exits the process.
						dialog.setCancelable(false);
						dialog.setOnKeyListener(keylistener);
						dialog.show();
						break;
					case 6: // 以后再说
						ToastUtil.toast(MainActivity.this, "取消更新");
						// Declining the update ends the whole process, not just this screen.
						finish();
						System.exit(0);
						break;

					default:
						break;
					}
				}
			});
			UmengUpdateAgent.update(this);

			Intent service = new Intent(MainActivity.this, TimeService.class);
			startService(service);

			addListener();
			user_LoginScore();

			registerBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns epoch millis of the last midnight in a UTC+8 zone, because adding 8 hours and taking
	 * the remainder of a day gives the time since that local midnight. Example: at 02:00 UTC,
	 * adding 8 hours gives 10:00 and a remainder of 10 hours; subtracting that gives 16:00 UTC of
	 * the day before, which is 00:00 UTC+8.
	 */
	public static long getTodayZero() {
		Date date = new Date();
		return date.getTime() - (date.getTime() + 8 * 60 * 60 * 1000) % (1 * 24 * 60 * 60 * 1000);
	}

	// 初始化控件
	private void setViews() {
		rg_jibu = (RadioGroup) findViewById(R.id.rg_jibu);
		btnArray[0] = (Button) findViewById(R.id.rbtn_jibu);
		btnArray[1] = (Button) findViewById(R.id.rbtn_activity);
		btnArray[2] = (Button) findViewById(R.id.rbtn_health);
		btnArray[3] = (Button) findViewById(R.id.rbtn_action);
		btnArray[4] = (Button) findViewById(R.id.rbtn_me);
		btnArray[0].setSelected(true);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);

		jibuFragment = new JibuFragment();
		activityFragment = new AllActivityFragment();
		habitFragment = new HabitFragment();
		hFragment = new HealthInformationFragment();
		meFragment = new MeFragment();
		// Order must match btnArray: index 2 is hFragment for rbtn_health and index 3 is
		// habitFragment for rbtn_action.
		fragmentArray = new Fragment[] { jibuFragment, activityFragment, hFragment, habitFragment, meFragment };
		// 添加显示第一个fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only the first fragment is added here; the others are added the first time their tab is
		// chosen in MyButtonListener.
		transaction.add(R.id.linearLayout_fragment_container, jibuFragment);
		transaction.show(jibuFragment);
		transaction.commit();
	}

	/**
	 * Shows iv_tip when the server's lastUpdateTime is later than the stored healthNewsTimePre,
	 * then stores the server value. The badge therefore shows on one launch per newer server time,
	 * and clicking the health tab hides it.
	 */
	private void getHealthLastUpdateTime() {
		HttpUtil.post("health_lastUpdateTime", null, new MyJsonHttpResponseHandler(MainActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("jsonStatus");
					switch (status) {
					case 200:
						String result = response.getString("jsonResult");
						JSONObject obj = new JSONObject(result);
						String lastUpdateTime = obj.getString("lastUpdateTime");
						// Seeds a fixed baseline on first run, so any server time after it counts
						// as new.
						if (!sp.contains("healthNewsTimePre")) {
							Editor editor = sp.edit();
							editor.putString("healthNewsTimePre", "2015-01-01 00:00:00");
							editor.commit();
						}
						String healthNewsTimePre = sp.getString("healthNewsTimePre", "2015-01-01 00:00:00");

						if (Tools.getTimeMillis(lastUpdateTime) > Tools.getTimeMillis(healthNewsTimePre)) {
							iv_tip.setVisibility(View.VISIBLE);
						} else {
							iv_tip.setVisibility(View.GONE);
						}

						// Saved whether or not it was newer, so the next launch compares against
						// this value.
						Editor editor = sp.edit();
						editor.putString("healthNewsTimePre", lastUpdateTime);
						editor.commit();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 为每个按钮添加监听器
	private void addListener() {
		// A single listener instance serves all five buttons and branches on the view id.
		MyButtonListener myButtonListener = new MyButtonListener();
		for (int i = 0; i < btnArray.length; i++) {
			btnArray[i].setOnClickListener(myButtonListener);
		}
	}

	// 定义按钮监听器
	class MyButtonListener implements View.OnClickListener {

		public void onClick(View view) {
			try {
				switch (view.getId()) {
				case R.id.rbtn_jibu:
					selectedIndex = 0;
					break;
				case R.id.rbtn_activity:
					selectedIndex = 1;
					break;
				case R.id.rbtn_health:
					selectedIndex = 2;
					iv_tip.setVisibility(View.GONE);
					break;
				case R.id.rbtn_action:
					selectedIndex = 3;
					break;
				case R.id.rbtn_me:
					selectedIndex = 4;
					break;
				default:
					break;
				}
				// Hiding and showing keeps each fragment's state; clicking the tab already shown
				// does nothing.
				if (selectedIndex != currentIndex) { // 若按下的不是已选择的按钮则进行替换
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.hide(fragmentArray[currentIndex]);
					// A fragment enters the container the first time its tab is chosen; after that
					// it is only shown.
					if (!fragmentArray[selectedIndex].isAdded()) {
						transaction.add(R.id.linearLayout_fragment_container, fragmentArray[selectedIndex]);
					}
					transaction.show(fragmentArray[selectedIndex]);
					transaction.commit();
					btnArray[currentIndex].setSelected(false);
					btnArray[selectedIndex].setSelected(true);
					// Must follow the transaction, so that the next click hides the fragment now
					// shown.
					currentIndex = selectedIndex;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the stored user id to user_loginScore and, on jsonStatus 200, toasts the ruleScore
	 * read from the nested jsonResult string; other statuses are ignored.
	 */
	private void user_LoginScore() {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		HttpUtil.post("user_loginScore", params, new MyJsonHttpResponseHandler(MainActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus = response.getInt("jsonStatus");
					switch (jsonStatus) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONObject obj = new JSONObject(jsonResult);
						int ruleScore = obj.getInt("ruleScore");
						ToastUtil.toast(MainActivity.this, "登录奖励" + ruleScore + "分");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override // 捕获返回事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two presses within 2000 ms finish the activity. Example: a press at t shows the hint
			// and sets exitTime to t. A press at t+1500 gives 1500, which is not over 2000, so the
			// activity finishes. A press at t+2500 would show the hint again instead.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.toast(getApplicationContext(), "再按一次返回键退出");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is consumed in both branches, so the default back handling never runs for it.
			handled = true;
		} else {

			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Attached to the download dialog in the update-now branch.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		// 下载对话框中按返回键则关闭对话框并退出程序
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// A repeat count of 0 limits this to the first key event of a press, not its
			// auto-repeats.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				dialog.dismiss();
				finish();
				System.exit(0);
			}
			return false;
		}

	};

	// 广播接收
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any sender of this action closes the main screen.
			if (action.equals("finish.broadcast.action")) {
				finish();
			}
		}
	};

	/**
	 * 注册广播接收
	 */
	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("finish.broadcast.action");

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made at the end of onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
}
