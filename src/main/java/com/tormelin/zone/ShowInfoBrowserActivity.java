/*
 * A web view screen that loads a start url and reloads its page when the network state changes
 * between pause and resume. onPause records the network state. onResume compares it with the
 * current state, or with a flag set by onNewIntent, and on a change reloads the current url
 * through a ShowInfoLoadTask, cancelling any earlier task. An intent carrying code_visit_url loads
 * that url directly. Setup also chooses between a text-search toolbar and a close button, and
 * JavaScript alerts are shown as toasts.
 */
package com.tormelin.zone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.view.WebGroup;
import com.tormelin.recharge.zyrecharge.ChinaUnicomRechargeHelper;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.io.File;

public class ShowInfoBrowserActivity extends BaseBrowserActivity {
    /**
     * async task for load url
     */
    private AsyncTask<String, Integer, Boolean> loadTask;
    private String lastUrl = "";
    /**
     * 网络状态
     */
    private String lastNetworkState = null;
    /**
     * the first connect url
     */
    String startUrl = "";
    /**
     * network states has changed lately
     */
    private boolean networkChanged = false;
    /**
     * The inner web view of the shop_webview group, set in initWebView.
     */
    WebGroup.InnerWebView webView;
    /**
     * Cached width-by-height string, built once by getScreenSize.
     */
    private String screenSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the shop_webview group is present for any
        // lookup made during base setup.
        setContentView(R.layout.shop_layout);
        super.onCreate(savedInstanceState);

