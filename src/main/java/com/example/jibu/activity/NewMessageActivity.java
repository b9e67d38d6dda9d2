/*
 * Shows a screen with five WiperSwitch toggles and a submit button, looked up after the layout is
 * inflated. Both the submit button and the back icon simply finish the activity.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jibu.R;
import com.example.jibu.view.WiperSwitch;

/**
 * Declares itself the WiperSwitch change listener, though setViews does not register it with any
 * switch.
 */
public class NewMessageActivity extends Activity implements WiperSwitch.OnChangedListener {
	private WiperSwitch wiperSwitch_newsNotify;
	private WiperSwitch wiperSwitch_sound;
	private WiperSwitch wiperSwitch_shake;
	private WiperSwitch wiperSwitch_chatNotify;
	private WiperSwitch wiperSwitch_circleNotify;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message);
		setViews();
	}

	/**
	 * Must run after setContentView in onCreate, since findViewById searches the inflated layout
	 * and would return null before it.
	 */
	private void setViews() {
		wiperSwitch_newsNotify = (WiperSwitch) findViewById(R.id.wiperSwitch_newsNotify);
		wiperSwitch_sound = (WiperSwitch) findViewById(R.id.wiperSwitch_sound);
		wiperSwitch_shake = (WiperSwitch) findViewById(R.id.wiperSwitch_shake);
		wiperSwitch_chatNotify = (WiperSwitch) findViewById(R.id.wiperSwitch_chatNotify);
		wiperSwitch_circleNotify = (WiperSwitch) findViewById(R.id.wiperSwitch_circleNotify);
		btn_submit = (Button) findViewById(R.id.btn_submit);

	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {

	}

	/**
	 * Click handler selected by view id; the submit and back ids both return to the previous
	 * screen, and other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			finish();
			break;

		case R.id.iv_newsNotify_back:
			finish();
			break;
		default:
			break;
		}
	}
}
