/*
 * Signs a book store url before it loads, and loads the signed form in its place.
 */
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
		// Returning false lets the web view load an empty url, or one outside the base url,
		// unchanged.
		if (TextUtils.isEmpty(url) || !url.startsWith(SessionManager.getBaseUrl())) {
			return false;
		}
		// 没有参数的地址也在页面自己的路径上签名（urlSign 对没有"?"的地址改用默认接口）
		String signed = NetWriter.urlSign(url.indexOf('?') > 0 ? url : url + "?");
		// An empty result, or one equal to the url, falls back to the normal load.
		if (TextUtils.isEmpty(signed) || signed.equals(url)) {
			return false;
		}
		view.loadUrl(signed);
		// True tells the web view that this load was taken over.
		return true;
	}
}
