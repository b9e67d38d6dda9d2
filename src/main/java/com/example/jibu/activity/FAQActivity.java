/*
 * Shows an FAQ page from the server in a WebView with JavaScript enabled. MyWebViewClient keeps
 * followed links inside the same view, and the back key walks the page history before leaving the
 * screen. page_Question posts "page_question" and toasts the reported status.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends Activity {
	private WebView wv_faq;
	private TextView tv_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		setWebView();

	}

	private void setWebView() {
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		wv_faq = (WebView) findViewById(R.id.wv_faq);
		wv_faq.getSettings().setJavaScriptEnabled(true);
		// The page address is the configured server base plus a fixed path.
		wv_faq.loadUrl(GlobalConsts.getServer() + "/service/api/page_question.action");
		wv_faq.setWebViewClient(new MyWebViewClient());
		
	}

	private void page_Question() {
		// Sends no parameters. Status 200 and 300 show toasts, and other values are ignored.
		HttpUtil.post("page_question", null, new MyJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					 int status =   response.getInt("jsonStatus");
					switch(status){
					case 200:
						ToastUtil.toast(FAQActivity.this, "获取成功");
						break;
					case 300:
						ToastUtil.toast(FAQActivity.this, "获取失败，服务器错误！");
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
		case R.id.iv_faq_back:
			finish();
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the WebView has history, back goes one page back and consumes the key.
			// Otherwise the default handling closes the activity.
			if (wv_faq.canGoBack()) {
				wv_faq.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in the same view and returns true, so it is not handed to another
			// app.
			view.loadUrl(url);

			return true;
		}
	}
}
