// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
