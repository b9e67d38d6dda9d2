/*
 * Posts a new topic with title and content to the circle whose id came in the Intent, then
 * broadcasts so a topic list can refresh and closes the screen.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.jibu.R;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起话题
 */
public class PublishTopicActivity extends Activity {
	private EditText et_title;// 话题标题
	private EditText et_content;// 话题内容
	/**
	 * Both ids default to -1 when the preference or the extra is missing.
	 */
	private int userId;
	private int circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);
		SharedPreferences sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		userId = sharedPreferences.getInt("user_id", -1);
		circleId = getIntent().getIntExtra("circleId", -1);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_publish_back:
			finish();
			break;
		case R.id.btn_publish:
			publishTopic();
			break;
		}
	}

	/**
	 * 发表话题，成功后通知圈子刷新话题列表
	 */
	private void publishTopic() {
		String title = et_title.getText().toString();
		String content = et_content.getText().toString();
		// Both fields are required; a title without content is rejected too.
		if (title.isEmpty() || content.isEmpty()) {
			ToastUtil.toast(this, "亲，内容不能为空哦");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("circleId", circleId);
		params.put("title", title);
		params.put("content", content);
		HttpUtil.post("circle_addTopic", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Every non-200 status falls to the default branch and shows the failure
					// toast.
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(PublishTopicActivity.this, "发表成功");
						// The broadcast goes out before finish so a receiver can reload while this
						// screen closes.
						sendBroadcast(new Intent("update_topic.broadcast.action"));
						finish();
						break;
					default:
						ToastUtil.toast(PublishTopicActivity.this, "发表失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the screen stays open with the text
					// intact.
					e.printStackTrace();
				}
			}
		});
	}
}
