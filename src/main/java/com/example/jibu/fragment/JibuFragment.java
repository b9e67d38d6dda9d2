/*
 * Builds the step-tracking home screen: it loads a seasonal background from the server, shows
 * today's weather and air quality for the user's city, and lets the user check in for points. A
 * spinner switches between three child fragments for auto step counting, running and cycling; they
 * are kept in a fixed array and swapped with hide and show. onCreateView fixes the call order,
 * because the helpers share the view fields it fills in. The server replies are JSON objects whose
 * "jsonStatus" code picks the outcome.
 */
package com.example.jibu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.jibu.MyApplication;
import com.example.jibu.R;
import com.example.jibu.entity.Jibu;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JibuFragment extends Fragment implements View.OnClickListener{

	private View view;
	private Spinner spinner;
	private AutoStepFragment autoStepFragment;
	private RunFragment runFragment;
	private RideFragment rideFragment;
	/**
	 * Holds the child fragments in the same order as the spinner entries from getData, so a
	 * spinner position doubles as an index into this array.
	 */
	private Fragment[] fragmentArray = null;
	private Button btn_signed;
	private ImageView iv_weather;
	private ImageView iv_background;
	private TextView tv_airIndex;
	private TextView tv_temp;
	private TextView tv_weather;
	/**
	 * Index of the child fragment now shown; it starts at 0 because setViews adds and shows
	 * autoStepFragment first.
	 */
	int currentIndex = 0;
	int selectedIndex;
	private String city;
	private SharedPreferences sharedPreferences;
	/**
	 * Holds -1 when no user id is stored, which onClick treats as not logged in.
	 */
	private int userId;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			view = inflater.inflate(R.layout.fragment_jibu, null);
			if(sharedPreferences == null){
				sharedPreferences = getActivity().getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
			}
			// The view fields are filled in only by the calls below, and the rest depend on them.
			// setViews must run before addListener, which registers listeners on btn_signed and
			// spinner. Any exception is only printed, so a partly set-up view can still be
			// returned.
			userId = sharedPreferences.getInt("user_id", -1);

			setBackGround();
			setViews();
			getWeather();
			addListener();
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}

	private void setViews() {
		// 添加spinner的适配器
		spinner = (Spinner) view.findViewById(R.id.spinner);
		btn_signed = (Button)view.findViewById(R.id.btn_signed);
		iv_weather = (ImageView)view.findViewById(R.id.iv_weather);
		tv_weather = (TextView)view.findViewById(R.id.tv_weather);
		tv_temp = (TextView)view.findViewById(R.id.tv_temp);
		tv_airIndex = (TextView)view.findViewById(R.id.tv_airIndex);

		List<Jibu> list = getData();
		List<Jibu> list2 = getData2();
		MySpinnerAdapter adapter = new MySpinnerAdapter(
				getActivity(), list, list2);
		spinner.setAdapter(adapter);

		//初始化Fragment数组
		autoStepFragment = new AutoStepFragment();
		runFragment = new RunFragment();
		rideFragment = new RideFragment();
		fragmentArray = new Fragment[] { autoStepFragment, runFragment, rideFragment};

		//直接显示fragment1
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.jibufragment_container, autoStepFragment);
		transaction.show(autoStepFragment);
		transaction.commit();

		//检查是否已经签到
		checkSign();
	}

	private void setBackGround() {
		iv_background = (ImageView)view.findViewById(R.id.iv_background);
		HttpUtil.post("seasonIcon_getSeasonIcon", null, new MyJsonHttpResponseHandler(getActivity()){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject object;
				try {
					// Codes other than 200 and 300 change nothing. A JSON error also falls back to
					// the local seasonal drawable.
					switch(response.getInt("jsonStatus")){
					case 200:
						// "jsonResult" is a JSON string nested inside the reply, so it is parsed a
						// second time to reach the icon file name.
						String jsonResult = response.getString("jsonResult");
						object = new JSONObject(jsonResult);
						String icon = object.getString("icon");
						object.getInt("type");
						DisplayImageOptions options = selectImg();
						// The icon file name is appended to the server's upload image path, so an
						// icon "a.jpg" loads from the server URL plus
						// "/hirun/upload/images/a.jpg".
						ImageLoader.getInstance().displayImage(GlobalConsts.getServer() + "/hirun/upload/images/"+icon, iv_background, options);
						// 同时设置本地季节背景
						setFailedBackGround();
						break;
					case 300:
						setFailedBackGround();
						break;
					}
				} catch (JSONException e) {
					setFailedBackGround();
					e.printStackTrace();
				}

			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				setFailedBackGround();
				Log.e("Error", "网络异常，请检查你的网络！", throwable);
			}
		});
	}

	/**
	 * Picks image loading options by season from the current month. Calendar.MONTH counts from 0,
	 * so the +1 turns January into 1, which falls in the winter group with 11 and 12.
	 */
	private DisplayImageOptions selectImg() {
		Calendar cd = Calendar.getInstance();
		Integer month = cd.get(Calendar.MONTH)+1;
		if (month==11||month==12||month==1) {
			return ImageLoaderOptionUtil.getImageDisplayOption("winter");
		}else if (month==2||month==3||month==4) {
			return ImageLoaderOptionUtil.getImageDisplayOption("spring");
		}else if (month==5||month==6||month==7) {
			return ImageLoaderOptionUtil.getImageDisplayOption("summer");
		}else if (month==8||month==9||month==10) {
			return ImageLoaderOptionUtil.getImageDisplayOption("autumn");
		}

		return null;
	}

	/**
	 * Uses the same month-to-season grouping as selectImg, so the local drawable matches the
	 * options passed to the remote load.
	 */
	private void setFailedBackGround(){
		Calendar cd = Calendar.getInstance();
		Integer month = cd.get(Calendar.MONTH)+1;
		if (month==11||month==12||month==1) {
			iv_background.setBackgroundResource(R.drawable.dong);
		}else if (month==2||month==3||month==4) {
			iv_background.setBackgroundResource(R.drawable.chun);
		}else if (month==5||month==6||month==7) {
			iv_background.setBackgroundResource(R.drawable.xia);
		}else if (month==8||month==9||month==10) {
			iv_background.setBackgroundResource(R.drawable.qiu);
		};
	}

	/**
	 * Asks the server whether this user has already signed in and turns the button into a disabled
	 * "already signed in" label if so. A false result, another status or a parse error leaves the
	 * button as it is.
	 */
	private void checkSign() {
		RequestParams requestParams = new RequestParams();
		// The id is sent even when it is -1, the value for no stored user.
		requestParams.put("id", userId);
		HttpUtil.post("user_checkSign", requestParams, new MyJsonHttpResponseHandler(getActivity()) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch(response.getInt("jsonStatus")){
					case 200:
						boolean jsonResult = response.getBoolean("jsonResult");
						if(jsonResult){
							btn_signed.setText("已签到");
							btn_signed.setClickable(false);
						}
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

	private void addListener() {
		btn_signed.setOnClickListener(this);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 to 2 copy straight into selectedIndex; any other position keeps the
				// previous value, so no switch happens.
				switch(position){
				case 0:
					selectedIndex = 0;
					break;
				case 1:
					selectedIndex = 1;
					break;
				case 2:
					selectedIndex = 2;
					break;

				default:
					break;

				}

				// The spinner also reports its initial position 0; that equals currentIndex, so no
				// transaction runs.
				if (selectedIndex != currentIndex) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					// The old fragment is hidden rather than removed, so each child keeps its
					// state while another one is shown.
					transaction.hide(fragmentArray[currentIndex]);
					// Adding a fragment that is already attached would throw, so it is added only
					// on first use.
					if (!fragmentArray[selectedIndex].isAdded()) {
						transaction.add(R.id.jibufragment_container, fragmentArray[selectedIndex]);
					}
					transaction.show(fragmentArray[selectedIndex]).commit();
					currentIndex = selectedIndex;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}

		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signed:
			// Signing in needs a stored user; -1 shows a "not logged in" toast instead of sending
			// a request.
			if(userId!=-1){
				RequestParams requestParams = new RequestParams();
				requestParams.put("id",userId);
				// Uses the plain library handler, so only the codes below are acted on: 200 signs
				// in, 300 is a server error, 301 means already signed in today.
				HttpUtil.post("user_sign",requestParams,new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch(response.getInt("jsonStatus")){
							case 200:
								btn_signed.setText("已签到");
								btn_signed.setClickable(false);
								String jsonResult = response.getString("jsonResult");
								JSONObject jsonObject =new JSONObject(jsonResult);
								// The points earned come from the nested "jsonResult" JSON string,
								// which is parsed a second time.
								int ruleScore = jsonObject.getInt("ruleScore");
								ToastUtil.toast(getActivity(), "签到获得"+ruleScore+"分");
								//发出广播，更新数据
								Intent intent = new Intent("update.me.broadcast.action");
								getActivity().sendBroadcast(intent);

								break;
							case 300:
								ToastUtil.toast(getActivity(), "签到失败，服务器错误！");
								break;
							case 301:
								ToastUtil.toast(getActivity(), "用户已经签到，请勿重复签到！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
			}else{
				ToastUtil.toast(getActivity(), "亲，你还没有登录账号呢");
			}

			break;

		default:
			break;
		}
	}

	private void getWeather(){

		try {
			city = MyApplication.getInstance().getCity();
			// Falls back to a default city when the application has no city stored.
			if(city == null){
				city = "西安";
			}
			// The city is URL-encoded as UTF-8 because the name may contain non-ASCII characters
			// and goes into the query string.
			String city_str = URLEncoder.encode(city,"utf-8");
			// 百度的天气预报接口
			String path = GlobalConsts.getWeatherServer() + "/telematics/v3/weather?location="
					+ city_str
					+ "&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";

			HttpUtil.get(path, new MyJsonHttpResponseHandler(getActivity()) {
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(response.getString("status").equals("success")){
							// Only the first result and its first "weather_data" entry are read,
							// taken as today's forecast for the city.
							JSONObject tempObj = (JSONObject) response.getJSONArray("results").get(0);
							int pm = tempObj.getInt("pm25");

							JSONObject tempWeatherData =   (JSONObject) tempObj.getJSONArray("weather_data").get(0);
							String temperature = tempWeatherData.getString("temperature");
							String weather = tempWeatherData.getString("weather");
							String dayPictureUrl = tempWeatherData.getString("dayPictureUrl");
							String nightPictureUrl = tempWeatherData.getString("nightPictureUrl");

							tv_temp.setText(temperature);
							tv_weather.setText(weather);

							// Maps the PM2.5 value to a text grade; for example, pm 120 fails the
							// first two checks and matches the 100 to 150 band, "slight
							// pollution".
							if(pm<=50){
								tv_airIndex.setText("空气指数：优");
							}else if(pm>50 && pm<=100){
								tv_airIndex.setText("空气指数：良");
							}else if(pm>100 && pm<=150){
								tv_airIndex.setText("空气指数：轻微污染");
							}else if(pm>150 && pm<=200){
								tv_airIndex.setText("空气指数：轻度污染");
							}else if(pm>200 && pm<=300){
								tv_airIndex.setText("空气指数：中度污染");
							}else if(pm>300){
								tv_airIndex.setText("空气指数：重度污染");
							}else{
								tv_airIndex.setText("空气指数：严重污染");
							}

							// 天气
							int changeType = weather.indexOf("转");
							if (changeType > 0) {
								weather = weather.substring(0, changeType);
							}
							Time time = new Time();
							time.setToNow();
							// Hours 7 through 18 count as daytime, so 18:59 shows the day icon and
							// 19:00 shows the night icon.
							if (time.hour >= 7 && time.hour < 19) {
								ImageLoader.getInstance().displayImage(dayPictureUrl, iv_weather);
							} else {
								ImageLoader.getInstance().displayImage(nightPictureUrl, iv_weather);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ToastUtil.toast(getActivity(), "获取天气预报失败");
					Log.e("Error", "Error", throwable);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 选择spinner界面的数据
	private List<Jibu> getData() {
		// Entries shown in the closed spinner; their order must match fragmentArray, because a
		// selected position indexes that array directly.
		List<Jibu> list = new ArrayList<Jibu>();

		list.add(new Jibu(R.drawable.index_jilu_pic0, "自动记步"));
		list.add(new Jibu(R.drawable.ranking_pic10, "跑步"));
		list.add(new Jibu(R.drawable.ranking_pic9, "骑行"));

		return list;
	}

	private List<Jibu> getData2() {
		// Entries shown in the dropdown list; same order and labels as getData but with different
		// icons. It must be at least as long as getData's list, because getCount uses that size.
		List<Jibu> list = new ArrayList<Jibu>();

		list.add(new Jibu(R.drawable.index_pic0, "自动记步"));
		list.add(new Jibu(R.drawable.index_pic3, "跑步"));
		list.add(new Jibu(R.drawable.index_pic2, "骑行"));

		return list;
	}

	// spinner的适配器
	class MySpinnerAdapter extends BaseAdapter {

		private Context context;
		private List<Jibu> list;
		private List<Jibu> list2;

		public MySpinnerAdapter(Context context, List<Jibu> list, List<Jibu> list2) {
			this.context = context;
			this.list = list;
			this.list2 = list2;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position serves as the id, because the items have no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_item_selected, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			TextView textView = (TextView) view.findViewById(R.id.textView);

			imageView.setImageResource(list.get(position).getImgId());
			textView.setText(list.get(position).getType());

			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_item_drop, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			TextView textView = (TextView) view.findViewById(R.id.textView);

			imageView.setImageResource(list2.get(position).getImgId());
			textView.setText(list2.get(position).getType());

			return view;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
