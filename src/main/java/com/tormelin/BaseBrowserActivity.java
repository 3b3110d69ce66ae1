/*
 * Base activity for embedded web pages. Each instance joins a static list of weak references when
 * created and leaves it when destroyed, so the list does not keep closed pages alive. The static
 * notifications mark every live page for reload, reload the ones in the foreground right away on
 * their UI threads, and leave the rest to reload in onResume. The loading flag runs from
 * prepareForLoad to finishLoading, and finishing also hides the waiting dialog.
 */
package com.tormelin;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.common.view.SuperWebViewClient;
import com.tormelin.common.view.WebGroup;
import com.tormelin.recharge.zyrecharge.ChinaUnicomRechargeHelper;
import com.tormelin.zone.ndaction.NdActionHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 内嵌网页页面的基类。子类先setContentView，再调用super.onCreate；基类通过createWebView()
 * 取得网页并挂上触摸、长按和对话框处理。账号或签到状态变化后（refreshAccount、notifySignChanged、
 * onSignInSucceeded），所有打开的网页页面在回到前台（或下一次refreshState）时重新载入。
 */
public abstract class BaseBrowserActivity extends BaseActivity {

	/**
	 * 可滚动的面板，animateScroll在duration毫秒内平滑滚动到(x, y)
	 */
	public static class ScrollPanel extends ScrollView {
		public ScrollPanel(Context context) {
			super(context);
		}

		public ScrollPanel(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void animateScroll(int x, int y, int duration) {
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
					PropertyValuesHolder.ofInt("scrollX", getScrollX(), x),
					PropertyValuesHolder.ofInt("scrollY", getScrollY(), y));
			animator.setDuration(duration);
			animator.start();
		}
	}

	// 所有打开着的网页页面
	private static final ArrayList<WeakReference<BaseBrowserActivity>> browsers = new ArrayList<WeakReference<BaseBrowserActivity>>();

	public WebView webView;
	public ScrollPanel scrollPanel;
	public TextView searchInput;
	public String searchUrl;

	/** 从站内搜索打开（参数code_text_search） */
	protected boolean inTextSearch = false;

	protected ChinaUnicomRechargeHelper rechargeHelper;

	/** 网页载入事件的处理，子类把它交给自己的SuperWebViewClient */
	protected SuperWebViewClient.WebClientListener webClientListener = new BrowserPageListener(this);

	private boolean loading = false;
	// 账号、签到状态已变，需要重新载入
	private boolean needReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (browsers) {
			// The list is shared by every page and by the static notifications, so each access
			// locks on the list itself.
			browsers.add(new WeakReference<BaseBrowserActivity>(this));
		}
		inTextSearch = getIntent().getBooleanExtra("code_text_search", false);

		// createWebView relies on the subclass having called setContentView before super.onCreate.
		// If it returns null, the touch, long-click and chrome handlers are simply not attached.
		webView = createWebView();
		if (webView != null) {
			webView.setOnTouchListener(new BrowserTouchListener(this));
			webView.setOnLongClickListener(new NoopLongClickListener(this));
			webView.setWebChromeClient(new AlertWebChromeClient(this));
		}
		// scrollPanel is only set if the subclass assigned it before calling super.onCreate.
		if (scrollPanel != null) {
			scrollPanel.setOnClickListener(new ScrollOnClickListener(this));
		}
		initTopBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needReload) {
			reloadForAccount();
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (browsers) {
			Iterator<WeakReference<BaseBrowserActivity>> it = browsers.iterator();
			while (it.hasNext()) {
				BaseBrowserActivity activity = it.next().get();
				// Removes this page and any entries whose activity has already been collected, in
				// a single pass.
				if (activity == null || activity == this) {
					it.remove();
				}
			}
		}
		super.onDestroy();
	}

	// ------------------------------------------------------------ 子类实现

	/**
	 * 返回页面中的网页（在setContentView之后调用）
	 */
	protected abstract WebGroup.InnerWebView createWebView();

	/**
	 * 初始化标题栏
	 */
	protected abstract void initTopBar();

	/**
	 * 网页中nd动作链接的处理者
	 */
	public abstract NdActionHandler getNdActionHandler();

	/**
	 * 底部工具栏，没有时返回null
	 */
	protected abstract ViewGroup getToolbarLayout();

	protected void onPageLoadStarted() {
	}

	protected void onPageLoadFinished() {
	}

	protected void onPageProgress(int progress) {
	}

	/**
	 * 返回时是否直接回到起始页
	 */
	protected boolean shouldReturnToStart(String url) {
		return isWebUrl(url);
	}

	// ------------------------------------------------------------ 网页载入

	/**
	 * 起始地址（参数code_visit_url）
	 */
	protected String getStartUrl() {
		return getIntent().getStringExtra("code_visit_url");
	}

	protected boolean isWebUrl(String url) {
		// Only http and https addresses count. Null or empty URLs do not, so shouldReturnToStart
		// returns false for them.
		return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 网页开始载入
	 */
	public void prepareForLoad() {
		loading = true;
		onPageLoadStarted();
	}

	/**
	 * 网页（非空白页）载入完成
	 */
	public void onPageLoaded() {
		if (webView != null) {
			onPageProgress(webView.getProgress());
		}
	}

	/**
	 * 结束载入状态
	 */
	public void finishLoading() {
		// The guard means repeated calls hide the dialog and fire onPageLoadFinished once per
		// prepareForLoad.
		if (loading) {
			loading = false;
			hideWaiting();
			onPageLoadFinished();
		}
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * 按下网页时收起输入法
	 */
	public void onWebTouchDown() {
		View focus = getCurrentFocus();
		if (focus != null && focus != webView) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
	}

	private void reloadForAccount() {
		// The flag is cleared even when there is no URL yet, so a page that has not loaded
		// anything does not reload later.
		needReload = false;
		if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
			webView.reload();
		}
	}

	// ------------------------------------------------------------ 状态变化的通知

	/**
	 * 让需要重新载入的网页页面中处于前台的立即重新载入，其余的在回到前台时重新载入
	 */
	public static void refreshState() {
		for (final BaseBrowserActivity activity : liveBrowsers()) {
			// isEnable is true only between onResume and onPause. Marked pages in the background
			// keep the flag and reload in onResume; foreground pages reload on their UI thread,
			// the thread WebView must be used from.
			if (activity.needReload && activity.isEnable()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.reloadForAccount();
					}
				});
			}
		}
	}

	/**
	 * 账户（余额等）已变
	 */
	public static void refreshAccount() {
		markAllForReload();
		refreshState();
	}

	/**
	 * 签到状态已变
	 */
	public static void notifySignChanged() {
		markAllForReload();
		refreshState();
	}

	/**
	 * 签到成功
	 */
	public static void onSignInSucceeded() {
		notifySignChanged();
	}

	private static void markAllForReload() {
		for (BaseBrowserActivity activity : liveBrowsers()) {
			activity.needReload = true;
		}
	}

	private static ArrayList<BaseBrowserActivity> liveBrowsers() {
		// Returns a snapshot copied under the lock, so callers iterate without holding it; cleared
		// references are pruned along the way.
		ArrayList<BaseBrowserActivity> list = new ArrayList<BaseBrowserActivity>();
		synchronized (browsers) {
			Iterator<WeakReference<BaseBrowserActivity>> it = browsers.iterator();
			while (it.hasNext()) {
				BaseBrowserActivity activity = it.next().get();
				if (activity == null) {
					it.remove();
				} else {
					list.add(activity);
				}
			}
		}
		return list;
	}
}
