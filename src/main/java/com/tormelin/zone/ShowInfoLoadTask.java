/*
 * Re-signs a book store url in the background, then loads it on the main thread, or reloads the
 * page when there is no url.
 */
package com.tormelin.zone;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;

/**
 * 网络变化后重新载入当前页：书城地址在后台重新签名（新的会话），再载入
 */
class ShowInfoLoadTask extends AsyncTask<String, Integer, Boolean> {
	private final ShowInfoBrowserActivity activity;
	private String url;

	ShowInfoLoadTask(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A missing or empty url returns FALSE, so onPostExecute reloads the current page instead.
		if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
			return Boolean.FALSE;
		}
		url = params[0];
		// Only urls under the session base url go through finalSign; any other url loads
		// unchanged.
		if (url.startsWith(SessionManager.getBaseUrl())) {
			url = NetWriter.finalSign(url);
		}
		return Boolean.TRUE;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The task can finish after it was cancelled or the screen closed; in that case nothing is
		// loaded.
		if (isCancelled() || activity.isFinishing() || activity.webView == null) {
			return;
		}
		if (Boolean.TRUE.equals(result)) {
			activity.webView.loadUrl(url);
		} else {
			activity.webView.reload();
		}
	}
}
