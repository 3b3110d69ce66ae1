/*
 * Forwards every reload request from the error page's web view to the page listener's onRetry and
 * returns false.
 */
package com.tormelin.plugin;

import com.tormelin.common.view.WebGroup;

class ReloadUrlListener
        implements WebGroup.OnReloadListener {

    ReloadUrlListener(PluginErrorPage errorPage) {
        this.errorPage = errorPage;
    }

    @Override
    public boolean onReload(WebGroup.InnerWebView view, String url) {
        errorPage.listener.onRetry();
        return false;
    }

    final PluginErrorPage errorPage;
}
