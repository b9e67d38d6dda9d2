/*
 * Shows an activity's description page and lets the user share it. onCreate reads the stored user
 * id and the activity id and name from the Intent, then setViews loads the description URL into a
 * WebView and sets up the share platforms using that same URL. Tapping share opens the share
 * panel. A successful share triggers userShare, which reports it to the server and shows the
 * points result. onActivityResult passes results to the matching single-sign-on handler.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.ShareToThird;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动描述界面
 */
@SuppressWarnings("deprecation")
public class ActivityDescriptionActivity extends Activity {

	private WebView webView;
	private UMSocialService mController;
	private SharedPreferences sharedPreferences;
	private int userId;
	private TextView tv_title;
	private String name;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_activity_description);

			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences(
						"user_file_name", MODE_PRIVATE);
			}
			// Falls back to -1 when no user id is stored; that value is still sent by userShare.
			userId = sharedPreferences.getInt("user_id", -1);
			// A missing "id" extra becomes -1 and is used as-is in the page URL and the share
			// report.
			id = getIntent().getIntExtra("id", -1);
			name = getIntent().getStringExtra("name");

			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "static-access" })
	private void setViews() {

		tv_title = (TextView) findViewById(R.id.tv_title_activity);
		tv_title.setText(name);
		webView = (WebView) findViewById(R.id.webView1);
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		webView.getSettings().setJavaScriptEnabled(true);
		// For id 7 this gives "<server>/hirun/api/activity_getDescription.action?id=7"; the same
		// string is the link that gets shared.
		String url = GlobalConsts.getServer() + "/hirun/api/"
				+ "activity_getDescription.action?id=" + id;
		webView.loadUrl(url);

		// Link taps stay inside this WebView rather than opening another app.
		webView.setWebViewClient(new webViewClient());
		ShareToThird.addPlatforms(this);
		ShareToThird.configPlatformsContent(name, url,
				"快来参加活动吧！", this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share: {
			mController.openShare(this, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA arg0, int arg1,
						SocializeEntity arg2) {
					// Only status code 200 counts as a finished share and leads to the server
					// report.
					if (arg1 == 200) {
						ToastUtil.toast(ActivityDescriptionActivity.this,
								"分享成功");
						userShare();
					}
				}
			});
			break;
		}
		case R.id.iv_back_activity_description:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mController is assigned in setViews, so this relies on onCreate having reached it.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in the same view.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 用户分享
	 */
	private void userShare() {
		RequestParams params = new RequestParams();
		// Fixed share rule 10, the activity id as the shared item, and the current user's id.
		params.put("shareRuleId", 10);
		params.put("shareId", id);
		params.put("id", userId);
		HttpUtil.post("user_share", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only jsonStatus 200 is handled; any other status shows nothing.
					switch (response.getInt("jsonStatus")) {
					case 200:
						// 获取到数据
						String result = response.getString("jsonResult");
						// jsonResult holds JSON as a string, so it is parsed a second time.
						JSONObject jsonObject = new JSONObject(result);
						int remainingTimes = jsonObject
								.getInt("remainingTimes");
						// A remainingTimes of 0 means points were awarded. For example, a value of
						// 2 asks the user to share 2 more times.
						if (remainingTimes == 0) {
							int ruleScore = jsonObject.getInt("ruleScore");
							ToastUtil.toast(
									ActivityDescriptionActivity.this,
									"分享获得" + ruleScore + "分");
						} else {
							ToastUtil.toast(
									ActivityDescriptionActivity.this,
									"你还需要分享" + remainingTimes + "次，才能获得积分");

						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
