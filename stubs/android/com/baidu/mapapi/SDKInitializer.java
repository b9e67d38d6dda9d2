// Stand-in for the Baidu map SDK (nothing is drawn): keeps the context it is initialised with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext;
	}
}
