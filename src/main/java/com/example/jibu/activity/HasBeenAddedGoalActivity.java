/*
 * Shows one goal's detail for the signed-in user, with a paged list of sign-in records for a
 * single date, and lets the user sign in or cancel. onCreate reads the user id from preferences
 * and the goal id and date from the intent, then fires two independent async POSTs.
 * goal_detailSelected fills the header views and icon grids, and goal_todayList appends records to
 * the list shared with the adapter. A successful sign or cancel sends UPDATE_DETAIL to the
 * handler, which reloads both requests from page 1 and broadcasts a change action. Pull-to-refresh
 * restarts at page 1 and load-more fetches the next page, each after a 2-second delay.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.adapter.RegisterListAdapter;
import com.example.jibu.adapter.TimesGridViewAdapter;
import com.example.jibu.entity.PunchCardRecord;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.ListViewUtil;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.XScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll view's listener so its pull-refresh and load-more gestures arrive in
 * onRefresh and onLoadMore.
 */
public class HasBeenAddedGoalActivity extends Activity implements XScrollView.IXScrollViewListener{

	private ImageView iv_big_is_register;
	private ImageView iv_small_is_register;
	private TextView tv_activity,tv_people_count;
	private TextView tv_actual_Count,tv_goal_Count;
	private TextView tv_day;
	private TextView tv_datetime;
	private TextView tv_tips;
	private TextView tv_is_register;
	private LinearLayout ll_common, ll_footstep;
	private GridView gv_times_day;
	private GridView gv_times_month;
	private ListView lv_register;

	private TextView tv_totalCount;
	private LinearLayout ll_total;

	private XScrollView xsv_register;
	private RegisterListAdapter adapter;
	/**
	 * Shared with RegisterListAdapter; GoalTodayList only appends to it, so every reload path
	 * clears it first and then notifies the adapter.
	 */
	private List<PunchCardRecord> list = new ArrayList<PunchCardRecord>();
	/**
	 * Being static, this count survives across instances of the activity within the same process.
	 */
	private static int refreshCnt = 0;
	/**
	 * One-based page number sent to goal_todayList; reset to 1 on refresh or update and
	 * incremented by geneItems.
	 */
	private int page = 1;
	private int start = 0;
	
	private SharedPreferences sp;
	/**
	 * Stays -1 when no id is stored, and onCreate then skips both loads.
	 */
	private int userId;
	private int goalId;
	private String goalName;
	private int isFinish;
	private int healthGoalTypeId;
	private int todayWalkStep;
	private int walkStep;
	private int yearCount = 0;
	private int totalCount = 0;
	/**
	 * Sent as queryDate and signTime; holds the caller's date for flag 1 or the current time for
	 * flag 2, and stays null otherwise.
	 */
	private String signTime;
	private int planCount;// 计划次数
	private int weekTotalCount;// 一周完成量
	private int userCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		setContentView(R.layout.activity_hasbeen_added_goal);
		//初始化Sp
		if (sp == null) {
			sp = getSharedPreferences("user_file_name",Context.MODE_APPEND);
		}
		// 从sp获取用户id
		userId = sp.getInt("user_id", -1);
		// 获取数据
		int flag = getIntent().getIntExtra("flag", -1);
		// Any flag other than 1 or 2 leaves goalId at its default 0 and signTime null.
		switch (flag) {
		case 1:
			goalId = getIntent().getIntExtra("goalId", -1);
			signTime = getIntent().getStringExtra("queryDate");
			break;
		case 2:
			goalId = getIntent().getIntExtra("goalId", -1);
			signTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			break;
		default:
			break;
		}
		
		// 初始化控件
		setViews();
		
