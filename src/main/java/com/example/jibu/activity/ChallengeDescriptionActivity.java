/*
 * Shows a server-hosted description page for one challenge, whose id comes from the launching
 * intent, in a WebView and lets the user share it. Links followed inside the page load in the same
 * WebView, and the back key steps through that history before closing the screen. After a share
 * that reports status code 200, userShare posts the challenge id and the stored user id to the
 * server. The server reply decides whether the toast reports points earned or how many more shares
 * are needed.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDescriptionActivity extends Activity {
	private  UMSocialService mController;
	private WebView wb_challenge_detail;
	private int userId;
	private SharedPreferences sharedPreferences;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_challenge_description);
			if (null == sharedPreferences) {
				sharedPreferences = getSharedPreferences("user_file_name",
						Activity.MODE_PRIVATE);
			}
			// Both ids default to -1 when the preference or intent extra is absent, and those
			// values are still sent in the share request.
			userId = sharedPreferences.getInt("user_id", -1);
			id = getIntent().getIntExtra("id", -1);
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setViews() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		wb_challenge_detail = (WebView) findViewById(R.id.wb_challenge_detail);
		wb_challenge_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The challenge id is appended as a query parameter, so each id loads its own description
		// page.
		String url = GlobalConsts.getServer() + "/hirun/api/challenge_getDescription.action?id=" + id;
		wb_challenge_detail.loadUrl(url);
		wb_challenge_detail.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wb_challenge_detail.loadUrl(url);
				return true;
			}

		});
		// Cached copies are served when present, and the network is used only when no cache entry
		// exists.
		wb_challenge_detail.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ShareToThird.addPlatforms(this);
		// The shared content carries a title, the same page URL and a short invitation text.
		ShareToThird.configPlatformsContent("挑战", url, "快来参加挑战吧！", this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			mController.openShare(this, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int stCode,
						SocializeEntity entity) {
					// Only a 200 status code counts as a completed share and triggers the server
					// request.
					if (stCode == 200) {
						ToastUtil.toast(ChallengeDescriptionActivity.this,
								"分享成功");
						userShare();
					}
				}
			});
			break;
		case R.id.iv_challengedetail_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器提交分享请求
	 */
	private void userShare() {
		RequestParams params = new RequestParams();
		// shareRuleId is a fixed value, while shareId and id identify the challenge and the user.
		params.put("shareRuleId", 11);
		params.put("shareId", id);
		params.put("id", userId);
		HttpUtil.post("user_share", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int jsonStatus = response.getInt("jsonStatus");
					// Replies with any jsonStatus other than 200 produce no message.
					switch (jsonStatus) {
					case 200:
						// jsonResult holds JSON as a string, so it is parsed a second time to read
						// its fields.
						String jsonResult = response.getString("jsonResult");
						JSONObject jsonObject = new JSONObject(jsonResult);
						int remainingTimes = jsonObject
								.getInt("remainingTimes");
						// Zero remaining shares means points were awarded and ruleScore is shown;
						// otherwise the remaining count is shown.
						if (remainingTimes == 0) {
							int ruleScore = jsonObject.getInt("ruleScore");
							ToastUtil.toast(
									ChallengeDescriptionActivity.this, "分享获得"
											+ ruleScore + "分");
						} else {
							ToastUtil.toast(
									ChallengeDescriptionActivity.this, "你还需要分享"
											+ remainingTimes + "次，才能获得积分");
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first goes back in the WebView history and consumes the key; with no history
			// the screen is finished and the key still goes to the default handler.
			if (wb_challenge_detail.canGoBack()) {
				wb_challenge_detail.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
