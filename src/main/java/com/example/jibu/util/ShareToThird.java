/*
 * Registers five share targets (WeChat, WeChat circle, QQ, QZone and Sina) with one static Umeng
 * social service, and gives each target the content it will share. addPlatforms builds SSO
 * handlers from an activity and adds them to the SDK. configPlatformsContent makes one
 * platform-specific content object per target, each carrying the same title, link, text and logo
 * image, and hands it to the controller. The controller and the post listener are static fields,
 * so every caller of the class shares them.
 */
package com.example.jibu.util;

import android.app.Activity;
import android.content.Context;

import com.example.jibu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * share to 3rd platforms(qq,wechat,wxcircle,qzone,sina)
 */
public class ShareToThird {

	/**
	 * this is the interface for operating share API
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");


	/**
	 * add platforms for share
	 */
	public static void addPlatforms(Activity activity) {

		// WeChat
		UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// addToSocialSDK registers the handler with the SDK, and the QQ and QZone handlers below
		// are registered the same way.
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// This second handler uses the same WeChat credentials but is switched to the circle
		// target, so plain WeChat and the circle are registered as two separate platforms.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();


		//qq & qzone
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();


		// QZone reuses the QQ app id and key that were passed to the QQ handler above.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// Sina is attached through the controller's config instead of addToSocialSDK, and its
		// handler is built without an activity or key.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

	}


	public static SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
							   SocializeEntity entity) {

		}


	};


	/**
	 * platform content settings
	 */
	public static void configPlatformsContent(String title, String targetUrl, String content, Context context) {

		// Each target gets its own content class, and every one receives the same four fields:
		// title, target URL, text and image.
		WeiXinShareContent weixinShareContent = new WeiXinShareContent();
		weixinShareContent.setTitle(title);
		weixinShareContent.setTargetUrl(targetUrl);
		weixinShareContent.setShareContent(content);
		// A new UMImage is built from the logo drawable with the given context for each platform,
		// rather than one shared instance.
		weixinShareContent.setShareImage(new UMImage(context, R.drawable.logo));


		// The five setShareMedia calls on the one controller each pass a content object of a
		// different platform-specific class.
		mController.setShareMedia(weixinShareContent);

		// 朋友圈
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setTitle(title);
		circleShareContent.setShareContent(content);
		circleShareContent.setTargetUrl(targetUrl);
		circleShareContent.setShareImage(new UMImage(context, R.drawable.logo));
		mController.setShareMedia(circleShareContent);

		//   qq
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareContent(content);
		qqShareContent.setTargetUrl(targetUrl);
		qqShareContent.setShareImage(new UMImage(context, R.drawable.logo));
		mController.setShareMedia(qqShareContent);

		// qZone
		QZoneShareContent qZone = new QZoneShareContent();
		qZone.setTitle(title);
		qZone.setShareContent(content);
		qZone.setTargetUrl(targetUrl);
		qZone.setShareImage(new UMImage(context, R.drawable.logo));
		mController.setShareMedia(qZone);

		// sina
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareContent(content);
		sinaShareContent.setTargetUrl(targetUrl);
		sinaShareContent.setShareImage(new UMImage(context, R.drawable.logo));
		mController.setShareMedia(sinaShareContent);

	}




}
