/*
 * Shows a randomly chosen local HTML advertisement in a WebView that slides in from the right.
 * setupContent posts a message that builds the WebView 3 seconds later and starts AdScheduler.
 * Until that message is handled, showAd does nothing and hasAdContent returns false. Ad files are
 * looked for in the directory that ChapterPathResolver resolves for CONTENT_DIR, or in CONTENT_DIR
 * itself. Horizontal drags are turned into integer callbacks. AdPrefs keeps an ad version and an
 * update time in private shared preferences.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.zone.AdScheduler;

import java.io.File;
import java.io.FileFilter;

/**
 * Magazine style advertisement view.
 *
 */
public class AdView extends BaseLayerView {

	/**
	 * 延迟创建浏览视图
	 */
	private static final int MSG_CREATE_VIEW = 4;

	/**
	 * Root under which AD_ZIP and CONTENT_DIR are built. CONTENT_DIR is the directory that
	 * pickRandomAdFile and hasAdContent scan for pages.
	 */
	public static final String AD_DIR = File.separator + "download"
			+ File.separator + "magazineAd" + File.separator;

	/**
	 * 广告压缩包存放的路径
	 */
	public static final String AD_ZIP = AD_DIR + "ad.zip";

	/**
	 * 存放广告的地址
	 */
	public static final String CONTENT_DIR = AD_DIR + "content"
			+ File.separator;

	private String adPath;

