/*
 * Opens the URL of a visit link. It loads inside the calling WebView when there is one, and
 * otherwise in the browser activity.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.zone.ShowInfoBrowserActivity;

/**
 * ndaction:visit('url')：在书城浏览器中打开链接
 */
public class VisitNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "visit";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		if (holder != null && params != null && !TextUtils.isEmpty(params.getUrl())) {
			holder.loadUrl(params.getUrl());
			return 0;
		}
		// Without a WebView or URL, the browser path is tried. That path fails with -1 when there
		// is no Activity or no URL.
		return handleAsync(params, handler, true);
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		Activity activity = getActivity();
		if (activity == null || params == null || TextUtils.isEmpty(params.getUrl())) {
			return -1;
		}
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", params.getUrl());
		activity.startActivity(intent);
		return 0;
	}
}
