/*
 * Collects feedback text and a phone number and posts them, with the stored user id, to the
 * feedback_send endpoint. onCreate reads user_id from the user_file_name preferences and binds the
 * views. It also builds a progress dialog that shows a retry toast on timeout. submitFeedBack
 * validates both fields, shows the dialog and posts. Its response handler toasts according to
 * jsonStatus, clears both inputs and dismisses the dialog.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.jibu.R;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.MyProgressDialog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {

	private EditText et_content, et_phone;
	private Button btn_feedBack;
	private SharedPreferences sharedPreferences;
	private int userId;
	private MyProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name",
					Context.MODE_PRIVATE);
		}
		// When no user id has been saved, this is -1, and that value is posted unchanged as
		// userId.
		userId = sharedPreferences.getInt("user_id", -1);
		setViews();
		addListener();
	}

	private void setViews() {
		et_content = (EditText) findViewById(R.id.et_content);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_feedBack = (Button) findViewById(R.id.btn_feedBack);

		// The dialog is created once and reused for every submission. After the 10000 timeout
		// given here, the listener only shows a retry toast.
		mProgressDialog = MyProgressDialog.createProgressDialog(this, 10000,
				new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialog mDialog) {
						ToastUtil.toast(FeedBackActivity.this, "请求超时,请重试！");
					}
				});
	}

	private void addListener() {

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_feedBack_back:
			finish();
			break;
		case R.id.btn_feedBack:
			submitFeedBack();
			break;
		}
	}

	private void submitFeedBack() {
		String content = et_content.getText().toString();
		String phoneNumber = et_phone.getText().toString();
		// Both fields must be non-empty. There is no trimming, so input made only of spaces
		// passes.
		if (!content.isEmpty() && !phoneNumber.isEmpty()) {
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.put("phoneNumber", phoneNumber);
			params.put("content", content);
			mProgressDialog.setMessage("亲，正在提交...");
			mProgressDialog.show();
			HttpUtil.post("feedback_send", params,
					new MyJsonHttpResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// jsonStatus 200 shows success and 300 shows a server error. Any
								// other value shows no toast, but the fields are still cleared and
								// the dialog dismissed.
								int status = response.getInt("jsonStatus");
								switch (status) {
								case 200:
									ToastUtil.toast(
											FeedBackActivity.this, "反馈成功");
									break;
								case 300:
									ToastUtil.toast(FeedBackActivity.this,
											"反馈失败，服务器错误！");
									break;
								}
								et_content.setText("");
								et_phone.setText("");
								mProgressDialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			ToastUtil.toast(this, "亲，内容不能为空哦");
		}

	}
}
