/*
 * Creates file downloaders and answers network questions using the application context. Every
 * network query goes through activeNetwork. Each one returns false when there is no context, no
 * ConnectivityManager or no connected network.
 */
package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tormelin.ApplicationInit;

/**
 * 取下载器，以及网络状态的查询。
 */
public class DownloadHelper {

	/** 联通的运营商编号 */
	private static final String[] UNICOM_OPERATORS = { "46001", "46006", "46009" };

	/** 按请求方式新建下载器 */
	public static DownloadSwitch.FileDownloader create(DownloadSwitch.DownloadMethod method) {
		// A fresh downloader is built on each call, bound to the application context, with the
		// given request method.
		HttpGetDownloadUtils downloader = new HttpGetDownloadUtils(ApplicationInit.appContext);
		downloader.setMethod(method);
		return downloader;
	}

	/**
	 * Returns null when the application context is not set yet or the system gives no
	 * ConnectivityManager.
	 */
	private static NetworkInfo activeNetwork() {
		Context context = ApplicationInit.appContext;
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/** 有可用的网络连接 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		// A network that is present but not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/** 当前连接是 Wi-Fi */
	public static boolean isWifiAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前用联通的移动网络 */
	public static boolean isUnicomNetwork() {
		NetworkInfo info = activeNetwork();
		// Wi-Fi and other transports return false here. Only a connected mobile network goes on to
		// the operator check.
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// The context is known to be non-null here because activeNetwork already returned a
		// network.
		TelephonyManager tm = (TelephonyManager) ApplicationInit.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkOperator gives the MCC and MNC digits of the registered network.
		String operator = tm != null ? tm.getNetworkOperator() : null;
		if (operator == null) {
			return false;
		}
		// The match is exact string equality against each listed code.
		for (String unicom : UNICOM_OPERATORS) {
			if (unicom.equals(operator)) {
				return true;
			}
		}
		return false;
	}
}
