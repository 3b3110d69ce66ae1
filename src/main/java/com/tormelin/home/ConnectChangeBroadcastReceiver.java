/*
 * On each connectivity-change broadcast, recomputes ApplicationInit.isUnicomNetwork through
 * DownloadHelper.isUnicomNetwork, so the cached flag follows the network now in use; other
 * broadcast actions are ignored.
 */
package com.tormelin.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tormelin.ApplicationInit;
import com.tormelin.download.DownloadHelper;

/**
 * 网络变化监听：网络切换后重新判断当前是否联通网络
 */
public class ConnectChangeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ApplicationInit.isUnicomNetwork = DownloadHelper.isUnicomNetwork();
		}
	}
}
