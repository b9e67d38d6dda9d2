/*
 * Shows the details of a goal the user has not joined and lets them join it. onCreate binds the
 * views, reads goalId and the goal type from the Intent, then fetches the goal. The response fills
 * the text fields, the joined-today count and up to five avatars, and stores the goal name. The
 * join button passes goalId and that stored name on to AddAndSetGoalActivity.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.entity.TodayAdd;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ImageLoaderOptionUtil;
import com.example.jibu.util.JSONPaser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未加入的目标详情
 */
public class NotAddedActivity extends Activity {
	private TextView tv_goal_name, tv_TypeName, tv_GoalSteps, tv_description, tv_memberCount, tv_todayAddMembers;
	private LinearLayout ll_goal;
	/**
	 * Five fixed avatar slots, filled in setViews in layout order.
	 */
	private ImageView[] iv_today_add = new ImageView[5];
	private int goalId;
	/**
	 * Null until the detail response arrives; only getData sets it.
	 */
	private String goalName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_added);
		// Must run first, because ll_goal is used two lines later.
		setViews();
		goalId = getIntent().getIntExtra("goalId", -1);
		// 计步类目标才显示目标步数
		int healthGoalTypeId = getIntent().getIntExtra("healthGoalTypeId", -1);
		// A missing extra gives -1, which hides the step row.
		ll_goal.setVisibility(healthGoalTypeId == 2 ? View.VISIBLE : View.GONE);
		getData();
	}

	private void setViews() {
		tv_goal_name = (TextView) findViewById(R.id.tv_goal_name);
		tv_TypeName = (TextView) findViewById(R.id.tv_TypeName);
		ll_goal = (LinearLayout) findViewById(R.id.ll_goal);
		tv_GoalSteps = (TextView) findViewById(R.id.tv_GoalSteps);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_memberCount = (TextView) findViewById(R.id.tv_memberCount);
		tv_todayAddMembers = (TextView) findViewById(R.id.tv_todayAddMembers);
		iv_today_add[0] = (ImageView) findViewById(R.id.iv_today_add1);
		iv_today_add[1] = (ImageView) findViewById(R.id.iv_today_add2);
		iv_today_add[2] = (ImageView) findViewById(R.id.iv_today_add3);
		iv_today_add[3] = (ImageView) findViewById(R.id.iv_today_add4);
		iv_today_add[4] = (ImageView) findViewById(R.id.iv_today_add5);
	}

	// 获取目标详情
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("goalId", goalId);
		HttpUtil.post("goal_detail", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONObject obj = new JSONObject(response.getString("jsonResult"));
						// A missing key makes getString or getInt throw JSONException, so the
						// fields after it stay unset and the error is only logged.
						goalName = obj.getString("goalName");
						tv_goal_name.setText(goalName);
						tv_TypeName.setText(obj.getString("healthGoalTypeName"));
						tv_GoalSteps.setText(obj.getInt("walkStep") + "步");
						tv_description.setText(obj.getString("description"));
						tv_memberCount.setText(obj.getInt("memberCount") + "人参加");
						// 今日加入的用户，最多显示5个头像
						List<TodayAdd> todayAdd = JSONPaser.parseTodayAdd(obj.getJSONArray("todayAdd"));
						// The count shows the full number even when more than five joined; e.g. 7
						// users show "7" with five avatars.
						tv_todayAddMembers.setText(String.valueOf(todayAdd.size()));
						// With 3 users, slots 0 to 2 show avatars and slots 3 and 4 are hidden.
						for (int i = 0; i < iv_today_add.length; i++) {
							if (i < todayAdd.size()) {
								iv_today_add[i].setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										GlobalConsts.getServer() + "/app/upload/images/" + todayAdd.get(i).getUserIcon(),
										iv_today_add[i], ImageLoaderOptionUtil.getImageDisplayOption("userImg"));
							} else {
								iv_today_add[i].setVisibility(View.GONE);
							}
						}
						break;
					case 300:
						Toast.makeText(NotAddedActivity.this, "获取失败，服务器错误！", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_step_back:
			finish();
			break;
		case R.id.btn_add_step:
			// goalName is still null here if the button is tapped before the detail response
			// arrives.
			Intent intent = new Intent(this, AddAndSetGoalActivity.class);
			intent.putExtra("goalId", goalId);
			intent.putExtra("goalName", goalName);
			startActivity(intent);
			// Finishing means Back from the join screen skips this page.
			finish();
			break;
		}
	}
}
