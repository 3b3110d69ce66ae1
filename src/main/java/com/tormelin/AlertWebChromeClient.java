/*
 * WebChromeClient bound to one BaseBrowserActivity. Page titles get the default handling, and
 * JavaScript alert text goes to ToastUtil.show.
 */
package com.tormelin;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tormelin.common.ToastUtil;

class AlertWebChromeClient extends WebChromeClient {
    final BaseBrowserActivity activity;

    AlertWebChromeClient(BaseBrowserActivity baseBrowserActivity) {
        this.activity = baseBrowserActivity;
    }

    @Override
    public void onReceivedTitle(WebView webView, String str) {
        super.onReceivedTitle(webView, str);
    }

    // JavaScript alerts are shown as a message instead of a dialog.
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        ToastUtil.show(message);
        // Confirming at once lets the waiting script go on. Returning true tells WebView the alert
        // is handled, so it opens no dialog of its own.
        result.confirm();
        return true;
    }
}
