/*
 * Acts as the retry handler for the plugin error page. It hides the page and starts a
 * PlugInDataFetcher, which reaches the activity through this callback.
 */
package com.tormelin.plugin;

import com.tormelin.changdulib.util.Logger;

class PlugInDataCallback implements PluginErrorPage.ErrorPageListener {
	final PlugInDetailActivity activity;
	
	PlugInDataCallback(PlugInDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRetry() {
		activity.errorPage.hide();
		try {
			new PlugInDataFetcher(this).start();
		} catch (Exception e) { Logger.log(e); }
	}
}
