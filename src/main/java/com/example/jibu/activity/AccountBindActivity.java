/*
 * Shows which of four login methods are bound to the stored user id, and lets the user bind or
 * unbind each one. onCreate reads the id and registers the QQ, WeChat and Sina handlers with the
 * shared social service. setViews then attaches the adapter to the shared list and requests the
 * bound list from the server. Tapping a bound row asks for confirmation and posts an unbind, while
 * tapping an unbound row runs that platform's OAuth flow and posts the result as a bind. After a
 * successful bind or unbind, the handler clears the list and fetches it again, so the rows follow
 * the server.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.jibu.R;
import com.example.jibu.adapter.AccountBindAdapter;
import com.example.jibu.entity.AccountBind;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定界面
 *
 */
public class AccountBindActivity extends Activity {

	private ListView lv_account_bind;
	/**
	 * The click logic reads rows 0 to 3 directly as QQ, WeChat, Sina and phone, so this list must
	 * hold at least four entries in that order before a tap.
	 */
	private List<AccountBind> list = new ArrayList<AccountBind>();
	/** 适配器对象 */
	private AccountBindAdapter adapter;

	// qq微信账号登录要用到的相关field
	private UMSocialService mController;
	/**
	 * Holds -1 when no user_id is stored, and is sent unchanged as the id parameter of every
	 * request.
	 */
	private int userId;
	private SharedPreferences sp;
	/** 登录类型:(0 = qq; 1 = 微信; 2 = 微博; 3 = 手机号) */
	private int loginType;
	/** 授权后获得的openId */
	private String openId;

