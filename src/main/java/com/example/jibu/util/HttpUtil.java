/*
 * Wraps one static AsyncHttpClient shared by the whole app, with a ten-second timeout. post builds
 * the app server URL from the base address, the api path and the action name, while get passes a
 * full URL straight through. The client subclass gives each request a fresh BasicHttpContext
 * layered over the shared one.
 */
package com.example.jibu.util;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/*
 * 网络请求工具：全局共用一个AsyncHttpClient
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient() {
		// 每个请求用自己的HttpContext（Cookie等仍取自客户端的），同时进行的请求才不会抢彼此的连接
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	static {
		// 10 * 1000 ms, set once when the class loads.
		client.setTimeout(10 * 1000);
	}

	/**
	 * 向应用服务器的接口发送POST请求
	 * @param action 接口名，如 user_login
	 */
	public static void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		// Example: action user_login becomes the server base followed by
		// /hirun/api/user_login.action.
		client.post(GlobalConsts.getServer() + "/hirun/api/" + action + ".action", params, handler);
	}

	/**
	 * GET请求一个完整的地址
	 */
	public static void get(String url, AsyncHttpResponseHandler handler) {
		// The URL is used as given, with no server base added.
		client.get(url, handler);
	}
}