		// The two requests are not chained, so their responses may arrive in either order.
		if(userId != -1){
			Goal_DetailSelected();
			GoalTodayList(signTime, goalId, page);
		}
	}catch(Exception e){
		e.printStackTrace();
	}
  		
}
	private void setViews() {
		iv_big_is_register = (ImageView) findViewById(R.id.iv_big_is_register);
		iv_small_is_register = (ImageView) findViewById(R.id.iv_small_is_register);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		tv_people_count = (TextView) findViewById(R.id.tv_people_count);
		tv_actual_Count = (TextView) findViewById(R.id.tv_actual_Count);
		tv_goal_Count = (TextView) findViewById(R.id.tv_goal_Count);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_datetime = (TextView) findViewById(R.id.tv_datetime);
		tv_is_register = (TextView) findViewById(R.id.tv_is_register);
		ll_common = (LinearLayout) findViewById(R.id.ll_common);
		ll_footstep = (LinearLayout) findViewById(R.id.ll_footstep);
		gv_times_day = (GridView) findViewById(R.id.gv_times_day);
		gv_times_month = (GridView) findViewById(R.id.gv_times_month);

		tv_totalCount = (TextView) findViewById(R.id.tv_totalCount);
		ll_total = (LinearLayout) findViewById(R.id.ll_total);

		xsv_register = (XScrollView) findViewById(R.id.xsv_register);
		// Enables the scroll view's pull-to-refresh, load-more and auto-load, all reported through
		// this activity's listener methods.
		xsv_register.setPullRefreshEnable(true);
		xsv_register.setPullLoadEnable(true);
		xsv_register.setAutoLoadEnable(true);
		xsv_register.setIXScrollViewListener(this);

		// The record list and its empty-state tip live in a separately inflated layout that is
		// handed to the scroll view with setView.
		View content = LayoutInflater.from(this).inflate(R.layout.scrollview_list_content_2, null);

		if (content != null) {
			lv_register = (ListView) content.findViewById(R.id.content_list);
			tv_tips = (TextView) content.findViewById(R.id.tv_tips);
			adapter = new RegisterListAdapter(this, list);
			lv_register.setAdapter(adapter);
			// Turning focus off keeps the ListView from taking focus inside the scrolling
			// container.
			lv_register.setFocusable(false);
			lv_register.setFocusableInTouchMode(false);
		}
		xsv_register.setView(content);
	}

	/**
	 * Serves both as the UPDATE_DETAIL target and as the timer for the delayed refresh and
	 * load-more runnables; onDestroy clears it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The list is cleared before refetching page 1 because GoalTodayList appends, so
			// keeping old rows would duplicate them.
			case UPDATE_DETAIL:
				Goal_DetailSelected();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				GoalTodayList(signTime, goalId, page);
				break;
			}
		};
	};
	private static final int UPDATE_DETAIL = 102;
	/**
	 * Posts userId, goalId and queryDate; on status 200 the jsonResult string is parsed again as
	 * an object, and a missing key throws JSONException, which leaves the remaining views
	 * unchanged.
	 */
	private void Goal_DetailSelected(){
		
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("goalId", goalId);
		params.put("queryDate", signTime);
		HttpUtil.post("goal_detailSelected", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status codes other than 200 and 300 get no response in the UI.
					switch (response.getInt("jsonStatus")) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONObject obj = new JSONObject(jsonResult);
						goalName = obj.getString("goalName");
						isFinish = obj.getInt("isFinish");
						healthGoalTypeId = obj.getInt("healthGoalTypeId");
						todayWalkStep = obj.getInt("todayWalkStep");
						walkStep = obj.getInt("walkStep");
						yearCount = obj.getInt("yearCount");
						totalCount = obj.getInt("totalCount");

						planCount = obj.getInt("planCount");
						weekTotalCount = obj.getInt("weekTotalCount");
						userCount = obj.getInt("userCount");
						
						tv_activity.setText(goalName);
						// 0 means not signed and 1 means signed; onClick later uses the same value
						// to choose between signing and cancelling.
						switch (isFinish) {
						case 0:
							iv_big_is_register.setImageResource(R.drawable.daka_no);
							tv_is_register.setText("快来打卡");
							break;
						case 1:
							iv_big_is_register.setImageResource(R.drawable.daka_yes);
							tv_is_register.setText("已经打卡");
							break;
						default:
							break;
						}
						
						// Type 1 shows the common layout and type 2 the step layout; INVISIBLE
						// keeps the hidden one's space in the layout.
						switch (healthGoalTypeId) {
						case 1:
							ll_footstep.setVisibility(View.INVISIBLE);
							ll_common.setVisibility(View.VISIBLE);
							break;
						case 2:
							ll_footstep.setVisibility(View.VISIBLE);
							ll_common.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
						}
						
						// 日完成量
						List<Integer> daytimes = getDayTimes();
						TimesGridViewAdapter adapter1 = new TimesGridViewAdapter(daytimes, HasBeenAddedGoalActivity.this);
						gv_times_day.setAdapter(adapter1);

						// 月完成量
						List<Integer> monthtimes = getMonthTimes();
						TimesGridViewAdapter adapter2 = new TimesGridViewAdapter(monthtimes, HasBeenAddedGoalActivity.this);
						gv_times_month.setAdapter(adapter2);
						
						
						tv_actual_Count.setText(todayWalkStep + "");
						tv_goal_Count.setText(walkStep + "");
						// Both date views get the same formatted text.
						if (signTime != null) {
							tv_datetime.setText(Tools.getFormatDate2(signTime));
							tv_day.setText(Tools.getFormatDate2(signTime));
						}
						
						tv_people_count.setText(String.valueOf(userCount));
						

						// 总打卡次数
						if (totalCount == 0) {
							ll_total.setVisibility(View.GONE);
						} else {
							ll_total.setVisibility(View.VISIBLE);
							tv_totalCount.setText(String.valueOf(totalCount));
						}
						
						
						break;
					case 300:
						Toast.makeText(HasBeenAddedGoalActivity.this, "获取失败，服务器错误！", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	// 获取月完成量
	private List<Integer> getMonthTimes() {
		// Builds twelve slots: yearCount flower icons, then grey ones. For example, yearCount 5
		// gives 5 flowers and 7 grey; above 12 the second loop never runs and the list exceeds
		// twelve.
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < yearCount; i++) {
			list.add(R.drawable.health_hui_flower);
		}
		for (int i = 0; i < 12 - yearCount; i++) {
			list.add(R.drawable.health_hui_syc);
		}
		return list;
	}

	// 获取日完成量
	private List<Integer> getDayTimes() {

		// Filled icons for the week's completions, then hollow ones up to planCount. For example,
		// plan 5 with 3 done gives 3 filled and 2 hollow, while plan 3 with 4 done gives 4 filled
		// and none hollow.
		List<Integer> list = new ArrayList<Integer>();

		if (planCount > weekTotalCount) {
			for (int i = 0; i < weekTotalCount; i++) {
				list.add(R.drawable.health_shixin);
			}
			for (int i = weekTotalCount; i < planCount; i++) {
				list.add(R.drawable.health_kongxin);
			}
		} else {
			for (int i = 0; i < weekTotalCount; i++) {
				list.add(R.drawable.health_shixin);
			}
		}
		return list;
	}
	
	/**
	 * The parameters shadow the fields of the same names. Parsed records are appended to the
	 * shared list, and visibility depends on this page's size alone.
	 */
	private void GoalTodayList(String signTime ,int goalId,int page){
		
		RequestParams params = new RequestParams();
		params.put("signTime", signTime);
		params.put("goalId", goalId);
		params.put("page", page);
		HttpUtil.post("goal_todayList", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
							try {
								switch (response.getInt("jsonStatus")) {
								case 200:
									String jsonResult = response.getString("jsonResult");
									
									JSONArray array = new JSONArray(jsonResult);
									
									// An empty page shows the tip in place of the list; fewer than
									// 10 records hides the scroll view's extra part, and 10 or
									// more shows it.
									if (array == null || array.length() == 0) {
										xsv_register.setXScrollViewVisibility(View.GONE);
										lv_register.setVisibility(View.GONE);
										tv_tips.setVisibility(View.VISIBLE);
									}else if(array.length() > 0 && array.length() < 10){
										lv_register.setVisibility(View.VISIBLE);
										tv_tips.setVisibility(View.GONE);
										xsv_register.setXScrollViewVisibility(View.GONE);
									}else{
										lv_register.setVisibility(View.VISIBLE);
										tv_tips.setVisibility(View.GONE);
										xsv_register.setXScrollViewVisibility(View.VISIBLE);
									}
									
									list.addAll(JSONPaser.parseRegisterList(array));
									adapter.notifyDataSetChanged();
									// Called after the adapter is notified, so the helper works
									// with the updated rows.
									ListViewUtil.setListViewHeightBasedOnChildren(lv_register);
									break;
								case 300:
									Toast.makeText(HasBeenAddedGoalActivity.this, "获取失败，服务器错误！", Toast.LENGTH_SHORT).show();
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
			
			}
		});
	}
	
	/**
	 * Shows a message dialog whose single button only dismisses it.
	 */
	protected void registerDialog(String msg) {
		View view = View.inflate(this, R.layout.dialog_register, null);
		final AlertDialog registerDialog = new AlertDialog.Builder(this).setView(view).create();
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		Button btn_setData = (Button) view.findViewById(R.id.btn_setData);
		tv_message.setText(msg);
		btn_setData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerDialog.dismiss();
			}
		});

		registerDialog.show();
	}
	
	/**
	 * Branches on the clicked view's id. The big image toggles sign state according to isFinish
	 * from the last detail load.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_editgoal_back:
			finish();
			break;
		case R.id.iv_big_is_register:
			if (isFinish == 0) {
				Register();
			} else {
				unRegister();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Allows signing only when signTime falls on today's date; earlier or later dates get an
	 * explanatory dialog and no request.
	 */
	private void Register() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("goalId", goalId);
		params.put("signTime", signTime);
		try {
			// Parsing with yyyy-MM-dd reads only the leading date, so a full date-time string from
			// flag 2 still parses.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(signTime);
			int signDay = date.getDate();
			// Counts months since 1900 because Date.getYear returns the year minus 1900. For
			// example, 2020-03 gives 120*12+2 = 1442; currentMonth uses the same scale so the two
			// compare directly.
			int signMonth = date.getYear() * 12 + date.getMonth();
			
			Calendar cal = Calendar.getInstance();
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);
			int currentMonth = (cal.get(Calendar.YEAR) - 1900) * 12 + cal.get(Calendar.MONTH);
			
			// A past date shows the missed message and a future date the not-yet message; only an
			// equal month and day reaches the POST.
			if(signMonth < currentMonth || signMonth == currentMonth && signDay < currentDay){
				registerDialog("这一天已经错过 准备好迎接新的一天吧~~");
				return;
			}else if(signMonth > currentMonth || signMonth == currentMonth && signDay > currentDay ){
				registerDialog("这一天还没到来 将您的热情留给明天吧~~");
				return;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		HttpUtil.post("usergoal_sign", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:
								Toast.makeText(HasBeenAddedGoalActivity.this, "打卡成功", Toast.LENGTH_SHORT).show();
								tv_is_register.setText("已经打卡");

								// Triggers a full reload of detail and records; the broadcast
								// notifies other receivers that goal data changed.
								handler.sendEmptyMessage(UPDATE_DETAIL);
								
								Intent intent = new Intent("goal.data.change.broadcast.action");
								sendBroadcast(intent);
								
								break;
							// Per its message, 201 means the step target was not reached.
							case 201:
								ToastUtil.toast(HasBeenAddedGoalActivity.this, "没有达到目标步数，不能打卡！");
								break;
							case 300:
								ToastUtil.toast(HasBeenAddedGoalActivity.this, "打卡失败，服务器错误！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		
		}});
	}

	/**
	 * Unlike Register, cancelling applies no date check.
	 */
	private void unRegister() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("goalId", goalId);
		params.put("signTime", signTime);

		HttpUtil.post("usergoal_cancelSign", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						Toast.makeText(HasBeenAddedGoalActivity.this, "取消成功！", Toast.LENGTH_SHORT).show();
					
						tv_is_register.setText("快来打卡");
						
						handler.sendEmptyMessage(UPDATE_DETAIL);
						
						Intent intent = new Intent("goal.data.change.broadcast.action");
						sendBroadcast(intent);
						
						break;
					case 300:
						Toast.makeText(HasBeenAddedGoalActivity.this, "取消失败，服务器错误！！", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Advances to the next page and appends its records to the current list.
	 */
	private void geneItems() {

		page++;

		GoalTodayList(signTime, goalId, page);
	}

	/**
	 * Stops both indicators right after the request is issued, without waiting for its response.
	 */
	private void onLoad() {
		xsv_register.stopRefresh();
		xsv_register.stopLoadMore();
		xsv_register.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {

		// After 2 seconds, the counter is bumped, the list cleared and page 1 refetched.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				GoalTodayList(signTime, goalId, page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After 2 seconds, fetches the next page.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed runnables and UPDATE_DETAIL messages so they cannot run after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
