/*
 * Loads one health news article by the healthId passed in the Intent and renders it in a WebView
 * as a small HTML page. When the screen is destroyed it broadcasts so a news list can refresh its
 * view counts.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯正文：按调用方传来的 healthId 取资讯全文（新鲜微讯 flag=1，分类资讯 flag=2，都是健康资讯）
 */
public class NewsContentActivity extends Activity {
	private WebView webView_health_detail;
	private int healthId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		// Defaults to -1 when the caller passes no id; the request is still sent.
		healthId = getIntent().getIntExtra("healthId", -1);
		webView_health_detail = (WebView) findViewById(R.id.webView_health_detail);
		health_Detail();
	}

	// 获取资讯全文（服务器同时记一次浏览）
	private void health_Detail() {
		RequestParams params = new RequestParams();
		params.put("id", healthId);
		HttpUtil.post("health_detail", params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("jsonStatus")) {
					case 200:
						JSONObject obj = new JSONObject(response.getString("jsonResult"));
						// Title and time are wrapped in tags and the body is appended as raw HTML,
						// e.g. title "Walk" and time "t" give "<h3>Walk</h3><p>t</p>" followed by
						// the content.
						String html = "<h3>" + obj.getString("title") + "</h3><p>" + obj.getString("createTime")
								+ "</p>" + obj.getString("content");
						// Using the server as the base URL lets relative image or link paths
						// inside the content resolve against the server.
						webView_health_detail.loadDataWithBaseURL(GlobalConsts.getServer(), html, "text/html",
								"utf-8", null);
						break;
					case 300:
						ToastUtil.toast(NewsContentActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_news_content:
			finish();
			break;
		}
	}

	/**
	 * The broadcast is sent on every close, whether or not the article loaded.
	 */
	@Override
	protected void onDestroy() {
		// 浏览次数变了，通知资讯列表刷新
		sendBroadcast(new Intent("update_browser.broadcast.action"));
		super.onDestroy();
	}
}
