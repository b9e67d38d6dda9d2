// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): sign-in always succeeds with fixed ids per platform,
// user info answers 200 with those ids, and every share reports 200. Nothing leaves the device.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final List<BaseShareContent> shareMedia = new ArrayList<BaseShareContent>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		shareMedia.add(content);
	}

	/** 授权：返回该平台固定的 uid、openid、unionid */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", id("uid", platform));
		value.putString("openid", id("openid", platform));
		value.putString("unionid", id("unionid", platform));
		listener.onComplete(value, platform);
	}

	/** 用户信息：状态 200，含 uid 和 openid */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", id("uid", platform));
		info.put("openid", id("openid", platform));
		listener.onComplete(200, info);
	}

	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, 200, new SocializeEntity());
	}

	/** 没有分享面板，不选平台，直接报告成功 */
	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(null, 200, new SocializeEntity());
	}

	private static String id(String key, SHARE_MEDIA platform) {
		return key + "_" + platform.name().toLowerCase();
	}
}
