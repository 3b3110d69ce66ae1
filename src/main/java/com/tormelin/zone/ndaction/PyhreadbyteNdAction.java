/*
 * Handles the "pyhreadbyte:" action, whose name keeps its trailing colon; both paths run only the
 * parent's handling and return 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

/**
 * ndaction:pyhreadbyte:
 */
public class PyhreadbyteNdAction extends ActionUrlParser {
    @Override
    protected int handleAction(WebView holder, ActionParams mysParams, NdActionHandler handler) {
        super.handleAction(holder, mysParams, handler);
        if (getActivity() != null) {
        }
        return 0;
    }
    
    @Override
    protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
        return handleAction(null, params, handler);
    }

    @Override
    public String getActionName() {
        return "pyhreadbyte:";
    }
}
