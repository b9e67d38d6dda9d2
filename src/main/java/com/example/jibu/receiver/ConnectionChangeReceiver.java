/*
 * On each connectivity broadcast, sends Sign.NETWORK_TRUE to the static handler when an active
 * network is connected, and Sign.NETWORK_FALSE otherwise. While handler is null, broadcasts are
 * ignored.
 */
package com.example.jibu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.example.jibu.util.Sign;

/*
 * 网络变化监听：通过handler通知跑步界面网络是否恢复
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Set from outside; holds at most one receiver of these messages at a time.
	 */
	public static Handler handler;

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (handler != null) {
			handler.sendEmptyMessage(info != null && info.isConnected() ? Sign.NETWORK_TRUE : Sign.NETWORK_FALSE);
		}
	}
}
