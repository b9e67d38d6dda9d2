/*
 * Launches an activity by class from any given context, with a bare intent that has no extras or
 * flags.
 */
package com.example.jibu.util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtils {
	/**
	 * 启动不带参数的界面
	 */
	public static void startAty(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
