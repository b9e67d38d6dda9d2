/*
 * Shows the server's score-rule page in a WebView and closes on the back icon.
 */
package com.example.jibu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.jibu.R;
import com.example.jibu.util.GlobalConsts;

/**
 * 积分规则：服务器上的积分规则页面
 */
public class ScoreRuleActivity extends Activity {
	private WebView wv_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_rule);
		wv_rule = (WebView) findViewById(R.id.wv_rule);
		wv_rule.loadUrl(GlobalConsts.getServer() + "/service/api/page_scoreRule.action");
		// Without a WebViewClient, link navigation would be handed to an external browser; this
		// keeps followed pages inside the WebView.
		wv_rule.setWebViewClient(new WebViewClient());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_totalpointsrule:
			finish();
			break;
		default:
			break;
		}
	}
}
