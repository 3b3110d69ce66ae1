package com.tormelin.zone.ndaction;

import android.webkit.WebView;

public class WXEntryNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "shareweixin";
	}

	@Override
	protected int handleAction(WebView webview, ActionParams actionParams, NdActionHandler ndActionHandler) {

		return handleAsync(actionParams,ndActionHandler,false);
	}

	/**
	 * Always returns -1 without acting; the WebView overload delegates here with fromWebView
	 * false.
	 */
	@Override
	protected int handleAsync(ActionParams actionParams, NdActionHandler ndActionHandler,boolean fromWebView) {
		return -1;
	}


}
