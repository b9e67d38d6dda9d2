// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): the Qzone handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * Ignores appId and appKey, unlike the real handler, which needs them.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
