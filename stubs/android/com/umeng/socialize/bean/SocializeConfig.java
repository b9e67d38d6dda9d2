// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): a service's configuration, holding the SSO handler it is given.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private UMSsoHandler ssoHandler;

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	/** 替身不启动授权页面，任何请求码都交给已设置的处理器 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler;
	}
}
