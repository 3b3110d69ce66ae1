package com.tormelin.plugin;

class ErrorRetryListener
        implements PluginErrorPage.ErrorPageListener {

    ErrorRetryListener(PlugInCenterActivity activity) {
        this.activity = activity;
    }

    /**
     * Callback when retry button in error page clicked.
     */
    @Override
    public void onRetry() {
        // errorPage must already have been created by showErrorPanel, otherwise this throws.
        activity.errorPage.hide();
        activity.loadPlugins();
    }

    final PlugInCenterActivity activity;
}
