/*
 * Relays WebView page loads to the hosting InnerWebView and to a WebClientListener, and decides
 * what happens when the page navigates. sms: links open a messaging screen, and links containing
 * "/cd_book" are parsed into book-reading or whole-book-saving commands that the page never loads.
 * Every other URL is rewritten by ZoneStyleManager and handed to NdActionDispatcher. onPageStarted
 * records the current URL in thisUrl, and the save flow later reloads that URL with a flag
 * appended. If no listener is set, a DefaultWebClientListener is created on first use.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.webbook.WebBookDownloadManager;
import com.tormelin.webbook.WebViewBookActivity;
import com.tormelin.zone.DefaultWebClientListener;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.style.ZoneStyleManager;
import com.fenlevel.swreader.R;

import java.net.URLDecoder;

public abstract class SuperWebViewClient extends WebViewClient {
	private BaseActivity baseActivity;
	private WebClientListener webClientListener;
	private NdActionHandler ndActionHandler = null;
	/**
	 * Last URL passed to onPageStarted. The save flow and SaveProgressHandler reload it with
	 * "&loadding=1" or "&cached=1" appended.
	 */
	private String thisUrl;

	public SuperWebViewClient(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public void setWebClientListener(WebClientListener webClientListener) {
		this.webClientListener = webClientListener;
	}

	/**
	 * 页面开始载入
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Stored before any listener runs, so a cd_book link clicked on this page reloads this
		// page.
		thisUrl = url;

		if (view != null && view instanceof WebGroup.InnerWebView) {
			((WebGroup.InnerWebView) view).onLoadStarted();
		}

		getWebClientListener().onLoadStarted();
	}

	/**
	 * 页面载入结束
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (view != null && view instanceof WebGroup.InnerWebView) {
			((WebGroup.InnerWebView) view).onLoadFinished();
		}

		getWebClientListener().onLoadFinished();

		if (view != null)
		view.requestFocus();
	}

	/**
	 * 页面无法加载，可能是断网，也可能是服务器问题
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (view != null) {
			// Swaps the failed page for the bundled error asset, then reports the error the same
			// way onReceivedSslError does.
			view.loadUrl("file:///android_asset/NetConnectError.htm");
			if (view instanceof WebGroup.InnerWebView) {
				((WebGroup.InnerWebView) view).onLoadError();
			}
			getWebClientListener().onLoadError();
			view.requestFocus();
		}
	}

	/**
	 * 证书校验失败时拒绝加载，并按加载错误处理。
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling stops the page from loading. Unlike onReceivedError, no error page is shown;
		// only the error callbacks run.
		handler.cancel();
		
		if (view != null && view instanceof WebGroup.InnerWebView) {
			((WebGroup.InnerWebView) view).onLoadError();
		}
		getWebClientListener().onLoadError();
		
		if (view != null)
		view.requestFocus();
	}

	/**
	 * 页面跳转
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.log("url="+url);
		
		// Example: "sms:123?body=hi%20there" becomes the URI "smsto:123" with the extra body "hi
		// there". A link with no '?' or with more than one splits into a count other than 2 and
		// falls through to the dispatcher below.
		if (url != null && url.startsWith("sms:")) {
			String[] smsParts = url.split("\\?");

			if (smsParts != null && smsParts.length == 2) {
				Uri uri = Uri.parse("smsto:" + smsParts[0].substring("sms:".length()));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				String body;
				try {
					// The second part is assumed to start with "body=". If it is shorter than
					// that, or holds a malformed % escape, the body is sent empty.
					body = URLDecoder.decode(smsParts[1].substring("body=".length()));
				} catch (IndexOutOfBoundsException e) {
					body = "";
				} catch (IllegalArgumentException e) {
					body = "";
				}
				it.putExtra("sms_body", body);
				baseActivity.startActivity(it);
				return true;
			}
		} else if (url != null && url.contains("/cd_book")) {
			// Every path in processDBook returns null, so any cd_book link is always consumed here
			// and never reaches the dispatcher.
			url = this.processDBook(url);

			if (TextUtils.isEmpty(url)) {
				return true;
			}
		}
		
		url = ZoneStyleManager.passThrough(url);
		
		// The listener is told about the navigation before dispatching, and the dispatcher's
		// boolean becomes the override result.
		getWebClientListener().onOverrideUrl();
		return NdActionDispatcher.getInstance(getBaseActivity()).dispatch(view, url, new NdActionCallback(this), ndActionHandler, false);
	}

	protected BaseActivity getBaseActivity() {
		return baseActivity;
	}

	protected WebClientListener getWebClientListener() {
		// Double-checked lazy default. The lock is on the class, so all instances share it.
		if (webClientListener == null) {
			synchronized (SuperWebViewClient.class) {
				if (webClientListener == null) {
					webClientListener = new DefaultWebClientListener();
				}
			}
		}
		return webClientListener;
	}

	public interface WebClientListener {
		public void onLoadFinished();

		public void onLoadStarted();

		public void onLoadError();

		public void onOverrideUrl();

		/**
		 * The boolean this returns is ignored by every caller in this class.
		 */
		public boolean reloadUrl(String url);
	}

	public void setNdActionHandler(NdActionHandler ndActionHandler) {
		this.ndActionHandler = ndActionHandler;
	}

	/**
	 * Reacts to any message from the download manager the same way, without reading it. It strips
	 * the loading flag first so the cached flag does not pile up with it.
	 */
	private class SaveProgressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			thisUrl = thisUrl.replace("&loadding=1", "");
			getWebClientListener().reloadUrl(thisUrl + "&cached=1");
		}

	}

	/**
	 * 解析 cd_book 协议链接并执行对应操作
	 */
	private String processDBook(String url) {
		int start = url.indexOf("/cd_book", 0);
		url = url.substring(start + 1, url.length());
		url = url.trim();
		if (url != null && (url.startsWith("cd_bookreadchapter(")
				|| url.startsWith("cd_bookallsave(") || url
					.startsWith("cd_bookread("))) {
			String data = "";
			if (url.startsWith("cd_bookreadchapter(")) {
				data = url.substring("cd_bookreadchapter(".length(),
						url.length());
			} else if (url.startsWith("cd_bookallsave(")) {
				data = url.substring("cd_bookallsave(".length(), url.length());
			} else if (url.startsWith("cd_bookread(")) {
				data = url.substring("cd_bookread(".length(), url.length());
			}
			// Only the last ')' is removed. A ')' at position 0 is left in place.
			int index = data.lastIndexOf(')');

			if (index > 0) {
				data = data.substring(0, index);
			}

			String tempReadUrl = "";
			int httpIndex = data.lastIndexOf("http");

			if (httpIndex > 0) {
				tempReadUrl = data.substring(httpIndex);
				data = data.substring(0, httpIndex - 1);
			}

			String[] params = data.split(",");
			if (url.startsWith("cd_bookreadchapter(")) {
				// A chapter read needs five parameters and requires the first three to be
				// non-empty. The last two are checked only when processDBookRead parses them.
				if (null == params || params.length < 5) {
					ToastUtil.showToast(R.string.read_identity_chapter_fail);
					return null;
				}

				if (!TextUtils.isEmpty(params[0])
						&& !TextUtils.isEmpty(params[1])
						&& !TextUtils.isEmpty(params[2])) {
					this.processDBookRead(tempReadUrl, params[0], params[1],
							params[2], params[3], params[4]);
				} else {
					ToastUtil.showToast(R.string.read_identity_chapter_fail);
				}
			} else if (url.startsWith("cd_bookallsave(")) {
				if (null == params || params.length < 2) {
					ToastUtil.showToast(R.string.read_identity_chapter_fail);
					return null;
				}

				if (!TextUtils.isEmpty(params[0])
						&& !TextUtils.isEmpty(params[1])) {
					int progress = WebBookDownloadManager.INSTANCE.getProgress(
							params[0], params[1]);

					// A progress of 0 starts the download and reloads with the loading flag, but
					// only when startDownload returns 0. A value of 100 or more reloads as cached.
					// Any value in between is formatted into a toast.
					if (progress == 0) {
						int ret = WebBookDownloadManager.INSTANCE.startDownload(
								params[0], params[1], new SaveProgressHandler());

						if (0 == ret) {
							getWebClientListener().reloadUrl(thisUrl + "&loadding=1");
						}
					} else if (progress >= 100) {
						thisUrl = thisUrl.replace("&loadding=1", "");
						getWebClientListener().reloadUrl(thisUrl + "&cached=1");
					} else {
						ToastUtil.showToastText(ApplicationInit.appContext.getString(
								R.string.webbook_all_saving, progress));
					}
				} else {
					ToastUtil.showToast(R.string.read_identity_chapter_fail);
				}
			} else if (url.startsWith("cd_bookread(")) {
				if (null == params || params.length < 2) {
					ToastUtil.showToast(R.string.read_identity_chapter_fail);
					return null;
				}

				if (!TextUtils.isEmpty(params[0])
						&& !TextUtils.isEmpty(params[1])) {
					SharedPreferences mSharedPreferences = ApplicationInit.appContext
							.getSharedPreferences("setting", Context.MODE_PRIVATE);
					// The book name is read from the "setting" preferences under
					// "dbwebbook_<site>_<book>_bookName", and is empty if that key was never
					// saved.
					String bookName = mSharedPreferences.getString(
							"dbwebbook_" + params[0] + "_" + params[1]
									+ "_bookName", "");
					FileBrowserHelper.openWebBook(baseActivity,
							params[0], params[1], bookName, -1L);
				}
			}
		}
		return null;
	}

	private void processDBookRead(String baseUrl, String siteID,
			String bookID, String chapterId, String chapterIndex, String mainChapterId) {
		// baseUrl is empty when the cd_book data had no embedded http URL.
		Intent intent = new Intent(baseActivity,
				WebViewBookActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", baseUrl);
		bundle.putString("siteId", siteID);
		bundle.putString("bookId", bookID);
		// If any of these three params is not numeric, a toast is shown and nothing opens.
		try {
			bundle.putLong("chapterId", Long.parseLong(chapterId));
			// Because chapterIndex is parsed as an int, values outside int range also take the
			// failure path.
			bundle.putInt("chapterIndex", Integer.parseInt(chapterIndex));
			bundle.putLong("mainchapterid", Long.parseLong(mainChapterId));
		} catch (NumberFormatException e) {
			ToastUtil.showToast(R.string.read_identity_chapter_fail);
			return;
		}
		intent.putExtras(bundle);
		baseActivity.startActivity(intent);
	}

}
