// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): a platform's SSO handler. No sign-in page is ever opened,
// so there is nothing to register and no result to take.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
