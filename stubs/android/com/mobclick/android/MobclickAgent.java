// Stand-in for the Umeng analytics SDK (MobclickAgent): page visits are not counted, so onResume and onPause do nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
