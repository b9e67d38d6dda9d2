/*
 * Shows the static about page and closes it when the back icon is tapped.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.jibu.R;

/**
 * 关于积步
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	/**
	 * Views other than the back icon are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_about) {
			finish();
		}
	}
}
