/*
 * Feeds a two-level expandable list: each group row is a goal category from action_list, and each
 * child row is a goal from the matching son_list entry, drawn with progress icons, a sign-in icon
 * and either a delete icon or an arrow. A tap on a child's icon first stores that goal's id in a
 * field. A dialog or request method then reads the field and posts userId, goalId and, for
 * sign-in, signTime to usergoal_delete, usergoal_sign or usergoal_cancelSign. A reply with status
 * 200 sends the goal.data.change.broadcast.action broadcast so a listener can reload the lists.
 * Sign-in and cancel are refused with a message when signTime is a day before or after today.
 */
package com.example.jibu.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.activity.HabitCategoryActivity;
import com.example.jibu.entity.ActionList;
import com.example.jibu.entity.CurrentAllList;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Used to inflate rows and dialogs, show toasts, send broadcasts and start activities.
	 */
	private Context context;
	/**
	 * Index i pairs with son_list index i, so son_list needs an entry for every group position
	 * shown.
	 */
	private List<ActionList> action_list; // 父级数据
	private List<List<CurrentAllList>> son_list; // 子级数据
	private boolean mIsShowDeleteImageView;//决定删除键是否显示，默认为false
	/**
	 * Read once from the "user_file_name" preferences key "user_id", falling back to -1, and sent
	 * with every request.
	 */
	private int userId;
	private int deleteGoalId; //待删除的目标
	private int signGoalId; //待打卡的目标
	/**
	 * Reassigned on each getChildView call; the click listeners read son_list by captured
	 * positions, not this field.
	 */
	private SonViewHolder sHolder;
	/**
	 * Kept so the asynchronous callbacks of Register and unRegister can make the tapped icon
	 * clickable again.
	 */
	private View registerView; //被点击的打卡图标
	/**
	 * Expected as "yyyy-MM-dd"; used both for the today check and as the signTime request
	 * parameter.
	 */
	private String signTime;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Leaves every field at its default, including null lists and a null context.
	 */
	public MyExpandableAdapter() {
	}
	

	/**
	 * Null lists are replaced with empty ones, so getGroupCount returns 0 instead of throwing.
	 */
	public MyExpandableAdapter(Context context,
			List<ActionList> action_list,
			List<List<CurrentAllList>> son_list, String signTime) {
		this.context = context;
		if (action_list != null) {
			this.action_list = action_list;
		} else {
			this.action_list = new ArrayList<ActionList>();
		}
		if (son_list != null) {
			this.son_list = son_list;
		} else {
			this.son_list = new ArrayList<List<CurrentAllList>>();
		}
		this.signTime = signTime;
		// In a new instance this field is still null, so the preferences are always loaded here.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("user_id", -1);
	}

	@Override
	public int getGroupCount() {
		return action_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return son_list != null ? son_list.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return action_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return son_list != null ? son_list.get(groupPosition).get(
				childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		FatherViewHolder fHolder;
		// A fresh row is inflated only when no recycled view is offered; otherwise the holder
		// stored in its tag is reused.
		if (convertView == null) {
			fHolder = new FatherViewHolder();
			convertView = View.inflate(context,
					R.layout.expandable_father_item, null);
			fHolder.tv_healthLifeMode = (TextView) convertView
					.findViewById(R.id.tv_healthLifeMode);
			fHolder.ib_add_goal = (ImageView) convertView
					.findViewById(R.id.ib_add_goal);
			convertView.setTag(fHolder);
		} else {
			fHolder = (FatherViewHolder) convertView.getTag();
		}
		fHolder.tv_healthLifeMode
				.setText(action_list.get(groupPosition).getGoalName());
		// Set again on every bind so the listener captures the row's current groupPosition, not
		// the one it was first inflated for.
		fHolder.ib_add_goal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HabitCategoryActivity.class);
				intent.putExtra("goalId", action_list.get(groupPosition).getGoalId());
				intent.putExtra("parentName", action_list.get(groupPosition).getGoalName());
				context.startActivity(intent);
			}
		});
		// Positions are stored under drawable ids used as tag keys; a group row stores -1 as its
		// child position, while child rows store their real index.
		convertView.setTag(R.drawable.daka_yes, Integer.valueOf(groupPosition));
		convertView.setTag(R.drawable.daka_no, Integer.valueOf(-1));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		sHolder = null;
		if (convertView == null) {
			sHolder = new SonViewHolder();
			convertView = View.inflate(context,
					R.layout.expandable_son_item, null);
			sHolder.iv_is_register = (ImageView) convertView
					.findViewById(R.id.iv_is_register);
			sHolder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			sHolder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			sHolder.tv_goal_name = (TextView) convertView
					.findViewById(R.id.tv_goal_name);
			sHolder.gv_times = (GridView) convertView
					.findViewById(R.id.gv_times);
			convertView.setTag(sHolder);
		} else {
			sHolder = (SonViewHolder) convertView.getTag();
		}
		// Delete mode shows the delete icon in place of the arrow on every child row that is
		// bound.
		if (mIsShowDeleteImageView) {
			sHolder.iv_delete.setVisibility(View.VISIBLE);
			sHolder.iv_arrow.setVisibility(View.GONE);
		} else {
			sHolder.iv_arrow.setVisibility(View.VISIBLE);
			sHolder.iv_delete.setVisibility(View.GONE);
		}
		sHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is parked in deleteGoalId because deleteDialog and usergoal_Delete read
				// it from the field rather than take it as an argument.
				deleteGoalId = son_list.get(groupPosition).get(childPosition).getGoalId();
				deleteDialog();
			}
		});
		// Example: weekTotalCount 3 and planCount 5 give 3 solid and 2 hollow icons; 5 and 3 give
		// 5 solid icons.
		int totalCount = son_list.get(groupPosition).get(childPosition).getWeekTotalCount();
		int planCount = son_list.get(groupPosition).get(childPosition).getPlanCount();
		List<Integer> times = getTimes(totalCount, planCount);
		sHolder.gv_times.setAdapter(new TimesGridViewAdapter(times, context));
		// The icon shows the sign state as last loaded; it changes only after a broadcast leads to
		// the data being reloaded.
		sHolder.iv_is_register.setImageResource(son_list.get(groupPosition).get(childPosition).isSign()?R.drawable.daka_yes:R.drawable.daka_no);
		sHolder.iv_is_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signGoalId = son_list.get(groupPosition).get(childPosition).getGoalId();
				try {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date date = df.parse(signTime);
					// Date.getYear counts years from 1900 and months start at 0, so year*12+month
					// gives a month index that sorts in calendar order.
					int day = date.getDate();
					int month = date.getYear() * 12 + date.getMonth();
					// 获取系统时间
					Calendar cal = Calendar.getInstance();
					// 获取当前月份的日期号码
					int currentDay = cal.get(Calendar.DAY_OF_MONTH);
					// Calendar gives the full year, so 1900 is subtracted to match the Date-based
					// index above.
					int currentMonth = (cal.get(Calendar.YEAR) - 1900) * 12 + cal.get(Calendar.MONTH);
					// An earlier month, or the same month with an earlier day, means the day has
					// passed; the reverse test catches a future day, so only today reaches the
					// request.
					if (month < currentMonth || month == currentMonth && day < currentDay ) {
						registerDialog("这一天已经错过 准备好迎接新的一天吧~~");
						return ;
					} else if (month > currentMonth || month == currentMonth && day > currentDay ) {
						registerDialog("这一天还没到来 将您的热情留给明天吧~~");
						return ;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				registerView = v;
				// The cached isSign value picks the call: an unsigned goal is signed, a signed
				// goal is cancelled.
				if (!son_list.get(groupPosition).get(childPosition).isSign()) {
					// Disabled until a callback of the request re-enables it, which blocks repeat
					// taps on this icon.
					registerView.setClickable(false);
					Register();
					
				} else {
					registerView.setClickable(false);
					unRegister();
				}
			}
		});
		sHolder.tv_goal_name.setText(son_list.get(groupPosition).get(childPosition).getGoalName());
		// 在view上记录所在的组和子项位置
		convertView.setTag(R.drawable.daka_yes, Integer.valueOf(groupPosition));
		convertView.setTag(R.drawable.daka_no, Integer.valueOf(childPosition));
		return convertView;
	}
	
	/**
	 * 删除目标dialog
	 */
	protected void deleteDialog() {
		// Confirming calls usergoal_Delete, which deletes whichever goal id was last stored in
		// deleteGoalId.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您确定要删除吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				usergoal_Delete();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	
	/**
	 * 打卡提示dialog
	 */
	protected void registerDialog(String msg) {
		// Uses the custom dialog_register layout; its single button only dismisses the dialog.
		View view = View.inflate(context, R.layout.dialog_register, null);
		final AlertDialog registerDialog = new AlertDialog.Builder(context).setView(view)
				.create();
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
	 * 删除用户健康目标
	 */
	private void usergoal_Delete() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("goalId", deleteGoalId);
		// No failure handler is overridden, so a network error shows nothing to the user.
		HttpUtil.post("usergoal_delete", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Only 200 and 300 are handled; any other status passes silently.
						switch (response.getInt("jsonStatus")) {
						case 200:
							ToastUtil.toast(context, "删除成功");
							// 发广播通知刷新数据
							Intent intent = new Intent(
									"goal.data.change.broadcast.action");
							context.sendBroadcast(intent);
							break;
						case 300:
							ToastUtil.toast(context, "删除失败，服务器错误！");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}
	
	/**
	 * 打卡接口
	 */
	private void Register() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("goalId", signGoalId);
		params.put("signTime", signTime);
		// Status 201 is the server's refusal because the step target has not been reached.
		HttpUtil.post("usergoal_sign", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						switch (response.getInt("jsonStatus")) {
						case 200:
							Toast.makeText(context, "打卡成功", Toast.LENGTH_SHORT).show();
							// 发广播通知刷新数据
							Intent intent = new Intent(
									"goal.data.change.broadcast.action");
							context.sendBroadcast(intent);
							break;
						case 300:
							ToastUtil.toast(context, "打卡失败，服务器错误！");
							break;
						case 201:
							ToastUtil.toast(context, "没有达到目标步数，不能打卡！");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after any handled or unhandled status and after a JSON error, so the
					// icon is always re-enabled once a reply body arrives.
					registerView.setClickable(true);
			}

			// Both failure overloads re-enable the icon, so it does not stay disabled after a
			// network error.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				registerView.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				registerView.setClickable(true);
			}
		});
	}
	
	/**
	 * 取消打卡接口
	 */
	private void unRegister() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("goalId", signGoalId);
		params.put("signTime", signTime);
		// Mirrors Register with the cancel endpoint; unlike Register it has no 201 case.
		HttpUtil.post("usergoal_cancelSign", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						switch (response.getInt("jsonStatus")) {
						case 200:
							Toast.makeText(context, "取消成功！", Toast.LENGTH_SHORT).show();
							// 发广播通知刷新数据
							Intent intent = new Intent(
									"goal.data.change.broadcast.action");
							context.sendBroadcast(intent);
							break;
						case 300:
							ToastUtil.toast(context, "取消失败，服务器错误！");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					registerView.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				registerView.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				registerView.setClickable(true);
			}
		});
	}
	
	/**
	 * 获取打卡次数图标列表：已完成为实心，未完成为空心
	 */
	private List<Integer> getTimes(int totalCount, int planCount) {
		// Returns drawable ids for TimesGridViewAdapter: one solid icon per completed time, then
		// hollow icons up to planCount.
		List<Integer> list = new ArrayList<Integer>();
		if(planCount > totalCount) {
			for(int i=0; i<totalCount; i++) {
				list.add(R.drawable.health_shixin);
			}
			for(int i=totalCount; i<planCount; i++) {
				list.add(R.drawable.health_kongxin);
			}
			return list;
		} else {
			// When completed times reach or exceed the plan, only solid icons are drawn, so the
			// grid can hold more than planCount icons.
			for(int i=0; i<totalCount; i++) {
				list.add(R.drawable.health_shixin);
			}
			return list;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class FatherViewHolder {
		private TextView tv_healthLifeMode;
		private ImageView ib_add_goal;
	}

	class SonViewHolder {
		private ImageView iv_delete;
		private ImageView iv_arrow;
		private TextView tv_goal_name;
		private ImageView iv_is_register;
		private GridView gv_times;
	}
	
	/**
	 * 显示删除键 , 同时更改标志位
	 */
	public void showDeleteImageView() {
        mIsShowDeleteImageView = true;
        notifyDataSetChanged();
    }
	
	/**
	 * 隐藏删除键, 只更改标志位
	 */
    public void hideDeleteImageView() {
        // Does not call notifyDataSetChanged, so rows already drawn keep their delete icon until
        // they are next bound.
        mIsShowDeleteImageView = false;
    }

}
