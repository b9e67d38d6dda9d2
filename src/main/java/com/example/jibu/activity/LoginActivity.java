/*
 * Runs a login screen with two paths to the same server-side session: a phone number plus SMS code
 * posted to "user_login", or an OAuth login through the Umeng social service for QQ, WeChat or
 * Sina Weibo, whose profile map is turned into a JSON string and posted to "user_thridPartLogin".
 * In the third-party path, control passes from thirdLogin to getUserInfo to user_ThridPartLogin,
 * and the openid taken from the authorization bundle is carried between them in a field. Both
 * paths share one progress dialog and, on jsonStatus 200, store the returned id as "user_id" in
 * the "user_file_name" preferences, open MainActivity and finish. onActivityResult must hand SSO
 * results back to the SDK, or the authorization callbacks never fire.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.jibu.MyApplication;
import com.example.jibu.R;
import com.example.jibu.util.ActivityUtils;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.example.jibu.view.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private ImageView  iv_back;
	private Button        btn_get_Code;
	private Button        btn_Login;
	private EditText      et_Phone;
	private EditText      et_Code;
	private ImageView  iv_Weibo;
	private ImageView  iv_qq;
	private ImageView  iv_weChat;
	private MyProgressDialog  mProgressDialog;
	/**
	 * Social service created in onCreate; addPlatform, thirdLogin, getUserInfo and
	 * onActivityResult all go through this one instance, so it must exist before any of them runs.
	 */
	private UMSocialService mController;	 
	private String returnJson;
	/**
	 * Id actually sent to the server, chosen per platform in getUserInfo.
	 */
	private String openId;
	/**
	 * Openid copied from the authorization bundle in thirdLogin; getUserInfo falls back to it for
	 * platforms other than Sina and WeChat, so thirdLogin must complete before getUserInfo reads
	 * it.
	 */
	private String openid;
	private SharedPreferences sharedPreferences;
	/**
	 * Sent unchanged as deviceType with every third-party login; nothing shown here assigns it.
	 */
	private int  deviceType = 0; 
	private int loginType;
	/**
	 * Defaults only; setViews replaces both with the values held by MyApplication before either
	 * can be sent with a phone login.
	 */
	private String province = "陕西省";
	private String city = "西安市";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must come before addPlatform, which reads this service's config to register the Sina SSO
		// handler.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user_file_name",
					Context.MODE_PRIVATE);
		}
		// Views and the dialog are bound before addPlatform, and both run before any click can
		// reach onClick.
		setViews();
		addPlatform();
	}

	private void setViews() {
		et_Phone       = (EditText) findViewById(R.id.et_Phone);
		et_Code        = (EditText) findViewById(R.id.et_Code);
		btn_get_Code   = (Button) findViewById(R.id.btn_get_Code);
		btn_Login      = (Button) findViewById(R.id.btn_Login);
		btn_Login      = (Button) findViewById(R.id.btn_Login);
		iv_Weibo       = (ImageView) findViewById(R.id.iv_Weibo);
		iv_qq          = (ImageView) findViewById(R.id.iv_QQ);
		iv_weChat      = (ImageView) findViewById(R.id.iv_weChat);
		iv_back        = (ImageView) findViewById(R.id.iv_back);
		
		iv_back.setOnClickListener(this);
		btn_get_Code.setOnClickListener(this);
		btn_Login.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weChat.setOnClickListener(this);
		iv_Weibo.setOnClickListener(this);
		
		// One dialog serves both login paths; it is given a 60000 ms timeout and a listener that
		// toasts a retry message, and each response handler dismisses it.
		mProgressDialog = MyProgressDialog.createProgressDialog(this, 60000L,
				new MyProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(ProgressDialog dialog) {
						ToastUtil.toast(LoginActivity.this, "请求超时,请重试！");
					}
				});
		
		// Overrides the field defaults, so phone logins send whatever location the application
		// object holds at screen creation.
		province = MyApplication.getInstance().getProvince();
		city = MyApplication.getInstance().getCity();
	}

	@Override
	public void onClick(View v) {
		// The second argument to thirdLogin is the loginType number the server receives: 1 for
		// WeChat, 0 for QQ, 2 for Sina.
		switch (v.getId()) {
		// 点击获取验证码请求验证码
		case R.id.btn_get_Code:
			getCode();
			break;
		case R.id.iv_back:
			finish();
			break;
			// 点击登录与服务器交互
		case R.id.btn_Login:
			login();
			break;
			// 微信
		case R.id.iv_weChat:
			thirdLogin(SHARE_MEDIA.WEIXIN, 1);
			break;
			// QQ
		case R.id.iv_QQ:
			thirdLogin(SHARE_MEDIA.QQ, 0);
			break;
			// 新浪微博
		case R.id.iv_Weibo:
			thirdLogin(SHARE_MEDIA.SINA, 2);
			break;

		}

	}
	
	/**
	 * Derives a per-device id sent as channelId: the ANDROID_ID string hash fills the high 64
	 * bits, and the low 64 bits combine the device id hash, shifted into the upper 32 bits, with
	 * the SIM serial hash.
	 */
	private String getMyUUID() { 
		TelephonyManager tm = (TelephonyManager) this.getBaseContext()
		                                                                    .getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below never see a null reference.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
				                                                                                android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		Log.d("debug", "uuid=" + uniqueId);
		return uniqueId;
	}
	
	//添加QQ、微信和新浪微博平台
	private void addPlatform() {
		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// Registering with the SDK lets doOauthVerify use the QQ SSO flow.
		qqSsoHandler.addToSocialSDK();
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this,
				"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		// Registers WeChat with the SDK so authorization and profile requests for
		// SHARE_MEDIA.WEIXIN can run.
		wxHandler.addToSocialSDK();
		// 关闭微信刷新token
		wxHandler.setRefreshTokenAvailable(false);
		// 集成微博
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * Starts OAuth for the platform; loginType is not used here but is passed through to
	 * getUserInfo and then to the server.
	 */
	private void thirdLogin(final SHARE_MEDIA platform, final int loginType) {
		mController.doOauthVerify(LoginActivity.this, platform,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						ToastUtil.toast(LoginActivity.this, "授权错误");
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {

						// A null bundle or an empty uid counts as a failed authorization, and the
						// profile request is skipped.
						if (value == null
								|| TextUtils.isEmpty(value.getString("uid"))) {
							ToastUtil.toast(LoginActivity.this,"授权失败");
							return;
						}

						Set<String> keyset = value.keySet();
						for (String key : keyset) {
							value.get(key);
						}

						// 获取uid
						String uid = value.getString("uid");
						// 获取openid
						openid = value.getString("openid");
						// 获取unionid
						String unionid = value.getString("unionid");

						// 获取用户信息
						getUserInfo(platform, loginType);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						ToastUtil.toast(LoginActivity.this, "取消授权");
					}
				});
	}

	/**
	 * Requests the platform profile; only status 200 with a non-null map leads to a server login,
	 * and any other status is only logged.
	 */
	private void getUserInfo(final SHARE_MEDIA platform, final int loginType) {
		mController.getPlatformInfo(LoginActivity.this, platform,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// The StringBuilder collects key=value lines purely for the debug log
						// written after the server call is made.
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString()
										+ "\r\n");
							}
							String returnJson = getJsonStr(info);
							// Each platform exposes its user id under a different key: Sina under
							// "uid", WeChat under "openid"; for QQ the openid saved from the
							// authorization bundle is used instead.
							if (platform.equals(SHARE_MEDIA.SINA)) {
								openId = info.get("uid").toString();
							} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
								openId = info.get("openid").toString();
							} else {
								openId = openid;
							}
							// 向服务器提交第三方登录
							user_ThridPartLogin(loginType, returnJson, openId);
							Log.d("TestData", sb.toString());
						} else {
							Log.d("TestData", "发生错误：" + status);
						}
					}

				});
	}
	
	/**
	 * Builds a flat JSON object from the map in key iteration order, quoting every key and value
	 * as a string, so non-string values are sent as text; e.g. {nickname=Tom, gender=1} becomes
	 * {"nickname":"Tom","gender":"1"}.
	 */
	protected String getJsonStr(Map<String, Object> map) {
		String jsonStr = "{";
		Set<?> keySets = map.keySet();
		for (Object object : keySets) {
			// 对键和值进行转义，避免破坏JSON结构
			jsonStr += JSONObject.quote(String.valueOf(object)) + ":"
					+ JSONObject.quote(String.valueOf(map.get(object))) + ",";
		}
		// Drops the comma left after the last pair before the closing brace is added.
		jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		jsonStr += "}";
		return jsonStr;
	}
	
	
	
	/**
	 * Posts the third-party login with the device id from getMyUUID as channelId; the dialog shown
	 * here is dismissed in every branch of the response handler.
	 */
	private void user_ThridPartLogin(int loginType, String returnJson,
			String openId) {
		mProgressDialog.setMessage("正在登录...");
		mProgressDialog.show();
		RequestParams params = new RequestParams();
		params.put("loginType", loginType);
		params.put("returnJson", returnJson);
		params.put("openId", openId);
		params.put("channelId", getMyUUID());
		params.put("deviceType", deviceType);
		HttpUtil.post("user_thridPartLogin", params,
				new MyJsonHttpResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A missing or non-numeric jsonStatus throws JSONException, which the
							// catch below handles by dismissing the dialog.
							int jsonStatus = response.getInt("jsonStatus");
							switch (jsonStatus) {
							case 200:
								mProgressDialog.dismiss();
								ToastUtil.toast(LoginActivity.this, "登录成功");
								ActivityUtils.startAty(LoginActivity.this, MainActivity.class);
								String jsonResult = response
										.getString("jsonResult");
								// jsonResult arrives as a string holding a nested JSON object, so
								// it is parsed a second time to read the user id.
								JSONObject obj = new JSONObject(jsonResult);
								int userId = obj.getInt("id");
								String account = obj.getString("account");
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("user_id", userId);
								editor.commit();
								finish();
								return;
							// 300 and 301 are the server's error codes here; any other status just
							// closes the dialog with no message.
							case 300:
								mProgressDialog.dismiss();
								ToastUtil.toast(LoginActivity.this,"登录失败，服务器错误！");
								return;
							case 301:
								mProgressDialog.dismiss();
								ToastUtil.toast(LoginActivity.this, "登录失败，不支持的登录类型！");
								return;
							default:
								mProgressDialog.dismiss();
								return;
							}
						} catch (JSONException e) {
							mProgressDialog.dismiss();
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mProgressDialog.dismiss();
						ToastUtil.toast(LoginActivity.this, "网络异常，请检查你的网络！");
					}
				});
	}

	/**
	 * Checks the phone in order: empty, then non-digit characters, then length; e.g. "1380013800"
	 * passes the first two checks but fails on length 10.
	 */
	private void getCode() {
		String phoneNumber = et_Phone.getText().toString();
		if (phoneNumber.isEmpty()) {
			ToastUtil.toast(LoginActivity.this, "手机号或验证码不能为空");
		} else if (!(TextUtils.isDigitsOnly(phoneNumber))) {
			ToastUtil.toast(LoginActivity.this, "手机号必须为数字!");
		} else if (phoneNumber.length() != 11) {
			ToastUtil.toast(LoginActivity.this, "手机号无效!");
		} else {
			// Counts down 30 s in 1 s ticks to lock the button; it starts right after the request
			// is sent, whatever the server answers.
			TimeCount time = new TimeCount(30000, 1000);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard so the result toast is not covered.
			imm.hideSoftInputFromWindow(et_Phone.getWindowToken(), 0);
			RequestParams params = new RequestParams();
			params.put("phone", phoneNumber);
			HttpUtil.post("user_sendPhoneCode", params,
					new MyJsonHttpResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								int jsonStatus = response.getInt("jsonStatus");
								switch (jsonStatus) {
								case 200:
									ToastUtil.toast(LoginActivity.this, "获取成功");
									return;
								case 300:
									ToastUtil.toast(LoginActivity.this, "获取失败，服务器错误！");
									return;
								default:
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			time.start();
		}

	}

	/**
	 * Inner class so it can reach btn_get_Code; each tick disables the button and shows the
	 * seconds left.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button's original label and lets the user request a new code.
			btn_get_Code.setText("获取验证码");
			btn_get_Code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_Code.setClickable(false);
			btn_get_Code.setTextSize(14);
			// Integer division drops the remainder: 29500 ms left shows as "29s后重新获取".
			btn_get_Code.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
		
	}

	/**
	 * Same phone checks as getCode, but an empty code field is rejected too; the code, province
	 * and city go in the same request.
	 */
	private void login() {
		String phoneNumber = et_Phone.getText().toString();
		String codeEt = et_Code.getText().toString();
		if (phoneNumber.isEmpty() || codeEt.isEmpty()) {
			ToastUtil.toast(LoginActivity.this, "手机号或验证码不能为空");
		} else if (!TextUtils.isDigitsOnly(phoneNumber)) {
			ToastUtil.toast(LoginActivity.this, "手机号必须为数字!");
		} else if (phoneNumber.length() != 11) {
			ToastUtil.toast(LoginActivity.this, "手机号无效!");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_Login.getWindowToken(), 0);
			mProgressDialog.setMessage("正在登录...");
			mProgressDialog.show();
			RequestParams params = new RequestParams();
			params.put("phone", phoneNumber);

			params.put("code", codeEt);
			params.put("province", province);
			params.put("city", city);
			HttpUtil.post("user_login", params,
					new MyJsonHttpResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("TAG", "response="+response);
							try {
								int jsonStatus = response.getInt("jsonStatus");
								switch (jsonStatus) {
								case 200:
									mProgressDialog.dismiss();
									ToastUtil.toast(LoginActivity.this, "登录成功");
									// jsonResult is read as a string and parsed again, as in the
									// third-party path.
									String jsonResult = (String) response
											.get("jsonResult");
									JSONObject object = new JSONObject(
											jsonResult);
									int id = object.getInt("id");
									String account = object.getString("account");
									// The stored user_id is what marks the user as logged in.
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putInt("user_id", id);
									editor.commit();
									ActivityUtils.startAty(LoginActivity.this, MainActivity.class);
									finish();
									return;
								case 300:
									mProgressDialog.dismiss();
									ToastUtil.toast(LoginActivity.this, "登录失败，服务器错误！");
									return;
								case 301:
									mProgressDialog.dismiss();
									ToastUtil.toast(LoginActivity.this, "登录失败，验证码错误！");
								default:
									mProgressDialog.dismiss();
									return;
								}
							} catch (JSONException e) {
								mProgressDialog.dismiss();
								e.printStackTrace();

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							mProgressDialog.dismiss();
							ToastUtil.toast(LoginActivity.this, "网络异常，请检查你的网络！");
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process through System.exit instead of returning to a previous
		// screen; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
