/*
 * EventBroker callback that refreshes the given WebView when a result arrives. It loads the
 * request's URL if that URL is http or https, and otherwise reloads the current page. The bundle
 * is not read, and null is returned.
 */
package com.tormelin.zone.ndaction;

import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tormelin.common.EventBroker;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;

class ReloadTask implements EventBroker.BundleCallback {
	private final ActionParams params;
	private final WebView view;
	final PaySmsSendNdAction action;
	
	ReloadTask(PaySmsSendNdAction action, ActionParams params, WebView view) {
		super();
		this.action = action;
		this.params = params;
		this.view = view;
	}
	
	@Override
	public Object onResult(Bundle bundle) {
		String url = params.getUrl();
		if (view != null) {
			if (URLUtil.isNetworkUrl(url)) {
				view.loadUrl(url);
			} else {
				view.reload();
			}
		}
		return null;
	}
}
