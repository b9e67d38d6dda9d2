/*
 * Lets the user add a goal to their plan: the goal id and name come from intent extras, and the
 * user picks a count from a radio group whose checked label is copied into tv_count. A switch only
 * changes a visibility hint. Pressing complete, when both a goal id and a stored user id exist,
 * disables the button and posts goalId, userId and the parsed count to "usergoal_add". On status
 * 200 it broadcasts "goal.data.change.broadcast.action" and closes. Other statuses show a toast,
 * and the button is enabled again when the request answers or fails.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jibu.R;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.WiperSwitch;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置计划界面
 */
public class AddAndSetGoalActivity extends Activity {

	private TextView tv_commonaction_name;
	private TextView tv_addaction_success;
	private WiperSwitch wiperSwitch_stepAuto;
	private TextView tv_count;
	private TextView tv_tips;
	private RadioGroup rg_goal;
	private RadioButton radio0, radio1, radio2, radio3, radio4, radio5, radio6,
			radio7;
	private Button btn_addaction_complete;
	private int userId;
	private int goalId;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_and_set_goal);

		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(
					"user_file_name", MODE_PRIVATE);
		}
		// -1 marks that no user is stored, and onClick then refuses to submit.
		userId = sharedPreferences.getInt("user_id", -1);

		setViews();
		getData();

		setListener();
	}

	private void setViews() {

		tv_commonaction_name = (TextView) findViewById(R.id.tv_commonaction_name);
		tv_addaction_success = (TextView) findViewById(R.id.tv_addaction_success);
		wiperSwitch_stepAuto = (WiperSwitch) findViewById(R.id.wiperSwitch_stepAuto);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		rg_goal = (RadioGroup) findViewById(R.id.rg_goal);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio4 = (RadioButton) findViewById(R.id.radio4);
		radio5 = (RadioButton) findViewById(R.id.radio5);
		radio6 = (RadioButton) findViewById(R.id.radio6);
		radio7 = (RadioButton) findViewById(R.id.radio7);
		btn_addaction_complete = (Button) findViewById(R.id.btn_addaction_complete);

	}

	private void getData() {
		// 0 is the default when the extra is missing, and it also blocks submission in onClick.
		goalId = getIntent().getIntExtra("goalId", 0);
		String goalName = getIntent().getStringExtra("goalName");
		tv_commonaction_name.setText(goalName);

	}

	private void setListener() {

		// Each case copies the checked option's label verbatim into tv_count, which usergoal_Add
		// later parses as an integer, so the labels have to be plain digits.
		rg_goal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0: {
					tv_count.setText(radio0.getText().toString());
					break;
				}
				case R.id.radio1: {
					tv_count.setText(radio1.getText().toString());
					break;
				}
				case R.id.radio2: {
					tv_count.setText(radio2.getText().toString());
					break;
				}
				case R.id.radio3: {
					tv_count.setText(radio3.getText().toString());
					break;
				}
				case R.id.radio4: {
					tv_count.setText(radio4.getText().toString());
					break;
				}
				case R.id.radio5: {
					tv_count.setText(radio5.getText().toString());
					break;
				}
				case R.id.radio6: {
					tv_count.setText(radio6.getText().toString());
					break;
				}
				case R.id.radio7: {
					tv_count.setText(radio7.getText().toString());
					break;
				}
				}
			}
		});

		wiperSwitch_stepAuto.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				Log.i("TAG", "checkState" + checkState);
				// Off means other users can see the check-in records, and on means they cannot;
				// only the hint text changes, and the state is not sent with the request.
				if (checkState == false) {
					tv_tips.setText("其他用户可以看到您的打卡记录");
				} else {
					tv_tips.setText("其他用户无法看到您的打卡记录");

				}
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addaction_cancel:
			finish();
			break;
		case R.id.btn_addaction_complete:
			// If either id is missing, the click does nothing and shows no message.
			if (goalId != 0 && userId != -1) {
				// Disabling the button before the request stops double submits until a callback
				// enables it again.
				btn_addaction_complete.setClickable(false);
				usergoal_Add();
			}

			break;
		}
	}

	/**
	 * 添加目标
	 */
	private void usergoal_Add() {
		RequestParams params = new RequestParams();
		params.put("goalId", goalId);
		params.put("userId", userId);
		// The text must parse as an int: "5" becomes 5, while a non-numeric label makes
		// Integer.valueOf throw NumberFormatException before anything is sent.
		params.put("planCount", Integer.valueOf(tv_count.getText().toString()));
		HttpUtil.post("usergoal_add", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 200 means added, 201 the user already joined this goal, 300 server error,
					// 301 a parameter was empty; other values show no toast.
					switch (response.getInt("jsonStatus")) {
					case 200:
						// 添加目标成功
						Toast.makeText(getApplication(), "添加成功", Toast.LENGTH_SHORT).show();
						// Receivers registered for this action are told that goal data changed so
						// they can refresh.
						Intent intent = new Intent(
								"goal.data.change.broadcast.action");
						sendBroadcast(intent);
						finish();
						break;
					case 201:
						ToastUtil.toast(getApplication(), "该用户已经加入该规则,不得重复加入！");
						break;
					case 300:
						// 添加计划出错
						ToastUtil.toast(getApplication(),
								"添加目标失败，服务器错误");
						break;
					case 301:
						ToastUtil.toast(getApplication(),
								"传入参数有空值,请检查！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every status, including 200 after finish(), and also after a printed
				// JSONException.
				btn_addaction_complete.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads enable the button again so the user can retry.
				btn_addaction_complete.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				btn_addaction_complete.setClickable(true);
			}

		});
	}

}
