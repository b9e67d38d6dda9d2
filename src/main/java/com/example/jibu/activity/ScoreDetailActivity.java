/*
 * Shows a user's total or current score in a header switched by a two-button radio group, and
 * lists score detail entries fetched from the server below it. onCreate reads the opening flag and
 * both score values from the launching intent and the user id from shared preferences before
 * calling setViews, addListener and user_ScoreDetail, because those methods read these fields. The
 * list field is shared by the adapter and the response callback: the callback appends parsed
 * entries to it and then notifies the adapter.
 */
package com.example.jibu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.adapter.UserScoreAdapter;
import com.example.jibu.entity.UserScoreDetail;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreDetailActivity extends FragmentActivity{
	
	/**
	 * "0" opens on the total score and "1" on the current score; any other value leaves neither
	 * button checked and the header labels as the layout sets them.
	 */
	private String flag;
	private int currentIndex = 0;
	private int selectedIndex;//选中下标
	private RadioGroup rg_score;
	private RadioButton btn_totalScore;
	private RadioButton btn_currentScore;
	private TextView tv_scoreName;
	private TextView tv_score;
	private ListView lv_user_score_detail;
	private int userId;
	private SharedPreferences sp;
	private int totalScore;
	private int currentScore;
	private List<UserScoreDetail> list = new ArrayList<UserScoreDetail>() ;
	private UserScoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail);
		//上个页面的标志--------------------------------------------------
		flag = getIntent().getStringExtra("flag");
		// Both scores default to 0 when the intent carries no such extra.
		totalScore = getIntent().getIntExtra("totalScore", 0);
		currentScore  = getIntent().getIntExtra("currentScore", 0);
		//初始化用户数据------------------------------------------------------------------------------
		if (sp == null) {
			sp = getSharedPreferences("user_file_name", MODE_PRIVATE);
		}
		// Falls back to -1 when no user id is stored, and that value is still sent to the server.
		userId = sp.getInt("user_id",-1);
		
		setViews();
		addListener();
		user_ScoreDetail();
	}

	private void setViews() {
		rg_score = (RadioGroup) findViewById(R.id.rg_score);
		btn_totalScore  = (RadioButton) findViewById(R.id.btn_totalScore);
		btn_currentScore = (RadioButton) findViewById(R.id.btn_currentScore);
		tv_scoreName = (TextView) findViewById(R.id.tv_scoreName);
		tv_score = (TextView) findViewById(R.id.tv_score);
		lv_user_score_detail = (ListView) findViewById(R.id.lv_user_score_detail);
		// The adapter wraps the same list instance that the response callback fills, so appending
		// and notifying updates the view without a new adapter.
		adapter = new UserScoreAdapter(this, list);
		lv_user_score_detail.setAdapter(adapter);
		//数据的加载-----------------------------------------
		if (flag.equals("0")) {
			// This check runs before addListener registers the listener, so it does not trigger
			// the listener; the labels are therefore set directly here.
			rg_score.check(R.id.btn_totalScore);
			tv_scoreName.setText("总积分");
			tv_score.setText(String.valueOf(totalScore));
		}else if (flag.equals("1")) {
			rg_score.check(R.id.btn_currentScore);
			tv_scoreName.setText("当前积分");
			tv_score.setText(String.valueOf(currentScore));
		}
	}
	
	private void addListener(){
		rg_score.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching buttons only swaps the header label and number; the detail list is not
				// reloaded.
				switch (checkedId) {
				case R.id.btn_totalScore:
					tv_scoreName.setText("总积分");
					tv_score.setText(String.valueOf(totalScore));
					break;
				case R.id.btn_currentScore:
					tv_scoreName.setText("当前积分");
					tv_score.setText(String.valueOf(currentScore));
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * 获取用户的积分
	 */
	private void user_ScoreDetail() {
		RequestParams params = new RequestParams();
		params.put("id", userId);
		HttpUtil.post("user_countScore", params, new MyJsonHttpResponseHandler(this){
			
			@Override
			public void onSuccess(
					int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					//获取jsonStatus对应的值
					int jsonStatus = response.getInt("jsonStatus");
					// 200 means success, with jsonResult holding a JSON array as text; 300 shows a
					// server-error toast; any other status is ignored without feedback.
					switch (jsonStatus) {
					case 200:
						String jsonResult = response.getString("jsonResult");
						JSONArray ary = new JSONArray(jsonResult);
						if (ary.length() > 0) {
							// Entries are appended, never replacing what the list already holds.
							list.addAll(JSONPaser.parseUserScore(ary));
						}else {
							// 如果没有数据，提示暂无信息
							ToastUtil.toast(ScoreDetailActivity.this, "暂无信息");
						}			
						// Runs in both the data and the empty branch.
						adapter.notifyDataSetChanged();
						break;
					case 300:
						ToastUtil.toast(ScoreDetailActivity.this, "请求失败，服务器错误！");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toast(ScoreDetailActivity.this, "请求失败，服务器错误！");
				}
			}
		});
	}
	
	/**
	 * Handles clicks on the back view id by finishing the activity; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scoreDetaill_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
