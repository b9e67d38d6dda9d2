package com.example.jibu.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/*
 * 网络请求工具：全局共用一个AsyncHttpClient
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(10 * 1000);
	}

	/**
	 * 向应用服务器的接口发送POST请求
	 * @param action 接口名，如 user_login
	 */
	public static void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(GlobalConsts.getServer() + "/hirun/api/" + action + ".action", params, handler);
	}

	/**
	 * GET请求一个完整的地址
	 */
	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
