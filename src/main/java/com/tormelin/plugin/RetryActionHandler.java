/*
 * Forwards the action callback from the error page's web client to the page listener's onRetry.
 */
package com.tormelin.plugin;

import com.tormelin.zone.ndaction.NdActionHandler;

class RetryActionHandler
        extends NdActionHandler.Callback {

    RetryActionHandler(PluginErrorPage errorPage) {
        this.errorPage = errorPage;
    }

    @Override
    public void onAction() {
        errorPage.listener.onRetry();
    }

    final PluginErrorPage errorPage;
}
