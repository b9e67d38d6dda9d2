/*
 * Shows the user's running totals (distance, calories, time) on a progress ring and four text
 * fields, fetched from the server with runType 2 and cached in the "run_file_name" preferences.
 * onCreateView loads the saved user id and both preference files, binds views through setViews
 * (which starts the fetch), attaches click listeners, and registers a receiver that zeroes the
 * display when a run-end broadcast arrives. onDestroy unregisters that receiver. The start button
 * opens RunActivity and posts a system message built from the city and street read at view
 * creation.
 */
package com.example.jibu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.MyApplication;
import com.example.jibu.R;
import com.example.jibu.activity.JibuRankActivity;
import com.example.jibu.activity.MyRecordActivity;
import com.example.jibu.activity.RunActivity;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.Tools;
import com.example.jibu.view.CircleBarInnerRun;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑步运动信息界面
 */
public class RunFragment extends Fragment implements View.OnClickListener{

	private View view;
	private CircleBarInnerRun circleBar_Inner;
	private ImageView iv_myRecordRun,iv_rankRun;
	private Button btn_beginRun;
	// 判断是未完成目标百分比还是已完成目标百分比
	private int Type = 1;
	private TextView tv_distance, tv_calories, tv_timeRun,tv_totalKmRun;
	/**
	 * Only setViews reads these, to set the ring's starting progress. The response handler
	 * declares locals with the same names, so these three fields keep their initial zero values.
	 */
	private double totalKm = 0;		// 总距离
	private int totalTime = 0;		// 总时长
	private double kaluri = 0;		// 总卡路里
	private SharedPreferences sharedPreferences;
	private SharedPreferences runSharedPreferences;
	private int userId;
	private String city, street;
	// 动态类型
	private int type = 2;
	/**
	 * Runs the one-second-delayed view update that is posted after a successful fetch.
	 */
	private Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_run, container, false);

			if(sharedPreferences == null){
				sharedPreferences = getActivity().getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
			}
			// 获取用户本地登录之后存储在本地的登录信息
			userId = sharedPreferences.getInt("user_id", -1);
			// runSharedPreferences must be assigned before setViews, because the fetch that
			// setViews starts writes its result into it. A request is sent here only when no total
			// has been cached yet, and setViews then sends another in every case.
			if(runSharedPreferences == null){
				runSharedPreferences = getActivity().getSharedPreferences("run_file_name", Context.MODE_PRIVATE);
				if(!runSharedPreferences.contains("runTotalKm")){
					getuserinfoByRunType(userId, 2);
				}
			}
			// Read once per view creation and later joined as the message content in
			// sendMessageToSystem.
			city = MyApplication.getInstance().getCity();
			street = MyApplication.getInstance().getStreet();
			setViews();
			addListener();
			//注册广播
			IntentFilter filter = new IntentFilter("runing.end.broadcast.action");
		    // Registered on each view creation and removed only in onDestroy.
		    getActivity().registerReceiver(broadcastReceiver, filter);
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return view;
	}
	// 广播接收器
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 得到该广播的Action
			String action = intent.getAction();
			// 如果是跑步结束的广播
			if (action.equals("runing.end.broadcast.action")) {
				Log.i("TAG", "跑步清零...");
				// Zeroes the display only. The cached totals in run_file_name are left unchanged.
				circleBar_Inner.setProgress(0, Type);
				tv_totalKmRun.setText(Tools.formatDouble(0.0));
				tv_calories.setText(Tools.formatDouble(0.0));
				tv_distance.setText(Tools.formatDouble(0.0));
				tv_timeRun.setText(Tools.getFormatTime(0L));
			}
		}
	};
	private void setViews() {
		circleBar_Inner = (CircleBarInnerRun) view.findViewById(R.id.circleBar_InnerRun);
		iv_myRecordRun = (ImageView) view.findViewById(R.id.iv_myRecordRun);
		iv_rankRun = (ImageView) view.findViewById(R.id.iv_rankRun);
		btn_beginRun = (Button) view.findViewById(R.id.btn_beginRun);
		tv_distance = (TextView) view.findViewById(R.id.tv_distanceRun);
		tv_calories = (TextView) view.findViewById(R.id.tv_caloriesRun);
		tv_timeRun = (TextView) view.findViewById(R.id.tv_timeRun);
		tv_totalKmRun = (TextView) view.findViewById(R.id.tv_totalKmRun);
		
		// Progress is measured against a maximum of 6. It starts from the totalKm field, which is
		// still 0 here, and a successful fetch replaces it one second after the response.
		circleBar_Inner.setMax(6);
		circleBar_Inner.setProgress(totalKm, Type);
		circleBar_Inner.startCustomAnimation();
		
		getuserinfoByRunType(userId, 2);
		
	}

	/**
	 * 获取跑步运动的数据信息
	 */
	private void getRunData(){
		final double runTotalKm = runSharedPreferences.getFloat("runTotalKm", 0);
		final double runTotalKal = runSharedPreferences.getFloat("runTotalKal", 0);
		final int runTotalTime = runSharedPreferences.getInt("runTotalTime", 0);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				circleBar_Inner.setProgress(runTotalKm, Type);
				tv_totalKmRun.setText(Tools.formatDouble(runTotalKm));
				tv_calories.setText(Tools.formatDouble(runTotalKal));
				tv_distance.setText(Tools.formatDouble(runTotalKm));
				tv_timeRun.setText(Tools.getFormatTime(runTotalTime * 1000));
			}
		}, 1000);
	}
	
	/**
	 * 根据userId获取用户信息
	 */
	private void getuserinfoByRunType(int id,int runType){
		// Sends the user id and run type (2 from every caller here). On jsonStatus 200 it parses
		// jsonResult, which arrives as a string holding a JSON object. Statuses 300 and 301 only
		// log. Any other status, or a missing key raising JSONException, leaves both the display
		// and the cache untouched.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("runType", runType);
		HttpUtil.post("user_infoByRunType", params, new MyJsonHttpResponseHandler(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int result = response.getInt("jsonStatus");
					switch (result) {
					case 200:// 请求成功
						String resultJson = response.getString("jsonResult");
						JSONObject object = new JSONObject(resultJson);
						// The value is discarded, but a missing userId key still throws
						// JSONException and aborts before anything is shown or cached.
						object.getInt("userId");
						final double totalKm = object.getDouble("totalKm");
						final int totalTime = object.getInt("totalTime");
						final double kaluri = object.getDouble("totalKaluri");
						
						// The update waits 1000 ms. totalTime is multiplied by 1000 before
						// formatting, so 90 is passed as 90000.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								circleBar_Inner.setProgress(totalKm,Type);
								tv_totalKmRun.setText(Tools.formatDouble(totalKm));
								tv_calories.setText(Tools.formatDouble(kaluri));
								tv_distance.setText(Tools.formatDouble(totalKm));
								tv_timeRun.setText(Tools.getFormatTime(totalTime * 1000));
							}
						}, 1000);
						Log.i("Running", "Running=" + totalKm + "--" + totalTime
								+ "--" + kaluri);
						// Totals are stored as floats, so the double distance loses precision; for
						// example, 3.1415926535 is kept as about 3.1415927.
						SharedPreferences.Editor editor = runSharedPreferences.edit();
						editor.putFloat("runTotalKm", (float) totalKm);
						editor.putFloat("runTotalKal", (float) kaluri);
						editor.putInt("runTotalTime", totalTime);
						editor.commit();
						break;
					case 300:// 服务器错误
						Log.e("error", "请求失败，服务器错误!");
						break;
					case 301:// 无法识别的积步类型
						Log.e("error", "错误，无法识别的积步类型!");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * 监听事件
	 */
	private void addListener() {
		iv_myRecordRun.setOnClickListener(this);
		iv_rankRun.setOnClickListener(this);
		btn_beginRun.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The record and rank screens both get Sign.RUN_RECORD as their flag. Only the start
		// button also calls sendMessageToSystem, right after launching RunActivity.
		switch (v.getId()) {
		case R.id.iv_myRecordRun:
			Intent intent1 = new Intent(getActivity(), MyRecordActivity.class);
			intent1.putExtra("flag", Sign.RUN_RECORD);
			startActivity(intent1);
			break;
		case R.id.iv_rankRun:
			Intent intent3 = new Intent(getActivity(), JibuRankActivity.class);
			intent3.putExtra("flag", Sign.RUN_RECORD);
			startActivity(intent3);
			break;
		case R.id.btn_beginRun:
			Intent intent = new Intent();
			intent.setClass(getActivity(), RunActivity.class);
			intent.putExtra("flag", Sign.RUN_FLAG);
			startActivity(intent);
			sendMessageToSystem();
			break;
		}
	}
	/**
	 * 向系统发送动态与消息
	 */
	private void sendMessageToSystem(){
		// Posts a type 2 dynamic whose content is city followed by street. A null city or street
		// appears as the text null in the content. Success and failure are both only logged.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("content", city+street);
		params.put("type", type);
		HttpUtil.post("dynamic_sendBySystem", params, new MyJsonHttpResponseHandler(getActivity()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("success", "请求成功");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Log.e("Error", "Error",throwable);
			}
			
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so the receiver does not stay registered on
		// the activity after the fragment is destroyed.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
