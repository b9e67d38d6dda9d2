/*
 * Shows the settings screen: a toggle for automatic step counting, the app's version label, and
 * click handling that opens sub-screens, checks for updates or logs out. The toggle state is
 * stored as "checkState" in the user_file_name preferences. onCreate reads it back, and each
 * change both saves it and broadcasts it. Logout stops StepService and zeros the shared step
 * counter. It then clears both the user_file_name and run_file_name preference files, opens the
 * login screen and broadcasts a finish action before closing this screen.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.biz.StepDetector;
import com.example.jibu.service.StepService;
import com.example.jibu.util.ActivityUtils;
import com.example.jibu.view.WiperSwitch;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 应用主界面中的设置界面，包括功能：对跑步软件功能的一些设置，设置用户的账号信息、个人信息、意见反馈、关于，以及退出登录等功能
 */
public class SettingActivity extends Activity implements WiperSwitch.OnChangedListener {

	/**
	 * 自定义微动开关
	 */
	private WiperSwitch wiperSwitch_stepAuto;
	
	/**
	 * Two preference files are used: this one (user_file_name) holds user data and the switch
	 * state, while sPreferences (run_file_name) holds run data and is touched here only at logout.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences sPreferences;
	private SharedPreferences.Editor editor;
	private TextView tv_currentVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		wiperSwitch_stepAuto = (WiperSwitch) this.findViewById(R.id.wiperSwitch_stepAuto); //自定义微动开关

		//保存的用户数据
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		
		if (sPreferences == null) {
			sPreferences = getSharedPreferences("run_file_name", MODE_PRIVATE);
		}

		//默认开启自动计步
		wiperSwitch_stepAuto.setChecked(true);
		
		//当前版本
		tv_currentVersion = (TextView) findViewById(R.id.tv_currentVersion);

		try {
			// getVersionName can throw NameNotFoundException; when it is caught, the label keeps
			// whatever text the layout gave it.
			tv_currentVersion.setText("当前版本"+getVersionName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//设置微动开关状态
		boolean checkState = sharedPreferences.getBoolean("checkState", false);
		if(checkState){
			wiperSwitch_stepAuto.setChecked(true);
		}else{
			wiperSwitch_stepAuto.setChecked(false);
		}

		//设置监听
		wiperSwitch_stepAuto.setOnChangedListener(this);
	}

	
	/**
	 * Runs on each toggle. It broadcasts "setting.broadcast.action" with the new state in the
	 * boolean extra "checkState", then stores the same key with commit(), which writes
	 * synchronously.
	 */
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState){
		//发送一个广播通知计步服务
		Intent intent = new Intent("setting.broadcast.action");
		intent.putExtra("checkState", checkState);
		sendBroadcast(intent);
		
		//保存微动开关的状态
		editor = sharedPreferences.edit();
		editor.putBoolean("checkState", checkState);
		editor.commit();
	}

	/**
	 * 设置界面
	 * @param v
	 * @throws PackageManager.NameNotFoundException 
	 */
	public void onClick(View v) throws PackageManager.NameNotFoundException {
		switch (v.getId()) {
		case R.id.iv_setting_back: //返回键
			finish();
			break;
		case R.id.set_account: //账号信息
			startActivity(new Intent(SettingActivity.this,AccountInfoSetActivity.class));
			break;
		case R.id.set_message: //个人信息
			ActivityUtils.startAty(SettingActivity.this, NewMessageActivity.class);
			break;
		case R.id.set_height_weight: //传感灵敏度
			startActivity(new Intent(SettingActivity.this,SensitivityActivity.class));
			break;
		case R.id.set_version: //版本更新
			updateVersion();
			break;
		case R.id.set_feedback: //意见反馈
			ActivityUtils.startAty(SettingActivity.this, FeedBackActivity.class);
			break;
		case R.id.set_about: //关于
			ActivityUtils.startAty(SettingActivity.this, AboutActivity.class);
			break;
		case R.id.btn_loginActivity: //退出登录			
			
			// Logout first stops the service and zeros StepDetector.CURRENT_STEP, then clears both
			// preference files. Clearing user_file_name also drops "checkState", so the switch
			// reads as off next time.
			Intent it = new Intent(SettingActivity.this,StepService.class);
			stopService(it); //退出登录时将计步服务关闭
			StepDetector.CURRENT_STEP = 0; //已记步数置零
			
			sPreferences.edit().clear().commit(); //清除保存的跑步数据
			sharedPreferences.edit().clear().commit(); //清除保存的用户数据

			//跳转到用户登录界面
			ActivityUtils.startAty(SettingActivity.this, LoginActivity.class);

			//发送一个广播通知MainActivity关闭
			Intent intent = new Intent("finish.broadcast.action");
			sendBroadcast(intent);

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 版本更新
	 */
	private void updateVersion() {
		// With auto popup off, each check result reaches the listener below. It shows the update
		// dialog itself for status 0, shows a toast for statuses 1 to 3, and ignores any other
		// code.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
					break;
				case 1: // has no update
					 Toast.makeText(SettingActivity.this, "已经是最新版本", 
					 Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(SettingActivity.this, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;	
				}
			}
		});

		// update(this) starts the check; the result arrives later through the listener set above,
		// not as a return value.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateCheckConfig(false);
	}

	/**
	 * 获得当前版本号
	 * @return 当前版本名
	 * @throws PackageManager.NameNotFoundException
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// versionName is read from this app's own PackageInfo, which is fetched with flags 0, so
		// no extra package details are requested.
		return packInfo.versionName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
