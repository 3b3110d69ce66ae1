/*
 * Relays page-load events from a SuperWebViewClient to the browser activity. At load start it
 * prepares the activity, hides the scroll panel and shows the web view. On finish it runs the
 * loaded, finished and refresh steps in that order. On error it only hides the panel.
 */
package com.tormelin;

import android.view.View;

import com.tormelin.common.view.SuperWebViewClient;

class BrowserPageListener implements SuperWebViewClient.WebClientListener {
    final BaseBrowserActivity browser;

    BrowserPageListener(BaseBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public void onLoadFinished() {
        // A finished load of about:blank, or a load after the web view is gone, runs none of the
        // three steps.
        if (browser.webView != null && !"about:blank".equals(browser.webView.getUrl())) {
            browser.onPageLoaded();
            browser.finishLoading();
            browser.refreshState();
        }
    }

    @Override
    public void onLoadStarted() {
        browser.prepareForLoad();
        if (browser.scrollPanel != null) {
            browser.scrollPanel.setVisibility(View.GONE);
        }
        if (browser.webView != null) {
			browser.webView.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public boolean reloadUrl(String url) {
        // The client asks for the page to be loaded again under this URL (for example with the
        // cached flag after a chapter download).
        if (browser.webView != null && url != null) {
            browser.webView.loadUrl(url);
            // True means the load was issued here. False, with no web view or no URL, leaves the
            // request to the caller.
            return true;
        }
        return false;
    }

    @Override
    public void onLoadError() {
        if (browser.scrollPanel != null) {
            browser.scrollPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOverrideUrl() {
    }
}
