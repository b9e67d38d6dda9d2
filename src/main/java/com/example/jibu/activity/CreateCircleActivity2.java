/*
 * Shows the second circle-creation screen, whose click handler either closes it or opens the first
 * creation screen in its place.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.jibu.R;

/**
 * 创建圈子页面 2
 *
 */
public class CreateCircleActivity2 extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle_activity2);
	}

	/**
	 * 点击事件
	 */
	public void onClick(View view) {
		// Ids other than the two listed cases fall through and do nothing.
		switch(view.getId()) {
		case R.id.iv_createcircle2_back://返回
			this.finish();
			break;
		case R.id.btn_startSubmit://开始创建
			// Finishing right after starting the first screen removes this one from the back
			// stack, so Back does not return here.
			startActivity(new Intent(this, CreateCircleActivity1.class));
			this.finish();
			break;
		}
	}

}