	/** 自定义的进度条对话框 */
	private MyProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_account_bind);
			
			// Assigned before addPlatform, which sets the Sina handler on this service's config,
			// and before any login or onActivityResult uses it.
			mController = UMServiceFactory.getUMSocialService("com.umeng.login");
			if (sp == null) {
				sp = getSharedPreferences("user_file_name", Context.MODE_PRIVATE);
			}
			userId = sp.getInt("user_id", -1);
			
			addPlatform();
			setViews();

			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter wraps the same list object, so changing list and calling notifyDataSetChanged is
	 * all that updates the rows.
	 */
	private void setViews() {
		lv_account_bind = (ListView) findViewById(R.id.lv_account_bind);
		adapter = new AccountBindAdapter(this, list);
		lv_account_bind.setAdapter(adapter);
		
		// Every bind and unbind reuses this one dialog, created with 10000 as its timeout argument
		// and a timeout callback that only shows a toast.
		mProgressDialog = MyProgressDialog.createProgressDialog(this, 10000,
				new MyProgressDialog.OnTimeOutListener() {

					public void onTimeOut(ProgressDialog progressDialog) {
						ToastUtil.toast(AccountBindActivity.this, "请求超时,请重试！");
					}
				});
		// Called only after the adapter exists, because the response callback calls
		// adapter.notifyDataSetChanged.
		user_BindList();
	}

	/**
	 * 添加所有的授权平台
	 */
	private void addPlatform() {
		// 添加QQ平台支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 添加微信平台支持
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
		// 添加新浪微博平台支持
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	/**
	 * 获取绑定平台列表
	 */
	private void user_BindList(){
		// Posts the user id to user_bindList and appends the parsed rows to list, never replacing
		// them, so a refresh must clear list first, as the handler does.
		RequestParams params = new RequestParams();
		params.put("id", userId);
		HttpUtil.post("user_bindList", params, new MyJsonHttpResponseHandler(
				AccountBindActivity.this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status codes other than 200 and 300 produce no message and leave the list
					// unchanged.
					switch (response.getInt("jsonStatus")) {
					case 200:
						// jsonResult arrives as a string holding a JSON array, so it is parsed a
						// second time.
						String jsonResult = response.getString("jsonResult");
						JSONArray ary = new JSONArray(jsonResult);
						list.addAll(JSONPaser.parseAccountBind(ary));
						adapter.notifyDataSetChanged();
						break;
					case 300:
						ToastUtil.toast(AccountBindActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * 绑定
	 */
	private void user_Bind(int loginType, String openId) {
		// Posts id, loginType and openId to user_bind; for example, a WeChat row sends loginType 1
		// with the openid from getUserInfo.
		mProgressDialog.setMessage("正在绑定，请稍后...");
		mProgressDialog.show();

		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("loginType", loginType);
		params.put("openId", openId);
		HttpUtil.post("user_bind", params, new MyJsonHttpResponseHandler(
				AccountBindActivity.this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						ToastUtil.toast(AccountBindActivity.this, "绑定成功");
						// Queues the refresh, which clears the list and fetches it again through
						// the handler.
						handler.sendEmptyMessage(Sign.BIND_CHANGE);
						mProgressDialog.dismiss();
						break;
					case 300:
						ToastUtil.toast(AccountBindActivity.this, "绑定失败，服务器错误！");
						break;
					case 301:
						ToastUtil.toast(AccountBindActivity.this, "绑定失败，此账号已被其他用户绑定！");
						break;
					}
					// Runs after the switch, so the dialog also closes for 300, 301 or an unlisted
					// status.
					mProgressDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 解除绑定
	 */
	private void user_removeBind(int loginType) {
		// Only id and loginType are sent, so the server identifies the binding by its type alone.
		mProgressDialog.setMessage("正在解绑，请稍后...");
		mProgressDialog.show();

		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("loginType", loginType);
		HttpUtil.post("user_removeBind", params,
				new MyJsonHttpResponseHandler(AccountBindActivity.this) {

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("jsonStatus")) {
							case 200:
								ToastUtil.toast(AccountBindActivity.this, "解绑成功！");
								handler.sendEmptyMessage(Sign.BIND_CHANGE);
								mProgressDialog.dismiss();
								break;
							case 300:
								ToastUtil.toast(AccountBindActivity.this, "解绑失败，服务器错误！");
								break;
							}
							// Closes the dialog for every parsed status, not only for 200.
							mProgressDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * position is passed through unchanged as the login type because rows 0 to 3 match types 0 to
	 * 3. The loginType field is overwritten on confirm, and a position outside 0 to 3 does
	 * nothing.
	 */
	private void unBindDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要解绑吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				switch (position) {
				case 0:
					loginType = 0;
					user_removeBind(loginType);
					break;
				case 1:
					loginType = 1;
					user_removeBind(loginType);
					break;
				case 2:
					loginType = 2;
					user_removeBind(loginType);
					break;
				case 3:
					loginType = 3;
					user_removeBind(loginType);
					break;
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Shown instead of the confirm dialog when the tapped row is the only bound one.
	 */
	private void forbidUnbindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请至少保留一个绑定号!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	private void setListener() {
		lv_account_bind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A bound row can be unbound only if at least one of the other three rows is
				// bound. For example, tapping row 1 when only row 1 is bound shows the refusal
				// dialog, while rows 1 and 3 both bound leads to the confirm dialog.
				if (list.get(position).isBind()) {
					// 判断是否绑定，如果绑定了其他任意平台才可以解绑，否则不能解绑
					switch (position) {
					case 0:
						if (!list.get(1).isBind() && !list.get(2).isBind() && !list.get(3).isBind()) {
							forbidUnbindDialog();
						}else{
							unBindDialog(position);
						}
						break;
					case 1:
						if (!list.get(0).isBind() && !list.get(2).isBind() && !list.get(3).isBind()) {
							forbidUnbindDialog();
						}else{
							unBindDialog(position);
						}
						break;
					case 2:
						if (!list.get(0).isBind() && !list.get(1).isBind() && !list.get(3).isBind()) {
							forbidUnbindDialog();
						}else{
							unBindDialog(position);
						}
						break;
					case 3:
						if (!list.get(0).isBind() && !list.get(1).isBind() && !list.get(2).isBind()) {
							forbidUnbindDialog();
						}else{
							unBindDialog(position);
						}
						break;
					}
				} else {
					switch (position) {
					case 0:
						// qq登录绑定
						loginType = 0;
						login(SHARE_MEDIA.QQ, loginType);
						break;
					case 1:
						// 微信登录绑定
						loginType = 1;
						login(SHARE_MEDIA.WEIXIN, loginType);
						break;
					case 2:
						// 微博登录绑定
						loginType = 2;
						login(SHARE_MEDIA.SINA, loginType);
						break;
					// The phone row skips OAuth and opens AccountBindInfoActivity instead, whether
					// or not it is bound.
					case 3:
						Intent intent = new Intent();
						intent.setClass(AccountBindActivity.this, AccountBindInfoActivity.class);
						startActivity(intent);
						break;
					}
				}
			}
		});
	}

	/**
	 * 授权。如果授权成功，则获取用户信息 QQ/微信/微博登录
	 * 
	 * @param platform
	 */
	private void login(final SHARE_MEDIA platform, final int loginType) {
		// An auth counts only when it returns a non-empty uid. getUserInfo is then requested for
		// every platform, but only QQ binds here, using the openid from the auth bundle with type
		// 0. WeChat and Sina bind later from getUserInfo's result.
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {

			public void onStart(SHARE_MEDIA platform) {
			}

			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtil.toast(AccountBindActivity.this, "授权错误");
			}

			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Guards against a null bundle before reading uid, so a missing result is ignored
				// without a message.
				String uid = value != null ? value.getString("uid") : null;
				if (value != null && !TextUtils.isEmpty(uid)) {
					// 获取uid
					// uid授权成功
					getUserInfo(platform, loginType);
					
					String openId = value.getString("openid");
					if (platform.equals(SHARE_MEDIA.QQ)) {
						user_Bind(0,  openId);
					}
				}
			}

			public void onCancel(SHARE_MEDIA platform) {
				ToastUtil.toast(AccountBindActivity.this, "取消授权");
			}
		});
	}

	/**
	 * 获取授权后的用户信息 QQ/微信/微博登录
	 * 
	 * @param platform
	 */
	private void getUserInfo(final SHARE_MEDIA platform, final int loginType) {
		// Needs status 200 and a non-null map. Sina binds the map's uid and WeChat its openid,
		// while QQ, already bound in login, only logs here.
		mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {

			public void onStart() {
			}

			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200 && info != null) {
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						// Builds key=value lines for the debug log, calling toString on each value
						// in the map.
						sb.append(key + "=" + info.get(key).toString() + "\r\n");
					}

					getJsonStr(info);
					if (platform.equals(SHARE_MEDIA.SINA)) {
						openId = info.get("uid").toString();
						user_Bind(loginType, openId);
					} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
						openId = info.get("openid").toString();
						user_Bind(loginType, openId);
					}

					Log.d("TestData", sb.toString());
				} else {
					Log.d("TestData", "发生错误：" + status);
				}
			}
		});
	}

	/**
	 * 返回json格式的Sting QQ/微信/微博登录用到
	 * 
	 * @param map
	 * @return
	 */
	protected String getJsonStr(Map<String, Object> map) {
		// Concatenates each entry as a quoted string pair in the map's iteration order; for
		// example, {uid=5, name=a} gives {"uid":"5","name":"a"}.
		String jsonStr = "{";
		Set<?> keySet = map.keySet();
		for (Object key : keySet) {
			jsonStr += "\"" + key + "\":\"" + map.get(key) + "\",";
		}

		// Drops the comma left after the last entry.
		jsonStr = jsonStr.substring(0, jsonStr.length() - 1);

		return jsonStr + "}";
	}

	/**
	 * Only the iv_accountBind_back view finishes the activity, and other ids are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_accountBind_back:
			finish();
			break;
		}
	}
	
	/**
	 * Passes SSO results to the handler registered for requestCode so the OAuth flow started in
	 * login can complete, and ignores codes with no handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch the adapter safely. BIND_CHANGE clears the list before refetching because
	 * user_BindList only appends.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Sign.BIND_CHANGE:
				list.clear();
				adapter.notifyDataSetChanged();
				user_BindList();
				break;
			}
		}
	};
}
