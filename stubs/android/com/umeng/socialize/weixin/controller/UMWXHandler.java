// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): the WeChat handler (to Moments when set to circle).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;
	private boolean refreshTokenAvailable = true;

	/**
	 * Ignores appId and appSecret, unlike the real handler.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setRefreshTokenAvailable(boolean available) {
		this.refreshTokenAvailable = available;
	}
}
