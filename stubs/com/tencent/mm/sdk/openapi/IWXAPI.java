// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old package name).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Reads WeChat's answer from the intent that opened the app's entry activity and hands it to
	 * the handler; false when the intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
