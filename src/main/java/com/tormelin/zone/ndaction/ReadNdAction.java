/*
 * Handles the "read" action by delegating to the parent's handleAction and always returning 0,
 * whatever the parent returns.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

public class ReadNdAction extends ActionUrlParser {
	
	@Override
	protected int handleAction(WebView view, ActionParams params, NdActionHandler handler) {
		super.handleAction(view, params, handler);
		return 0;
	}

	@Override
	public String getActionName() {
		return "read";
	}

}