	private WebView webView;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		// Returning 0 makes BaseLayerView.init skip inflating a layout, so setupContent receives
		// null.
		return 0;
	}

    /**
     * Once the 3-second delay has passed, this has no effect, because the WebView has already been
     * built.
     */
    public void cancelCreateView(){
        removeMessage(MSG_CREATE_VIEW);
    }

	@Override
	protected void setupContent(ViewGroup layoutMain) {
		// This runs from the base constructor. The handler already exists because needsHandler
		// returns true and init creates the handler before calling setupContent.
		sendDelayed(MSG_CREATE_VIEW, 3000);
		AdScheduler.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the page and drops a pending creation message. The WebView itself is released
		// only by destroyWebView.
		clearContent();
		removeMessage(MSG_CREATE_VIEW);
		super.onDetachedFromWindow();
	}

	@Override
	public void setBaseLayer(NdbLayer layer, Object... params) {
		// The layer and params are ignored. Every call shows a freshly picked ad.
		showAd();
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		try {
			// Any exception from the framework's focus dispatch is logged instead of propagated.
			super.dispatchWindowFocusChanged(hasFocus);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * 创建浏览视图
	 */
	private void createWebView() {
		// 添加一层灰度层
		FrameLayout frame = new FrameLayout(getContext());
		// The backdrop frame and the WebView share these layout params, so both fill their parent.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A nearly opaque white backdrop (alpha 0xf0) sits behind the page.
		frame.setBackgroundColor(Color.argb(0xf0, 0xff, 0xff, 0xff));
		addView(frame, frameParams);

		webView = new WebView(getContext().getApplicationContext());

		// webview
		frame.addView(webView, frameParams);
		configureWebView();
	}

	public void showAd() {
		// If the WebView hasn't been built yet or was destroyed, nothing happens, and the view's
		// visibility is not changed.
		if (webView != null) {
			File randomFile = pickRandomAdFile();
			if (randomFile != null) {
				webView.loadUrl(Uri.fromFile(randomFile).toString());
			} else {
				// 清空webView
				webView.clearView();
			}

			setVisibility(VISIBLE);
			// The animation runs on the backdrop frame, so the frame and the page slide together.
			// They move from one width to the right back into place over 300 ms.
			Animation anim = createSlideAnimation();
			((View) webView.getParent()).startAnimation(anim);
		}
	}

	private File pickRandomAdFile() {
		String adDir = null;
		// Uses the resolved path only if it exists. listFiles returns null for a missing
		// directory, and that case ends in a null result.
		ChapterPath chapterPath = ChapterPathResolver.resolve(CONTENT_DIR, 0L);
		if (chapterPath.exists()) {
			adDir = chapterPath.getPath();
		}
		File dir = new File(adDir == null ? CONTENT_DIR : adDir);
		File[] adFiles = dir.listFiles(new HtmlFileFilter());
		if (adFiles != null && adFiles.length != 0) {
			// Math.random() lies in [0,1), so the index lies in 0..length-1. For example, with 3
			// files and 0.7, the product is 2.1, giving index 2.
			return adFiles[(int) (Math.random() * adFiles.length)];
		}
		return null;
	}

	private Animation createSlideAnimation() {
		TranslateAnimation ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                );
		ta.setFillEnabled(false);
		ta.setDuration(300);
		return ta;
	}

	@Override
	protected boolean needsHandler() {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		// Every event is tracked first. On a move, a left drag sends 4 and a right drag sends 5,
		// and TouchHelper is reset after each. When TouchHelper reports no movement, 0 is sent.
		// Moves are always reported as consumed, while any other action returns false whatever
		// super returns.
		TouchHelper.track(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (TouchHelper.isMoving()) {

				if (TouchHelper.isDirection(View.FOCUS_LEFT)) {
					TouchHelper.reset();
					notifyIntCallback(4);

				} else if (TouchHelper.isDirection(View.FOCUS_RIGHT)) {
					TouchHelper.reset();
					notifyIntCallback(5);
				}
			} else {
				notifyIntCallback(0);
			}

			super.dispatchTouchEvent(ev);
			result = true;
			break;

		default:
			super.dispatchTouchEvent(ev);
			break;
		}

		return result;
	}

	public static class HtmlFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			boolean result = false;
			if (pathname.isFile()) {
				String name = pathname.getName();
				// When a name has no dot, lastIndexOf gives -1 and the whole name is compared. The
				// match ignores case, so "Promo.HTM" is accepted, and so is a file named "html".
				String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
				if ("html".equals(ext) || "htm".equals(ext)) {
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * Returns false while the WebView is absent, even if ad files exist. Otherwise it scans the
	 * same directory as pickRandomAdFile.
	 */
	public boolean hasAdContent() {
		if(webView == null)
			return false;

		String adDir = null;
		ChapterPath chapterPath = ChapterPathResolver.resolve(CONTENT_DIR, 0L);
		if (chapterPath.exists()) {
			adDir = chapterPath.getPath();
		}
		File dir = new File(adDir == null ? CONTENT_DIR : adDir);
		File[] adFiles = dir.listFiles(new HtmlFileFilter());
		return (adFiles != null && (adFiles.length > 0));
	}

	@Override
	public void clearContent() {
		if (webView != null) {
			webView.clearView();
		}
	}

	/**
	 * After this, webView is null, so showAd and hasAdContent do nothing. The backdrop frame stays
	 * a child of this view.
	 */
	public void destroyWebView(){
		if (webView != null) {
			webView.clearView();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case MSG_CREATE_VIEW:
			createWebView();
			break;

		default:
			break;
		}
	}

	/**
	 * 配置WebView
	 */
	private void configureWebView() {
		try {
			// If any setter throws, the exception is logged and the settings after it are not
			// applied. The page gets no network access, no JavaScript, blocked network images,
			// 15-point fonts and GBK as its default encoding.
			webView.setNetworkAvailable(false);
			webView.setSaveEnabled(false);

			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(false);
			webSettings.setSupportZoom(false);
			webSettings.setJavaScriptEnabled(false);
			webSettings.setDefaultFixedFontSize(15);
			webSettings.setDefaultFontSize(15);
			webSettings.setMinimumFontSize(15);
			webSettings.setDefaultTextEncodingName("GBK");
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setBlockNetworkImage(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setNavDump(true);
			webSettings.setPluginsEnabled(false);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Each setter opens a fresh editor and commits at once. If nothing has been stored, the
	 * version reads "0" and the update time reads 0.
	 */
	public static class AdPrefs {
		private static final String PREFS_NAME = "magazine_ad";
		private static final String KEY_VERSION = "ad_version";
		private static final String KEY_UPDATE_TIME = "ad_update_time";

		public static String getVersion(Context context) {
			return getPrefs(context).getString(KEY_VERSION, "0");
		}

		public static void setVersion(Context context, String version) {
			SharedPreferences.Editor e = getEditor(context);
			e.putString(KEY_VERSION, version);
			e.commit();
		}

		public static long getUpdateTime(Context context) {
			return getPrefs(context).getLong(KEY_UPDATE_TIME, 0);
		}

		public static void setUpdateTime(Context context, long updateTime) {
			SharedPreferences.Editor e = getEditor(context);
			e.putLong(KEY_UPDATE_TIME, updateTime);
			e.commit();
		}

		private static SharedPreferences getPrefs(Context context) {
			return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}

		private static SharedPreferences.Editor getEditor(Context context) {
			return getPrefs(context).edit();
		}
	}

}
