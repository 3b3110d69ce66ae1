package com.tormelin.zone.ndaction;

import android.webkit.WebView;

public class ReadNdAction extends ActionUrlParser {
	
	@Override
	protected int executeInWebView(WebView view, ActionParams params, NdActionHandler handler) {
		// The base result is dropped; this always returns 0.
		super.executeInWebView(view, params, handler);
		return 0;
	}

	@Override
	public String getAction() {
		return "read";
	}

}
