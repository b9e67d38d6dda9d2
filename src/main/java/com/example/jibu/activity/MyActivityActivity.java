/*
 * Reuses ActivityListActivity for the activities the current user signed up for, adding the user
 * id to the request and toggling an empty-state tip after loading.
 */
package com.example.jibu.activity;

import android.view.View;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.entity.ActivityList;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 我的活动：用户报名过的活动，分页
 */
public class MyActivityActivity extends ActivityListActivity {

	public MyActivityActivity() {
		super(R.layout.activity_my_activity, R.id.sv_myActivity, "activity_myList");
	}

	@Override
	protected void putParams(RequestParams params) {
		// Sends -1 when no user id has been saved.
		params.put("userId", getSharedPreferences("user_file_name", MODE_PRIVATE).getInt("user_id", -1));
	}

	@Override
	protected void onListLoaded(List<ActivityList> list) {
		// 没有报名任何活动时显示提示
		((TextView) findViewById(R.id.tv_tip1)).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
