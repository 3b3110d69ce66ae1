package com.tormelin.zone;

import android.text.TextUtils;

import com.tormelin.common.view.WebGroup;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;

/**
 * 书城网页的地址在载入前签名
 */
class ShowInfoLoadUrlListener implements WebGroup.OnLoadUrlListener {
	private final ShowInfoBrowserActivity activity;

	ShowInfoLoadUrlListener(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLoadUrl(WebGroup.InnerWebView view, String url) {
		if (TextUtils.isEmpty(url) || !url.startsWith(SessionManager.getBaseUrl())) {
			return false;
		}
		String signed = NetWriter.urlSign(url);
		if (TextUtils.isEmpty(signed) || signed.equals(url)) {
			return false;
		}
		view.loadUrl(signed);
		return true;
	}
}