        initWebView();
        initBackButton();
        // startUrl is read after initWebView has already loaded that url; shouldReturnToStart
        // compares history against it.
        startUrl = getStartUrl();
        rechargeHelper = new ChinaUnicomRechargeHelper(this);
        // The recharge helper registers its SMS interface on this web view and is unregistered in
        // onDestroy.
        rechargeHelper.regisiterSendSmsInterface(webView);
    }

    @Override
    public BaseActivity.ActivityType getActivityType() {
        return BaseActivity.ActivityType.info_browser;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The state recorded here is what onResume compares against.
        lastNetworkState = ClickGuard.getNetworkState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isNetworkChanged()) {
            return;
        }

        if (webView != null) {
            // The flag is cleared before reloading, so one change triggers one reload; with no
            // current url, the view reloads itself.
            networkChanged = false;
            String currUrl = webView.getUrl();
            if (!TextUtils.isEmpty(currUrl)) {
                loadUrlInBackground(currUrl);
            } else {
                webView.reload();
            }
        }
    }

    private void loadUrlInBackground(String urlStr) {
        // A previous task that is still running is cancelled with interruption, so only the newest
        // load runs.
        if ((loadTask != null) && (!loadTask.isCancelled())) {
            loadTask.cancel(true);
        }

        loadTask = null;

        loadTask = new ShowInfoLoadTask(this);
        loadTask.execute(urlStr);
    }

    /**
     * True when the stored state is non-empty and differs from the current one, or when
     * networkChanged was set; if nothing has been recorded yet, only the flag counts.
     */
    private boolean isNetworkChanged() {
        boolean isChanged = false;

        // 如果之前的网络状态不存在，则不切换网络
        if (!TextUtils.isEmpty(lastNetworkState)) {
            String currNetworkState = ClickGuard.getNetworkState();
            isChanged = !lastNetworkState.equals(currNetworkState);
        }

        return isChanged || networkChanged;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // A code_visit_url extra is loaded at once. Otherwise a network change is recorded by
        // resetting the stored state to the current one and setting networkChanged, so the states
        // no longer differ but onResume still reloads.
        String url = getIntent().getStringExtra("code_visit_url");
        if (!TextUtils.isEmpty(url)) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else if (isNetworkChanged()) {
            lastNetworkState = ClickGuard.getNetworkState();
            networkChanged = true;
        }
    }

    @Override
    public void onSkinChanged(boolean isNight) {
        super.onSkinChanged(isNight);
    }

    @Override
    protected void initTopBar() {
    }

    @Override
    protected WebGroup.InnerWebView createWebView() {
        WebGroup webGroup = (WebGroup) findViewById(R.id.shop_webview);
        return webGroup.getWebView();
    }

    @Override
    public NdActionHandler getNdActionHandler() {
        return null;
    }

    @Override
    protected ViewGroup getToolbarLayout() {
        return null;
    }

    public void initWebView() {
        WebGroup webGroup = (WebGroup) findViewById(R.id.shop_webview);
        WebGroup.InnerWebView innerWebView = webGroup.getWebView();
        webView = innerWebView;
        // JavaScript, DOM storage and an app cache in a temp folder under the chapter root are
        // enabled; form data and passwords are not saved.
        WebSettings webSettings = innerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(StoragePath.ChapterPathResolver.getRootPath() + File.separator + "temp");
        NdWebViewClient defaultWebViewClient = new NdWebViewClient(this);
        defaultWebViewClient.setWebClientListener(webClientListener);
        webView.setWebViewClient(defaultWebViewClient);

        webView.setWebChromeClient(new InfoChromeClient());
        webView.setOnLoadUrlListener(new ShowInfoLoadUrlListener(this));

        // Pull-to-refresh is disabled for start urls under the session base url; an exception
        // while loading hides the web view.
        try {
            if (null != getStartUrl()) {
                if (getStartUrl().startsWith(SessionManager.getBaseUrl())) {
                    webGroup.setRefreshEnable(false);
                }

                webView.loadUrl(getStartUrl());
            }
        } catch (Exception e) {
            webView.setVisibility(View.GONE);
        }

        // Text search mode shows the search toolbar and hides the close button; shop mode does the
        // opposite.
        if (inTextSearch) {
            // textsearch
            this.findViewById(R.id.shop_toolbar_search).setVisibility(View.VISIBLE);
            this.findViewById(R.id.shop_toolbar_search).setOnClickListener(clickListener);
            this.findViewById(R.id.btn_close).setVisibility(View.GONE);
        } else {
            // shop
            this.findViewById(R.id.shop_toolbar_search).setVisibility(View.GONE);
            this.findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        }

        // The title label gets 75dp of padding on both sides and keeps its vertical padding.
        findViewById(R.id.name_label).setPadding(ClickGuard.dpToPx(75.0F), findViewById(R.id.name_label)
                .getPaddingTop(), ClickGuard.dpToPx(75.0F), findViewById(R.id.name_label)
                .getPaddingBottom());

        findViewById(R.id.back).setVisibility(View.VISIBLE);

    }

    private void initBackButton() {
        findViewById(R.id.back).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new ShowInfoClickListener(this);

    /**
     * Builds the string once, for example 1080x1920 for a 1080 by 1920 pixel display, and returns
     * the cached value afterwards.
     */
    private String getScreenSize() {
        if (TextUtils.isEmpty(screenSize)) {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            screenSize = String.valueOf(mDisplayMetrics.widthPixels) + "x"
                    + String.valueOf(mDisplayMetrics.heightPixels);
        }
        return screenSize;
    }

    public class InfoChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (url.endsWith("NewResComment.ashx?action=postquestion")
                    || url.endsWith("action=postrewardcomment")) {
                webView.clearHistory();
            }
            Toast.makeText(ShowInfoBrowserActivity.this, message, Toast.LENGTH_SHORT).show();

            result.confirm();
            return true;
        }
    }

    /**
     * True when the url passes the base check and either the history is short
     * or the previous history entry is the start url.
     */
    @Override
    protected boolean shouldReturnToStart(String url) {
        if (!isWebUrl(url)) {
            return false;
        }
        // A null history or one with at most two entries counts as being at the start. With
        // entries [x, start, y], the entry at size minus 2 is start, so the method returns true.
        WebBackForwardList copyList = webView.copyBackForwardList();
        if (copyList == null || copyList.getSize() <= 2) {
            return true;
        }
        int historySize = copyList.getSize();
        String previousUrl = null;
        if (historySize > 1) {
            WebHistoryItem item = copyList.getItemAtIndex(historySize - 2);
            previousUrl = item.getUrl().toString();
        }
        if (startUrl.equals(previousUrl)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When opened from text search or the book shop, back acts as a click on the back
                // button; otherwise the base class handles it.
                if (getIntent().getBooleanExtra("code_text_search", false)
                        || getIntent().getBooleanExtra("from_book_shop", false)) {
                    findViewById(R.id.back).performClick();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            // Delete is consumed and does nothing.
            case KeyEvent.KEYCODE_DEL:

                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    Handler handler = new ShowInfoHandler(this);

    @Override
    protected void onPageLoadStarted() {
    }

    @Override
    protected void onPageLoadFinished() {
    }

    @Override
    protected void onPageProgress(int i) {
    }

    @Override
    protected void onDestroy() {
        // The recharge receiver is unregistered before the base teardown.
        if (rechargeHelper != null) {
            rechargeHelper.unregisterReceiver();
        }

        super.onDestroy();
    }

}
