// Stand-in for the Umeng update SDK (no update is ever available): a check tells its listener status 1 ("已经是最新版本",
// already the newest) and never shows a dialog; the setters keep their values.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/** 已经是最新版本 */
	private static final int NO_UPDATE = 1;

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static boolean updateCheckConfig = true;
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateCheckConfig(boolean checkConfig) {
		updateCheckConfig = checkConfig;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	/** 没有新版本，所以没有对话框 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
