// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): the QQ handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	/**
	 * Ignores appId and appKey, unlike the real handler, which needs them.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
