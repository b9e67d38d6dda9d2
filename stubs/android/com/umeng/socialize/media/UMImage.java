// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): an image to share, held as the resource id it is given.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
