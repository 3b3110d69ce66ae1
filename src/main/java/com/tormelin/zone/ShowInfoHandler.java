/*
 * Runs browser messages on the handler's thread. what 0 hides the waiting indicator; what 1 loads
 * msg.obj when it is a String.
 */
package com.tormelin.zone;

import android.os.Handler;
import android.os.Message;

/**
 * 书城浏览器的消息：0 结束等待，1 载入obj中的地址
 */
class ShowInfoHandler extends Handler {
	private final ShowInfoBrowserActivity activity;

	ShowInfoHandler(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive once the screen is finishing are dropped, so its web view is not
		// touched.
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 0:
			activity.hideWaiting();
			break;
		case 1:
			if (activity.webView != null && msg.obj instanceof String) {
				activity.webView.loadUrl((String) msg.obj);
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
