/*
 * Shows the signed-in user's walk, run or ride records as a paged list filtered by a calendar
 * month or a single day, with the record type fixed once from the intent's flag extra. setViews
 * binds the list to the one adapter and list for that type, then requests page 1 of the current
 * month. The month buttons, day taps and pull-to-refresh each clear that list, reset page to 1,
 * raise a generation counter and request again, while load-more fetches the next page and appends
 * it. A reply is dropped if the generation changed after it was sent, so only rows from the latest
 * query reach the list.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.MyWalkRecordAdapter;
import com.example.jibu.adapter.RunAndRideRecordAdapter;
import com.example.jibu.entity.MyRecord;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.util.Tools;
import com.example.jibu.view.CalendarView;
import com.example.jibu.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordActivity extends Activity implements XListView.IXListViewListener {
	private CalendarView calendar;
	private ImageButton bt_left;
	private TextView tv_calendar;
	private ImageButton bt_right;
	private XListView lv_my_record;
	private SharedPreferences sharedPreferences;
	/**
	 * Values sent as dateType: 0 asks for a single day, 1 for a whole month.
	 */
	private static final int dateType_day = 0;
	private static final int dateType_month = 1;
	/**
	 * Read from the user_file_name preferences; it is -1 when no id is stored and is sent as is.
	 */
	private int userId;
	/**
	 * Record type from the intent, which picks the adapter, the list and runType (1 walk, 2 run, 3
	 * ride); with the default -1 no adapter is set and no request is sent.
	 */
	private int flag;// 标识符
	private SimpleDateFormat format;
	/**
	 * Sent as queryDate: today as yyyy-MM-dd at start, day 1 of the shown month after a month
	 * button, or the tapped day.
	 */
	private String queryDate;
	private int dateType = dateType_month;// 当前查询按天还是按月
	/**
	 * 记录刷新次数的变量
	 */
	private static int refreshCnt = 0;
	/**
	 * 访问网络序列化时的起始值/刷新时重新序列化
	 */
	private int start = 0;
	/**
	 * 获取数据的起始页
	 */
	private int page=1;
	/**
	 * Runs the pull-to-refresh and load-more work 2000 ms later on the main thread.
	 */
	private Handler handler = new Handler();
	private MyWalkRecordAdapter walkAdapter;
	private RunAndRideRecordAdapter runAdapter;
	private RunAndRideRecordAdapter rideAdapter;
	/**
	 * One list per record type; only the one matching flag is ever filled.
	 */
	private List<MyRecord> walkList = new ArrayList<MyRecord>();
	private List<MyRecord> runList = new ArrayList<MyRecord>();
	private List<MyRecord> rideList = new ArrayList<MyRecord>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_record);
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name",
					MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", -1);
		// setViews must run first, because it creates format and queryDate, which addListener
		// parses to position the calendar.
		setViews();
		addListener();

	}
	private void setViews() {
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) this.findViewById(R.id.calendar);
		bt_left = (ImageButton) this.findViewById(R.id.bt_left);
		tv_calendar = (TextView) this.findViewById(R.id.tv_calendar);
		bt_right = (ImageButton) this.findViewById(R.id.bt_right);
		lv_my_record = (XListView) this.findViewById(R.id.lv_my_record);
		lv_my_record.setPullLoadEnable(true);
		lv_my_record.setPullRefreshEnable(true);
		lv_my_record.setXListViewListener(this);
		lv_my_record.setRefreshTime(Tools.getTime());
		
		Date currentTime = new Date();
		queryDate = format.format(currentTime);
		switch (flag) {
		case Sign.WALK_RECORD:
			walkAdapter = new MyWalkRecordAdapter(this, walkList);
			lv_my_record.setAdapter(walkAdapter);
			// First load is today's month (dateType 1), page 1. start is still 0, so the reply is
			// kept unless a reset happens before it arrives.
			user_RunRecord(userId,1,queryDate, 1, page);	
			break;
		case Sign.RUN_RECORD:
			runAdapter = new RunAndRideRecordAdapter(this, runList, flag);
			lv_my_record.setAdapter(runAdapter);
			user_RunRecord(userId, 2, queryDate,1,page);	
			break;
		case Sign.RIDE_RECORD:
			rideAdapter = new RunAndRideRecordAdapter(this, rideList, flag);
			lv_my_record.setAdapter(rideAdapter);
			user_RunRecord(userId, 3, queryDate,1,page);	
			break;
		default:
			break;
		}

	}

	/**
	 * 获取用户步行跑步或骑车记录
	 */
	private void user_RunRecord(int userId, int runType, String queryDate,int dateType,int page) {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("runType", runType);
		params.put("queryDate", queryDate);
		params.put("dateType", dateType);
		params.put("page", page);
		// Snapshot of the generation at send time. For example, page 1 is sent with start 3, then
		// a day tap makes start 4, so the late reply fails the check below and is ignored.
		final int current = start;
		HttpUtil.post(GlobalConsts.USER_RUNRECORD, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (current != start) { // 换了日期或刷新之后才到的旧回复
							return;
						}
						try {
							int status = response.getInt("jsonStatus");
							switch (status) {
							case 200:
								String jsonResult = response
										.getString("jsonResult");
								JSONArray array = new JSONArray(jsonResult);
								// Fewer than 10 items is treated as the last page and hides the
								// load-more footer; 10 or more keeps it visible.
								if (array==null||array.length() < 10) {
									lv_my_record
											.setXListViewFooterViewVisibility(View.GONE);
								}else {
									lv_my_record
									.setXListViewFooterViewVisibility(View.VISIBLE);
								}
								// Rows are appended, not replaced, so load-more pages accumulate;
								// each reset clears the list before it sends.
								switch (flag) {
								case Sign.WALK_RECORD:
									walkList.addAll(JSONPaser
											.parseMyWalkRecord(array));
									walkAdapter.notifyDataSetChanged();
									break;
								case Sign.RUN_RECORD:
									runList.addAll(JSONPaser
											.parseRunRecord(array));
									runAdapter.notifyDataSetChanged();
									break;
								case Sign.RIDE_RECORD:
									rideList.addAll(JSONPaser
											.parseRunRecord(array));
									rideAdapter.notifyDataSetChanged();
									break;
								default:
									break;
								}
								break;
							// Codes 300 and 301 only show a toast; other statuses and JSON errors
							// leave the list unchanged.
							case 300:
								ToastUtil.toast(MyRecordActivity.this,
										"请求失败，服务器错误!");
								break;
							case 301:
								ToastUtil.toast(MyRecordActivity.this,
										"错误，无法识别的积步类型!");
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
		// Single selection, so day taps take the else branch of the item listener.
		calendar.setSelectMore(false);
		try {
			Date date = format.parse(queryDate);
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 获取日历中年月
		String[] ya = calendar.getYearAndMonth().split("-");
		// getYearAndMonth gives year and month joined by '-', split here for the header.
		tv_calendar.setText(ya[0] + "年" + ya[1] + "月");
		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickLeftMonth().split("-");
				tv_calendar.setText(ya[0] + "年" + ya[1] + "月");
				// A month query uses day 1 of the shown month, with the day not zero-padded, and
				// dateType 1.
				queryDate = ya[0]+"-"+ya[1]+"-"+1;
				dateType = dateType_month;
				// refreshCnt is static, so the counter keeps rising across instances of this
				// activity; only equality between start and the captured value matters.
				start = ++refreshCnt; // 之前的请求作废
				switch (flag) {
				case Sign.WALK_RECORD:
					walkList.clear();
					walkAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId,1,queryDate, dateType_month, page);	
					break;
				case Sign.RUN_RECORD:
					runList.clear();
					runAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId, 2, queryDate,dateType_month,page);	
					break;
				case Sign.RIDE_RECORD:
					rideList.clear();
					rideAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId, 3, queryDate,dateType_month,page);	
					break;
				default:
					break;
				}

			}
		});

		bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				tv_calendar.setText(ya[0] + "年" + ya[1] + "月");
				queryDate = ya[0]+"-"+ya[1]+"-"+1;
				dateType = dateType_month;
				start = ++refreshCnt; // 之前的请求作废
				switch (flag) {
				case Sign.WALK_RECORD:
					walkList.clear();
					walkAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId,1,queryDate, dateType_month, page);	
					break;
				case Sign.RUN_RECORD:
					runList.clear();
					runAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId, 2, queryDate,dateType_month,page);	
					break;
				case Sign.RIDE_RECORD:
					rideList.clear();
					rideAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId, 3, queryDate,dateType_month,page);	
					break;

				default:
					break;
				}
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				if (calendar.isSelectMore()) {
					
				} else {
					// A tapped day is queried alone (dateType 0), in the same yyyy-MM-dd form as
					// the first load.
					queryDate = format.format(downDate); 
					dateType = dateType_day;
					start = ++refreshCnt; // 之前的请求作废
					switch (flag) {
					case Sign.WALK_RECORD:
						walkList.clear();
						walkAdapter.notifyDataSetChanged();
						page=1;
						user_RunRecord(userId,1, queryDate,dateType_day,page);	
						break;
					case Sign.RUN_RECORD:
						runList.clear();
						runAdapter.notifyDataSetChanged();
						page=1;
						user_RunRecord(userId,2,queryDate,dateType_day,page);	
						break;
					case Sign.RIDE_RECORD:
						rideList.clear();
						rideAdapter.notifyDataSetChanged();
						page=1;
						user_RunRecord(userId,3,queryDate,dateType_day,page);	
						break;

					default:
						break;
					}
				}
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Closes the screen for the back view; other ids are ignored.
		case R.id.iv_back_Myrecord:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 加载更多
	 */
	private void getItems() {
		// Advances page before sending and keeps queryDate and dateType, so the next page of the
		// current month or day is appended. start is unchanged, so the reply is kept unless a
		// reset comes first.
		page++;
		switch (flag) {
		case Sign.WALK_RECORD:
			user_RunRecord(userId,1,queryDate, dateType, page);	
			break;
		case Sign.RUN_RECORD:
			user_RunRecord(userId, 2, queryDate,dateType,page);	
			break;
		case Sign.RIDE_RECORD:
			user_RunRecord(userId, 3, queryDate,dateType,page);		
			break;
		default:
			break;
		}
	}

	/**
	 * 停止刷新方法
	 */
	private void onLoad() {
		// Ends both pull indicators and stamps the refresh time. The callers run it right after
		// sending, not when the reply arrives.
		lv_my_record.stopRefresh();
		lv_my_record.stopLoadMore();
		lv_my_record.setRefreshTime(Tools.getTime());
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, restarts the current query from page 1 under a new generation, keeping
		// the month-or-day mode held in dateType.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				start = ++refreshCnt;
				switch (flag) {
				case Sign.WALK_RECORD:
					walkList.clear();
					walkAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId,1,queryDate, dateType, page);	
					break;
				case Sign.RUN_RECORD:
					runList.clear();
					runAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId, 2, queryDate,dateType,page);	
					break;
				case Sign.RIDE_RECORD:
					rideList.clear();
					rideAdapter.notifyDataSetChanged();
					page=1;
					user_RunRecord(userId, 3, queryDate,dateType,page);	
					break;
				default:
					break;
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				getItems();
				// This notify runs before the next page arrives; the success callback notifies
				// again once the rows are appended.
				switch (flag) {
				case Sign.WALK_RECORD:
					walkAdapter.notifyDataSetChanged();
					break;
				case Sign.RUN_RECORD:
					runAdapter.notifyDataSetChanged();
					break;
				case Sign.RIDE_RECORD:
					rideAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				onLoad();
			}
		}, 2000);
		
	}

}
