// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): content shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
