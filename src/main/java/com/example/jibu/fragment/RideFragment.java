/*
 * Shows the user's cumulative riding distance, calories and time on a progress ring and text
 * views, using totals fetched from the server with runType 3 and cached in the "run_file_name"
 * preferences. onCreateView reads the stored user id, binds the views and requests the totals. It
 * also registers a receiver that zeroes the display when the "runing.end.broadcast.action"
 * broadcast arrives, and onDestroy unregisters it. Each successful response updates the views one
 * second later through a Handler and overwrites the cached totals. The three controls open the
 * record, rank or ride screens, and starting a ride also posts a system dynamic built from the
 * city and street.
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
import com.example.jibu.view.CircleBarInnerRide;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RideFragment extends Fragment implements View.OnClickListener{
	private View view;
	private SharedPreferences sharedPreferences;
	private SharedPreferences runSharedPreferences;
	private int userId;

	private ImageView iv_myRecordRide, iv_rankRide;
	private TextView tv_totalKmRide;
	private Button btn_beginRide;
	private TextView tv_calories,tv_distance,tv_timer;
	private CircleBarInnerRide circleBar_Inner;
	/**
	 * Passed as the second argument of every setProgress call on the ring; it is separate from the
	 * lowercase type field, which is sent as the dynamic's "type" parameter.
	 */
	private int Type = 1; //骑行
	/**
	 * Of these three fields only totalKm is read, in setViews, where it is still 0, so the ring
	 * starts empty until server data arrives; the response handler works with its own locals of
	 * the same names.
	 */
	private double totalKm = 0;
	private int totalTime = 0;
	private double kaluri = 0;
	
	private String city,street;
	/**
	 * Sent as the "type" parameter by sendMessageToSystem.
	 */
	private int type = 8; //骑行

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_ride, container, false);

			// The preferences object is created only once per fragment instance; a missing user_id
			// yields -1, and that -1 is still used as the id in the requests below.
			if (sharedPreferences == null) {
				sharedPreferences = getActivity().getSharedPreferences(
						"user_file_name", Context.MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("user_id", -1);
			
			if (runSharedPreferences == null) {
				runSharedPreferences = getActivity().getSharedPreferences(
						"run_file_name", Context.MODE_PRIVATE);
				// The early fetch runs only when no ride distance has been cached yet; the key is
				// written by the success branch of getuserinfoByRunType.
				if(!runSharedPreferences.contains("rideTotalKm")){
					getuserinfoByRunType(userId, 3);
				}
			}
			// City and street are captured once, at view creation, so the dynamic posted when a
			// ride starts uses these values even if they change later.
			city = MyApplication.getInstance().getCity();
			street = MyApplication.getInstance().getStreet();
			setViews();
			addListener();
			
			//注册广播
			IntentFilter filter = new IntentFilter("runing.end.broadcast.action");
			// The receiver is registered on the host activity, and onDestroy removes the same
			// registration.
			getActivity().registerReceiver(broadcastReceiver, filter);
		} catch (Exception e) {
			// Any setup failure is only printed, and the view is returned as far as it was built.
			e.printStackTrace();
		}
		return view;

	}
	private void setViews() {
		circleBar_Inner = (CircleBarInnerRide) view.findViewById(R.id.circleBar_InnerRide);
		iv_myRecordRide = (ImageView) view.findViewById(R.id.iv_myRecordRide);
		iv_rankRide = (ImageView) view.findViewById(R.id.iv_rankRide);
		btn_beginRide = (Button) view.findViewById(R.id.btn_beginRide);
		
		tv_distance = (TextView) view.findViewById(R.id.tv_distanceRide);
		tv_calories = (TextView) view.findViewById(R.id.tv_caloriesRide);
		tv_timer = (TextView) view.findViewById(R.id.tv_timerRide);
		tv_totalKmRide = (TextView) view.findViewById(R.id.tv_totalKmRide);
		
		// The ring's maximum is 6, and progress is the distance cut down to an int, so 3.7 km
		// shows as 3 of 6.
		circleBar_Inner.setMax(6);
		circleBar_Inner.setProgress((int) totalKm,Type);
		circleBar_Inner.startCustomAnimation();
		//从服务器获取数据
		getuserinfoByRunType(userId, 3);
	}
	
	private void getRideData(){
		// Reads the cached totals (floats widened to double, 0 when absent) and applies them to
		// the views one second later, in the same way as the server response.
		final double rideTotalKm = runSharedPreferences.getFloat("rideTotalKm",0);
		final double rideTotalKal = runSharedPreferences.getFloat("rideTotalKal",0);
		final int rideTotalTime = runSharedPreferences.getInt("rideTotalTime", 0);
		//骑行时的数据传值及更新ui
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				circleBar_Inner.setProgress((int) rideTotalKm,Type);
				tv_totalKmRide.setText(Tools.formatDouble(rideTotalKm));
				tv_calories.setText(Tools.formatDouble(rideTotalKal));
				tv_distance.setText(Tools.formatDouble(rideTotalKm));
				// The stored total time is multiplied by 1000 before formatting, so 90 is passed
				// as 90000.
				tv_timer.setText(Tools.getFormatTime(rideTotalTime*1000));
			}
		}, 1000);
	}
	
	//判断用户历史数据，显示到相关控件
	private void getuserinfoByRunType(int userId, int runType) {
		// Sends the user id and run type to "user_infoByRunType"; the response is handled
		// asynchronously by the anonymous handler.
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("runType", runType);
		HttpUtil.post("user_infoByRunType", params, new MyJsonHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Status 200 carries a JSON string in jsonResult that must be parsed a
							// second time; 300 and 301 are only logged, and any other status is
							// ignored.
							int jsonStatus = response.getInt("jsonStatus");
							switch (jsonStatus) {
							case 200:
								String jsonResult = response.getString("jsonResult");
								JSONObject jsonObject = new JSONObject(jsonResult);
								// 获取服务器返回的数据
								jsonObject.getInt("userId");
								final double totalKm = jsonObject.getDouble("totalKm");
								final int totalTime = jsonObject.getInt("totalTime");
								final double kaluri = jsonObject.getDouble("totalKaluri");
								// handler is created together with the fragment, so this runnable
								// runs on that thread's looper one second after the response.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										//赋值到骑行界面
										circleBar_Inner.setProgress((int) totalKm,Type);
										tv_totalKmRide.setText(Tools.formatDouble(totalKm));
										tv_calories.setText(Tools.formatDouble(kaluri));
										tv_distance.setText(Tools.formatDouble(totalKm));
										tv_timer.setText(Tools.getFormatTime(totalTime*1000));
									}
								}, 1000);
								//保存骑行的数据
								SharedPreferences.Editor editor = runSharedPreferences.edit();
								editor.putFloat("rideTotalKm", (float) totalKm);
								editor.putFloat("rideTotalKal", (float) kaluri);
								editor.putInt("rideTotalTime", totalTime);
								editor.commit();
								break;
							case 300:
								Log.e("error", "请求失败，服务器错误!");
								break;
							case 301:
								Log.e("error", "错误，无法识别的积步类型!");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void addListener() {
		iv_myRecordRide.setOnClickListener(this);
		iv_rankRide.setOnClickListener(this);
		btn_beginRide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_myRecordRide:

			Intent intent1 = new Intent(getActivity(),MyRecordActivity.class);
			// The record and rank screens both receive Sign.RIDE_RECORD as their flag.
			intent1.putExtra("flag", Sign.RIDE_RECORD);
			startActivity(intent1);
			break;
		case R.id.iv_rankRide:

			Intent intent3 = new Intent(getActivity(),JibuRankActivity.class);
			intent3.putExtra("flag", Sign.RIDE_RECORD);
			startActivity(intent3);
			break;
		case R.id.btn_beginRide:

			Intent intent = new Intent();
			intent.setClass(getActivity(), RunActivity.class);
			intent.putExtra("flag", Sign.RIDE_FLAG); //骑行
			startActivity(intent);
			// The dynamic is posted as soon as RunActivity is launched, whatever happens during
			// the ride.
			sendMessageToSystem();
			break;
		}

	}
	
	//骑行一次，系统自动发一条消息到动态
	private void sendMessageToSystem(){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// City and street are joined with no separator, so "A" and "B" give "AB"; under Java
		// string concatenation a null part becomes the text "null".
		params.put("content", city+street);
		params.put("type", type);
		HttpUtil.post("dynamic_sendBySystem", params, new MyJsonHttpResponseHandler(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("success", "请求成功");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Log.e("Error", "Error", throwable);
			}
		});
	}
	
	private Handler handler = new Handler();
	/**
	 * 广播receiver
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the views are zeroed; the cached totals in run_file_name are left unchanged.
			if(action.equals("runing.end.broadcast.action")){
				//接收到广播以后界面全部清零
				Log.i("TAG", "骑行清零...");
				circleBar_Inner.setProgress(0,Type);
				tv_totalKmRide.setText(Tools.formatDouble(0d));
				tv_calories.setText(Tools.formatDouble(0d));
				tv_distance.setText(Tools.formatDouble(0d));
				tv_timer.setText(Tools.getFormatTime(0));
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁注册的receiver
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
