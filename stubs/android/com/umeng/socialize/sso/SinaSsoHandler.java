// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): the Weibo handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
