// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): content shared to Sina.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
