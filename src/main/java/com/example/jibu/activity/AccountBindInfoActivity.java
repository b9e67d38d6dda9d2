/*
 * Lets a logged-in user bind a phone number: the user enters an 11-digit phone, asks for a
 * verification code, then submits phone and code. onCreate reads the stored user id from the
 * "user_file_name" preferences and the launching intent's extras, then looks up the views. onClick
 * dispatches by view id to getCode or user_Bind. getCode posts to "user_sendPhoneCode" and starts
 * a 30-second TimeCount that locks the code button. user_Bind posts id, login type, phone and code
 * to "user_bind" and, on status 200, opens AccountBindActivity and closes this screen.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.util.ActivityUtils;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;


import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户绑定页面信息
 */
@SuppressWarnings("deprecation")
public class AccountBindInfoActivity extends Activity {

	private TextView tv_activity;
	private EditText et_phone;
	private EditText et_code;
	private Button btn_get_Code;
	private Button bt_bind;
	private UMSocialService mController;
	private SharedPreferences sharedPreferences;
	private int userId;
	private int loginType;
	private boolean isBind;
	private SharedPreferences sp;
	private Handler handler = new Handler();

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception while inflating or reading extras is printed and swallowed, and the
		// activity keeps running.
		try {
			setContentView(R.layout.activity_account_bind_info);

			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences(
						"user_file_name", MODE_PRIVATE);
			}
			// -1 is the default when no user id is stored; user_Bind sends this value unchanged as
			// "id".
			userId = sharedPreferences.getInt("user_id", -1);

			mController = UMServiceFactory
					.getUMSocialService("com.umeng.login");
			// Absent extras fall back to defaults: loginType becomes -1 and isBind becomes false.
			loginType = getIntent().getIntExtra("loginType", -1);
			isBind = getIntent().getBooleanExtra("isBind", false);
			setViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "static-access" })
	private void setViews() {
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		et_phone = (EditText) findViewById(R.id.et_phone2);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_get_Code = (Button) findViewById(R.id.btn_get_Code);
		bt_bind = (Button) findViewById(R.id.bt_bind);

	}

	/** 获取验证码 */
	private void getCode() {
		String phone = et_phone.getText().toString();
		// Checks run in order: empty, then non-digits, then length, and the first failure shows
		// its toast with no request sent. For example, "1380013800" is all digits but only 10
		// long, so it gets "手机号无效!".
		if (phone.isEmpty()) {
			ToastUtil.toast(this, "手机号或验证码不能为空");
		} else if (!TextUtils.isDigitsOnly(phone)) {// 判断是否为数字
			ToastUtil.toast(this, "手机号必须为数字!");
		} else if (phone.length() != 11) {
			ToastUtil.toast(this, "手机号无效!");
		} else {
			// 30000 ms total with 1000 ms ticks; each tick shows the whole seconds left, so 29999
			// ms remaining displays "29s".
			TimeCount time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			HttpUtil.post("user_sendPhoneCode", params,
					new MyJsonHttpResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// Status values other than 200 and 300 show nothing, and a reply
								// without "jsonStatus" throws a JSONException that is only
								// printed.
								switch (response.getInt("jsonStatus")) {
								case 200:
									ToastUtil.toast(AccountBindInfoActivity.this,
											"获取成功");
									break;
								case 300:
									ToastUtil.toast(AccountBindInfoActivity.this,
											"获取失败，服务器错误！");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			// The countdown starts as soon as HttpUtil.post returns, without waiting for the
			// server's reply.
			time.start();// 开始计时
		}

	}

	/** 绑定手机号码 */
	private void user_Bind(int loginType) {
		String phone = et_phone.getText().toString();
		String userCode = et_code.getText().toString();
		// Both fields must be non-empty before the phone format is checked; if either is empty,
		// the shared "手机号或验证码不能为空" toast appears.
		if (!phone.isEmpty() && !userCode.isEmpty()) {
			if (!TextUtils.isDigitsOnly(phone)) {// 判断是否为数字
				ToastUtil.toast(this, "手机号必须为数字!");
			} else if (phone.length() != 11) {
				ToastUtil.toast(this, "手机号无效!");
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(bt_bind.getWindowToken(), 0);
				RequestParams params = new RequestParams();
				params.put("id", userId);
				params.put("loginType", loginType);
				// The phone number travels under the "openId" key.
				params.put("openId", phone);
				params.put("code", userCode);
				HttpUtil.post("user_bind", params,
						new MyJsonHttpResponseHandler(this) {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									// 200 means bound, 300 server error, 301 phone already bound
									// to another user, 302 wrong code; any other value gives no
									// feedback.
									switch (response.getInt("jsonStatus")) {
									case 200:
										ToastUtil.toast(
												AccountBindInfoActivity.this,
												"绑定成功");
										handler.sendEmptyMessage(Sign.BIND_CHANGE);
										ActivityUtils.startAty(
												AccountBindInfoActivity.this,
												AccountBindActivity.class);
										// Closing after starting AccountBindActivity keeps this
										// form off the back stack.
										finish();
										break;
									case 300:
										ToastUtil.toast(
												AccountBindInfoActivity.this,
												"绑定失败，服务器错误！");
										break;
									case 301:
										ToastUtil.toast(
												AccountBindInfoActivity.this,
												"绑定失败，该手机号已被其他用户绑定！");
										break;
									case 302:
										ToastUtil.toast(
												AccountBindInfoActivity.this,
												"验证码错误！");
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		} else {
			ToastUtil.toast(this, "手机号或验证码不能为空");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bind_back:
			finish();
			break;
		case R.id.btn_get_Code:
			getCode();
			break;
		case R.id.bt_bind:
			// Sends a fixed login type of 3, not the value read from the intent.
			user_Bind(3);
			break;

		}
	}

	/**
	 * 计时器类
	 * 
	 * */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Disabling on every tick keeps the button unclickable for the whole countdown; onFinish
		 * restores its label and enables it again.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_Code.setClickable(false);
			btn_get_Code.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			btn_get_Code.setText("获取验证码");
			btn_get_Code.setClickable(true);
		}
	}
}
