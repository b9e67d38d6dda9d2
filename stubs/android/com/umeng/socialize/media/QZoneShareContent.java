// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): content shared to QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
