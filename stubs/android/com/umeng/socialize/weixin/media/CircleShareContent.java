// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): content shared to WeChat Moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
