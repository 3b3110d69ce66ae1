/*
 * Stacks a web view, a centered spinner and a full-size retry text in one frame. The InnerWebView
 * holds a reference back to its group; callers report loading through onLoadStarted,
 * onLoadFinished, onLoadError, onActionStart and prepareForRead, and each of these only toggles
 * the group's spinner and retry text. Tapping the retry text hides it and calls reloadPage, which
 * lets the reload listener take over before falling back to reload().
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlevel.swreader.R;

/**
 * 网页容器：内嵌的网页、载入中的转圈和载入失败时“点击重新载入”的提示
 */
public class WebGroup extends FrameLayout {

	/**
	 * 载入失败后点击重新载入；返回true表示已自行处理，否则重新载入当前网页
	 */
	public interface OnReloadListener {
		boolean onReload(InnerWebView view, String url);
	}

	/**
	 * 网页载入地址之前的拦截；返回true表示已处理，不再载入
	 */
	public interface OnLoadUrlListener {
		boolean onLoadUrl(InnerWebView view, String url);
	}

	/**
	 * 由WebGroup管理载入状态显示的网页
	 */
	public static class InnerWebView extends WebView {
		/**
		 * Set by WebGroup.init; while it is null the load-state methods change nothing.
		 */
		private WebGroup group;
		private OnReloadListener reloadListener;
		private OnLoadUrlListener loadUrlListener;

		public InnerWebView(Context context) {
			super(context);
		}

		public InnerWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		void setGroup(WebGroup group) {
			this.group = group;
		}

		public void setOnReloadListener(OnReloadListener listener) {
			this.reloadListener = listener;
		}

		public void setOnLoadUrlListener(OnLoadUrlListener listener) {
			this.loadUrlListener = listener;
		}

		@Override
		public void loadUrl(String url) {
			// A listener that returns true stops the load entirely.
			if (loadUrlListener != null && loadUrlListener.onLoadUrl(this, url)) {
				return;
			}
			super.loadUrl(url);
		}

		public void onLoadStarted() {
			if (group != null) {
				// Hides a retry text left over from an earlier failure before showing the spinner.
				group.showError(false);
				group.showProgress(true);
			}
		}

		public void onLoadFinished() {
			if (group != null) {
				group.showProgress(false);
			}
		}

		public void onLoadError() {
			if (group != null) {
				group.showProgress(false);
				group.showError(true);
			}
		}

		/**
		 * 网页中的动作（如打开漫画）开始执行，不再显示载入中
		 */
		public void onActionStart() {
			if (group != null) {
				group.showProgress(false);
			}
		}

		/**
		 * 转去阅读前停止网页载入
		 */
		public void prepareForRead() {
			stopLoading();
			if (group != null) {
				group.showProgress(false);
			}
		}

		void reloadPage() {
			// The current URL goes to the listener so it can load something itself; if it returns
			// false, WebView.reload runs.
			String url = getUrl();
			if (reloadListener != null && reloadListener.onReload(this, url)) {
				return;
			}
			reload();
		}
	}

	private InnerWebView webView;
	private ProgressBar progressBar;
	private TextView errorView;
	private boolean refreshEnable = true;

	public WebGroup(Context context) {
		super(context);
		init(context);
	}

	public WebGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		webView = new InnerWebView(context);
		webView.setGroup(this);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		errorView = new TextView(context);
		errorView.setGravity(Gravity.CENTER);
		errorView.setText(R.string.label_retry);
		errorView.setVisibility(View.GONE);
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showError(false);
				webView.reloadPage();
			}
		});
		// Added last and sized to the whole group, so when shown it covers the web view and takes
		// the taps.
		addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public InnerWebView getWebView() {
		return webView;
	}

	/**
	 * 载入失败时是否提供“点击重新载入”
	 */
	public void setRefreshEnable(boolean enable) {
		this.refreshEnable = enable;
		// Only hides the text now; from then on showError keeps it hidden even when asked to show
		// it.
		if (!enable) {
			showError(false);
		}
	}

	void showProgress(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void showError(boolean show) {
		// The retry text appears only when both show and refreshEnable are true.
		errorView.setVisibility(show && refreshEnable ? View.VISIBLE : View.GONE);
	}
}
