/*
 * Handles the "password" action by running only the parent's handling and returning -1, with no
 * further work in either path.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

/**
 * <p>
 * ndaction:password
 * </p>
 * 
 */
public class PasswordNdAction extends ActionUrlParser {

	public PasswordNdAction() {

	}

	@Override
	public String getActionName() {

		return "password";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams mysParams, NdActionHandler handler) {
		
		super.handleAction(holder,mysParams,handler);
		
		return -1;
	}
}
