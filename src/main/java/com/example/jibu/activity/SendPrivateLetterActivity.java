/*
 * Sends a private message from the stored user to the user whose id and name came in the Intent.
 * The name fills the header text, the message goes to privateMessage_send, and the screen closes
 * on success.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给查看的用户发私信
 */
public class SendPrivateLetterActivity extends Activity {
	private TextView tv_sendLetter;
	private EditText et_letter;
	private int userId;
	private int toUserId;
	private String toUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_private_letter);
		SharedPreferences sharedPreferences = getSharedPreferences("user_file_name", MODE_PRIVATE);
		// Both user ids default to -1 when the preference or the extra is missing.
		userId = sharedPreferences.getInt("user_id", -1);
		toUserId = getIntent().getIntExtra("toUserId", -1);
		toUserName = getIntent().getStringExtra("toUserName");
		tv_sendLetter = (TextView) findViewById(R.id.tv_sendLetter);
		et_letter = (EditText) findViewById(R.id.et_letter);
		tv_sendLetter.setText("发私信给" + toUserName);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_sendLetter_back:
			finish();
			break;
		case R.id.btn_sendPrivateLetter:
			sendLetter();
			break;
		}
	}

	/** 发送私信 */
	private void sendLetter() {
		String message = et_letter.getText().toString();
		// Whitespace-only text passes this check; only an empty field is rejected.
		if (message.isEmpty()) {
			ToastUtil.toast(this, "亲，内容不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("fromUserId", userId);
		params.put("toUserId", toUserId);
		params.put("message", message);
		// Sender, recipient and text go out as three separate form fields.
		HttpUtil.post("privateMessage_send", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 200 closes the screen, 300 shows a toast, and any other status leaves the
					// screen open with no message.
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(SendPrivateLetterActivity.this, "发送成功");
						finish();
						break;
					case 300:
						ToastUtil.toast(SendPrivateLetterActivity.this, "发送失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					// A malformed response is only logged.
					e.printStackTrace();
				}
			}
		});
	}
}
