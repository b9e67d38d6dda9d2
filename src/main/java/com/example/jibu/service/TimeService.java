/*
 * Sends the day's walking totals from the "run_file_name" preferences to
 * "user_saveWalkRecordOfDate" once a day. onCreate schedules the first run for the next midnight,
 * each run posts itself again 24 hours later on the same handler, and onDestroy removes the
 * pending run. totalTime is always sent as 0, and the response handler adds nothing beyond its
 * base class.
 */
package com.example.jibu.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.example.jibu.activity.MainActivity;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Tools;
import com.loopj.android.http.RequestParams;

/*
 * 每天零点把当天的步行数据存到服务器（不改动本地数据，换日仍由自动计步界面完成）
 */
public class TimeService extends Service {
	private Handler handler = new Handler();
	private Runnable saveDay = new Runnable() {
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("run_file_name", MODE_PRIVATE);
			RequestParams params = new RequestParams();
			// -1 when no user id is stored.
			params.put("id", getSharedPreferences("user_file_name", MODE_PRIVATE).getInt("user_id", -1));
			params.put("step", sp.getInt("total_step", 0));
			params.put("totalKm", Tools.floatToDouble(sp.getFloat("distance", 0)));
			params.put("totalTime", 0);
			params.put("kaluri", sp.getInt("calories", 0));
			// Falls back to today's date prefix when "DatePre" is missing.
			params.put("saveDate", sp.getString("DatePre", Tools.getDatePre()));
			HttpUtil.post("user_saveWalkRecordOfDate", params, new MyJsonHttpResponseHandler(TimeService.this));
			// Posting from inside run keeps the daily cycle going until onDestroy.
			handler.postDelayed(this, 24 * 60 * 60 * 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		//第一次在明天零点
		handler.postDelayed(saveDay, MainActivity.getTodayZero() + 24 * 60 * 60 * 1000 - System.currentTimeMillis());
	}

	@Override
	public void onDestroy() {
		// Removed before super.onDestroy, so no run follows once the service stops.
		handler.removeCallbacks(saveDay);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
