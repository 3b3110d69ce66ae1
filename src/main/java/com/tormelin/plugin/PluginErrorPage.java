/*
 * Builds an error view from the error_page layout inside a given container, loads a local HTML
 * page into its web view and routes retries to an ErrorPageListener. Both the page's action
 * callback (RetryActionHandler) and a reload request (ReloadUrlListener) call listener.onRetry,
 * which reads the package-private listener field. Pages come from create, which binds the
 * arguments before building the view. show and hide only toggle that view's visibility.
 */
package com.tormelin.plugin;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.view.WebGroup;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.NdWebViewClient;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.ndaction.ReloadNdAction;
import com.fenlevel.swreader.R;

import java.io.File;

public class PluginErrorPage {

    private LinearLayout errorView;
    private LinearLayout container;
    private WebGroup webGroup;
    private Activity activity;
    private WebGroup.InnerWebView webView;
    ErrorPageListener listener;

    public interface ErrorPageListener {
        public void onRetry();
    }

    public static PluginErrorPage create(Activity activity, LinearLayout container,
                                         ErrorPageListener listener) {

        // Views must be inflated and added on the main thread, so a call from any other thread
        // gets a RuntimeException. A null container returns null instead of a page.
        if (!ClickGuard.isMainThread()) {
            throw new RuntimeException("ErrorPage need to running in main thread!");
        }

        if (container == null) {
            return null;
        }

        PluginErrorPage errorPage = new PluginErrorPage();
        errorPage.bind(activity, container, listener);
        errorPage.buildView();
        return errorPage;
    }

    private void bind(Activity activity, LinearLayout container, ErrorPageListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    private void buildView() {
        // The view is inflated with the application context and no parent, then added to the
        // container so it fills it.
        errorView = (LinearLayout) View.inflate(ApplicationInit.appContext,
                R.layout.error_page, null);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(errorView, para);

        webGroup = (WebGroup) errorView.findViewById(R.id.error_webview);
        webView = webGroup.getWebView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        // The app cache goes in a temp folder under the chapter cache path.
        String appCacheDir = ChapterPathResolver.getCachePath() + File.separator + "temp";
        webSettings.setAppCachePath(appCacheDir);
        webView.loadUrl("file:///android_asset/NetConnectError.htm");
        // The activity must be a BaseActivity, or this cast throws.
        NdWebViewClient webClient = new NdWebViewClient((BaseActivity) activity);
        NdActionHandler actionHandler = new NdActionHandler();
        actionHandler.setCallback(new RetryActionHandler(this));
        webClient.setNdActionHandler(actionHandler);
        webView.setWebViewClient(webClient);
        webView.setTag(ReloadNdAction.KEY, ReloadNdAction.VALUE);
        webView.setOnReloadListener(new ReloadUrlListener(this));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public void show() {
        // The null checks let show, hide and isShowing work on an instance whose view was never
        // built.
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return errorView != null && errorView.getVisibility() == View.VISIBLE;
    }
}
