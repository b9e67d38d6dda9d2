// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): the entity a share listener receives; the app reads nothing from it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
