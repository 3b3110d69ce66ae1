/*
 * Opens the FileBrowser activity for the "locallib" action after the parent's handling and a
 * StatCounter.add(4, 0) call; the asynchronous path takes the same route with no WebView.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.stat.StatCounter;

public class LocalLibNdAction extends ActionUrlParser {
	
	@Override
	protected int handleAction(WebView holder, ActionParams mysParams, NdActionHandler handler) {
		
		super.handleAction(holder, mysParams, handler);
		
		StatCounter.add(4, 0);
		
		Intent i = new Intent(getActivity(), FileBrowser.class);
		getActivity().startActivity(i);
		return 0;
	}

	@Override
	public String getActionName() {
		
		return "locallib";
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		// 样式页等没有WebView的地方也按点击处理
		return handleAction(null, params, handler);
	}
}
