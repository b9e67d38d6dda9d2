/*
 * Lets the user choose a step-detection sensitivity from 1 to 10 with a SeekBar. The stored value
 * is loaded from preferences and shown as progress plus one. On save it is written to
 * StepDetector's static field and also persisted.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.biz.StepDetector;

/*
 * 传感灵敏度设置
 */
public class SensitivityActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
	private SeekBar sensitivity;
	private TextView sensitivity_value;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensitivity);
		sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		sensitivity = (SeekBar) findViewById(R.id.sensitivity);
		sensitivity_value = (TextView) findViewById(R.id.sensitivity_value);
		//灵敏度1~10，进度0~9
		sensitivity.setMax(9);
		sensitivity.setOnSeekBarChangeListener(this);
		// A stored value of 5 becomes progress 4; with nothing stored, the current
		// StepDetector.SENSITIVITY is used.
		sensitivity.setProgress(sharedPreferences.getInt("sensitivity_value", StepDetector.SENSITIVITY) - 1);
		sensitivity_value.setText(String.valueOf(sensitivity.getProgress() + 1));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Keeps the label in step with the bar, e.g. progress 0 shows "1".
		sensitivity_value.setText(String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			//保存并立即生效
			StepDetector.SENSITIVITY = sensitivity.getProgress() + 1;
			// commit writes synchronously before finish.
			sharedPreferences.edit().putInt("sensitivity_value", StepDetector.SENSITIVITY).commit();
			finish();
			break;
		case R.id.iv_setheight_back:
		// Cancel and back discard the change; neither the static field nor the preferences are
		// touched.
		case R.id.cancle:
			finish();
			break;
		}
	}
}
