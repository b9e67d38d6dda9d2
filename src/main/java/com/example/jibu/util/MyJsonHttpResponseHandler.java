/*
 * JSON response handler that keeps a Context and shows the same network-error toast from both
 * onFailure variants; success handling is left to subclasses.
 */
package com.example.jibu.util;

import org.apache.http.Header;
import org.json.JSONObject;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

/*
 * 带Context的JSON回调，网络失败时提示
 */
public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Used for the failure toast; kept by the handler for as long as the request lives.
	 */
	protected Context context;

	public MyJsonHttpResponseHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		ToastUtil.toast(context, "网络异常，请检查你的网络！");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		ToastUtil.toast(context, "网络异常，请检查你的网络！");
	}
}
