/*
 * Shows the user's habit goals grouped by category for one chosen day of the current week.
 * onCreateView reads the stored user id, takes today as signTime, builds the week strip and
 * listeners, registers for goal-change broadcasts and then loads data. Tapping a day rewrites
 * signTime, rebuilds the strip so the new day is highlighted, and reloads. Every load rebuilds the
 * list adapter and reapplies the delete mode held in isEdit. The receiver registered at creation
 * is unregistered in onDestroy.
 */
package com.example.jibu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.jibu.R;
import com.example.jibu.activity.HasBeenAddedGoalActivity;
import com.example.jibu.adapter.MyExpandableAdapter;
import com.example.jibu.entity.ActionList;
import com.example.jibu.entity.CurrentAllList;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.Sign;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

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
 * 习惯：按分类显示我的目标，选择本周的某一天打卡
 */
public class HabitFragment extends Fragment {
	/**
	 * Weekday labels in Monday-first order, matched by index to the seven days that getWeekView
	 * walks forward from Monday.
	 */
	private static final String[] WEEK = { "一", "二", "三", "四", "五", "六", "日" };
	private View view;
	private ViewFlipper flipper1;
	private ExpandableListView expandablv_action;
	private Button bt_edit;
	private MyExpandableAdapter adapter;
	/**
	 * Parents and children of the expandable list: son_list entry i holds the goals of action_list
	 * entry i, and the child click handler depends on that pairing.
	 */
	private List<ActionList> action_list = new ArrayList<ActionList>();
	private List<List<CurrentAllList>> son_list = new ArrayList<List<CurrentAllList>>();
	private String signTime; // 选中的日期 yyyy-MM-dd
	private boolean isEdit; // 是否处于删除模式
	/**
	 * Read once when the view is created; -1 means no stored id and makes getData return without a
	 * request.
	 */
	private int userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_habit, null);
		SharedPreferences sp = getActivity().getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
		userId = sp.getInt("user_id", -1);
		// Uses the same yyyy-MM-dd form as the dates getWeekView makes, so equals() can find
		// today's cell.
		signTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		setViews();
		addListener();
		// Balanced by the unregister in onDestroy.
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(Sign.GOAL_DATA_CHANGE));
		getData();
		return view;
	}

	private void setViews() {
		flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
		expandablv_action = (ExpandableListView) view.findViewById(R.id.expandablv_action);
		bt_edit = (Button) view.findViewById(R.id.bt_edit);
		// The flipper holds a single week view; a day tap removes it and adds a freshly built one.
		flipper1.addView(getWeekView());
	}

	// 本周七天，点击某天则显示那天的打卡情况
	private View getWeekView() {
		// Each call builds a new strip; nothing is reused between calls.
		LinearLayout week = new LinearLayout(getActivity());
		Calendar cal = Calendar.getInstance();
		// Setting Monday as the first weekday before moving to MONDAY keeps the strip on the
		// current Monday-to-Sunday week; with a Sunday-first calendar, a Sunday would move forward
		// to the next Monday.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 7; i++) {
			// Final per iteration, so each cell's listener keeps its own date while cal keeps
			// moving.
			final String date = df.format(cal.getTime());
			TextView tv_day = new TextView(getActivity());
			tv_day.setGravity(Gravity.CENTER);
			// Weekday label over the day of the month, e.g. a Monday that falls on day 3 shows 一
			// above 3.
			tv_day.setText(WEEK[i] + "\n" + cal.get(Calendar.DAY_OF_MONTH));
			// Only the cell whose date equals signTime gets the accent color; all others are
			// black.
			tv_day.setTextColor(date.equals(signTime) ? Color.parseColor("#21B593") : Color.BLACK);
			tv_day.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signTime = date;
					// The whole strip is rebuilt rather than recolored, which moves the highlight
					// to the tapped day.
					flipper1.removeAllViews();
					flipper1.addView(getWeekView());
					getData();
				}
			});
			// Zero width with weight 1 splits the row into seven equal columns.
			week.addView(tv_day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			// Month and year roll over by themselves, e.g. from day 31 to day 1 of the next month.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return week;
	}

	private void addListener() {
		bt_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first successful load there is no adapter, so the button does nothing
				// and isEdit stays unchanged.
				if (adapter == null) {
					return;
				}
				if (isEdit) {
					adapter.hideDeleteImageView();
					adapter.notifyDataSetChanged();
					bt_edit.setText("编辑");
				} else {
					adapter.showDeleteImageView();
					bt_edit.setText("完成");
				}
				// Flipped only after the adapter call; getData reads it to put each new adapter
				// into the same mode.
				isEdit = !isEdit;
			}
		});
		// 点击已加入的目标，查看它在选中那天的详情
		expandablv_action.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getActivity(), HasBeenAddedGoalActivity.class);
				intent.putExtra("flag", 1);
				// Passes flag 1, the tapped child's goal id and the selected day; the goal id is
				// looked up in son_list, so that list must match what the adapter shows.
				intent.putExtra("goalId", son_list.get(groupPosition).get(childPosition).getGoalId());
				intent.putExtra("queryDate", signTime);
				startActivity(intent);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	// 获取我的目标：所有分类，每个分类下是已加入的目标
	private void getData() {
		// No stored user id: send no request and leave the list as it is.
		if (userId == -1) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("signTime", signTime);
		HttpUtil.post("usergoal_list", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only statuses 200 and 300 are handled; any other status ends the callback
					// with no change and no message.
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONArray array = new JSONArray(response.getString("jsonResult"));
						// Parents come from the top-level elements; children come from each
						// element's child array in the same order, which keeps index i aligned.
						action_list = JSONPaser.parseActionList(array);
						// A new list replaces the old one instead of clearing it, since the
						// adapter still on screen was built on the old list.
						son_list = new ArrayList<List<CurrentAllList>>();
						for (int i = 0; i < array.length(); i++) {
							son_list.add(JSONPaser.parseCurrentAllList(array.getJSONObject(i).getJSONArray("child")));
						}
						// Rebuilt on every load with the current signTime, so the adapter reflects
						// the selected day.
						adapter = new MyExpandableAdapter(getActivity(), action_list, son_list, signTime);
						// Keeps delete mode across reloads caused by day taps or broadcasts.
						if (isEdit) {
							adapter.showDeleteImageView();
						}
						expandablv_action.setAdapter(adapter);
						// Expands every category so all goals show without a tap.
						for (int i = 0; i < action_list.size(); i++) {
							expandablv_action.expandGroup(i);
						}
						break;
					case 300:
						Toast.makeText(getActivity(), "获取失败，服务器错误！", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					// On a JSON error the trace is printed and the adapter already on screen stays
					// in place.
					e.printStackTrace();
				}
			}
		});
	}

	// 目标增删、打卡后刷新
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads for the day currently selected, which is not always today.
			getData();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
