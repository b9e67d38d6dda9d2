/*
 * Lists all activities through ActivityListActivity, supplying its layout, scroll view and request
 * name.
 */
package com.example.jibu.activity;

import com.example.jibu.R;

/**
 * 更多优秀活动：全部活动，分页
 */
public class MoreActivity extends ActivityListActivity {

	public MoreActivity() {
		super(R.layout.activity_more, R.id.sv_moreActivity, "activity_allList");
	}
}
