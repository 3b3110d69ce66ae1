/*
 * Pulls a styled page (request 8001) for a URL and passes its forms, grouped by
 * StyleHelper.groupPortalForms, to a StyleListView with one row per group. A centered progress bar
 * shows while nothing has been displayed yet, and a tappable error text, which retries, replaces
 * the list when the first load fails. The last good response is kept: loadUrl with useCache
 * redraws it, and notifyDataChanged regroups it. Collaborators such as ZoneStyleManager,
 * ImageLoader, the drawable observer and the listeners should be set before loading, because each
 * row reads them from here as it is built. After destroy no further pull runs.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneStyleManager;
import com.fenlevel.swreader.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 拉取并显示一个 8001 样式页：loadUrl 给出地址，取到的应答按 StyleHelper.groupPortalForms 分组，
 * 每组一行放进 StyleListView。页面的状态值（是否已点赞等）记在这里，各模块共用。
 * 取到或失败时依次通知 OnLayoutResponseListener、OnPageLoadListener、OnDataListener。
 */
public class StyleLayout extends FrameLayout {

	/** 列表滚动位置 */
	public static class HistoryState implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * position is the adapter index of the first visible row; top is that row's pixel offset
		 * from the list top, negative when the row is partly scrolled off.
		 */
		public int position;
		public int top;

		public HistoryState(int position, int top) {
			this.position = position;
			this.top = top;
		}
	}

	public interface OnLayoutResponseListener {
		/**
		 * Also receives responses that are OK but carry no form list; these reach it through
		 * showError.
		 */
		void onResponse(ProtocolData.Response_8001 response);

		void onResponseError(ProtocolData.Response_8001 response);
	}

	public interface OnPageLoadListener {
		/**
		 * Called only after a network pull, never when loadUrl redraws a cached response.
		 */
		void onPageLoaded(ProtocolData.Response_8001 response);

		void onPageLoadFailed(ProtocolData.Response_8001 response);
	}

	public interface OnDataListener {
		void onDataPulled(ProtocolData.Response_8001 response);

		void onPullFailed(ProtocolData.Response_8001 response);
	}

	private StyleListView listView;
	private TextView stateView;
	private ProgressBar progressBar;

	private ZoneStyleManager styleViewBuilder;
	private ImageLoader drawablePullover;
	private NetRequest dataPullover;
	private StyleDrawableObserver drawableObserver;
	private SuperStyleView.OnStyleClickListener onStyleClickListener;
	private SuperStyleView.OnStyleActionListener onStyleActionListener;
	private OnLayoutResponseListener onLayoutResponseListener;
	private OnPageLoadListener onPageLoadListener;
	private OnDataListener onDataListener;

	private String url;
	private ProtocolData.Response_8001 response;
	private boolean loading;
	private boolean loaded;
	/**
	 * Once true it is never cleared: pull returns at once and pending callbacks are ignored.
	 */
	private boolean destroyed;
	private int mode;
	private int firstTopPadding;
	private boolean dampingSupport = true;
	/**
	 * Scroll position taken by reload(keepPosition), applied once after the next shown response
	 * and then cleared.
	 */
	private HistoryState pendingState;
	/**
	 * Page-wide values readable through getBoolean, getInt and friends. This class writes
	 * "FrameCommentType" and "view_page_support_damping"; other keys come from callers.
	 */
	private final Bundle values = new Bundle();

	public StyleLayout(Context context) {
		this(context, null);
	}

	public StyleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new StyleListView(context);
		listView.setStyleLayout(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		stateView = new TextView(context);
		stateView.setGravity(Gravity.CENTER);
		int pad = ClickGuard.dipToPx(20f);
		stateView.setPadding(pad, pad, pad, pad);
		stateView.setVisibility(GONE);
		stateView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the error text starts a forced reload of the current URL.
				reload(true, false);
			}
		});
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	// ------------------------------------------------------------------ 设置

	public void setStyleViewBuilder(ZoneStyleManager builder) {
		this.styleViewBuilder = builder;
	}

	public ZoneStyleManager getStyleViewBuilder() {
		return styleViewBuilder;
	}

	public void setDrawablePullover(ImageLoader pullover) {
		this.drawablePullover = pullover;
	}

	public ImageLoader getDrawablePullover() {
		return drawablePullover;
	}

	public void setDataPullover(NetRequest request) {
		this.dataPullover = request;
	}

	public void setStyleDrawableObserver(StyleDrawableObserver observer) {
		this.drawableObserver = observer;
	}

	public StyleDrawableObserver getStyleDrawableObserver() {
		return drawableObserver;
	}

	public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener listener) {
		this.onStyleClickListener = listener;
	}

	public SuperStyleView.OnStyleClickListener getOnStyleClickListener() {
		return onStyleClickListener;
	}

	public void setOnStyleActionListener(SuperStyleView.OnStyleActionListener listener) {
		this.onStyleActionListener = listener;
	}

	public void setOnLayoutResponseListener(OnLayoutResponseListener listener) {
		this.onLayoutResponseListener = listener;
	}

	public void setOnPageLoadListener(OnPageLoadListener listener) {
		this.onPageLoadListener = listener;
	}

	public void setOnDataListener(OnDataListener listener) {
		this.onDataListener = listener;
	}

	/** 页面是否支持上下阻尼（列表边缘回弹） */
	public void setViewPageDampingSupport(boolean support) {
		dampingSupport = support;
		// Stored in values as well, so the setting can be read back through getBoolean.
		values.putBoolean("view_page_support_damping", support);
		// OVER_SCROLL_IF_CONTENT_SCROLLS allows the edge effect only when the content is taller
		// than the list.
		listView.setOverScrollMode(support ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
	}

	/** 第一行上方的留白 */
	public void setFristStyleViewTopPandding(int padding) {
		// Read only when row 0 is first created by the list adapter, so it must be set before rows
		// are built.
		firstTopPadding = padding;
	}

	int getFirstTopPadding() {
		return firstTopPadding;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setColorFilter(ColorFilter cf) {
		// Only the list's background drawable is filtered; rows are not.
		if (listView.getBackground() != null) {
			listView.getBackground().setColorFilter(cf);
		}
		invalidate();
	}

	public StyleListView getStyleListView() {
		return listView;
	}

	// ------------------------------------------------------------------ 加载

	public String getUrl() {
		return url;
	}

	/** 拉取地址为 url 的样式页 */
	public void loadUrl(String url, boolean useCache) {
		// A new URL drops the kept response, so a cached redraw never shows another page's
		// content; the same URL keeps it.
		if (!TextUtils.equals(this.url, url)) {
			response = null;
		}
		this.url = url;
		// Parsed from the URL's query on every call: "...?FrameCommentType=2" gives 2, and a
		// missing or unparsable value gives 0.
		values.putInt("FrameCommentType", parseIntParam(url, "FrameCommentType", 0));
		if (useCache && response != null) {
			// notify is false, so none of the listeners hear about a cached redraw.
			showResponse(response, false);
			return;
		}
		pull();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void refresh() {
		reload(true, false);
	}

	/** force 为 true 时重新拉取；keepPosition 为 true 时保留滚动位置 */
	public void reload(boolean force, boolean keepPosition) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (keepPosition) {
			// Captured before the pull so the current position can be restored once the new
			// response is shown.
			pendingState = getHistoryState();
		}
		if (force || response == null) {
			pull();
		} else {
			pull();
		}
	}

	public void reload(boolean force, boolean keepPosition, boolean showWaiting) {
		reload(force, keepPosition);
	}

	private void pull() {
		if (TextUtils.isEmpty(url) || destroyed) {
			return;
		}
		if (dataPullover == null) {
			dataPullover = new NetRequest();
		}
		loading = true;
		// The progress bar appears only when nothing is displayed yet; a refresh over existing
		// content runs without it.
		if (response == null) {
			progressBar.setVisibility(VISIBLE);
			stateView.setVisibility(GONE);
		}
		// Snapshot of the URL at request time; callbacks compare it with the current url and drop
		// results for a URL that loadUrl has since replaced.
		final String pullUrl = url;
		dataPullover.pull(NetRequest.RequestType.ACT, 8001, NetWriter.urlSign(pullUrl), ProtocolData.Response_8001.class,
				null, null, new NetCallback<ProtocolData.Response_8001>() {
					public void onPulled(int actionId, ProtocolData.Response_8001 result, NetRequest.PullTag tag) {
						if (destroyed || !pullUrl.equals(url)) {
							return;
						}
						loading = false;
						progressBar.setVisibility(GONE);
						// Success needs a non-null result, RESULT_OK and a non-null form list;
						// anything else goes to showError.
						if (result != null && result.resultState == NdDataConst.RESULT_OK && result.formList != null) {
							showResponse(result, true);
						} else {
							showError(result);
						}
					}

					public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
						if (destroyed || !pullUrl.equals(url)) {
							return;
						}
						loading = false;
						progressBar.setVisibility(GONE);
						showError(null);
					}
				}, false);
	}

	private void showResponse(ProtocolData.Response_8001 result, boolean notify) {
		// Stored before any listener runs, so getResponse inside onResponse already returns the
		// new data.
		response = result;
		loaded = true;
		stateView.setVisibility(GONE);
		listView.setVisibility(VISIBLE);
		if (notify && onLayoutResponseListener != null) {
			onLayoutResponseListener.onResponse(result);
		}
		// Rows must be in the adapter before the saved position is applied, or setSelectionFromTop
		// would have nothing to select.
		listView.setGroups(StyleHelper.groupPortalForms(result));
		if (pendingState != null) {
			setHistoryState(pendingState);
			pendingState = null;
		}
		if (notify) {
			if (onPageLoadListener != null) {
				onPageLoadListener.onPageLoaded(result);
			}
			if (onDataListener != null) {
				onDataListener.onDataPulled(result);
			}
		}
	}

	private void showError(ProtocolData.Response_8001 result) {
		// The error text replaces the list only when nothing was shown before; otherwise the old
		// content stays and only the listeners learn of the failure.
		if (response == null) {
			listView.setVisibility(GONE);
			stateView.setVisibility(VISIBLE);
			if (result != null && !TextUtils.isEmpty(result.errMsg)) {
				stateView.setText(result.errMsg);
			} else {
				stateView.setText(R.string.network_error);
			}
		}
		if (onLayoutResponseListener != null) {
			// An OK result without a form list counts as a response for this listener, while the
			// page-load and data listeners below still receive the failure callbacks.
			if (result != null && result.formList == null && result.resultState == NdDataConst.RESULT_OK) {
				onLayoutResponseListener.onResponse(result);
			} else {
				onLayoutResponseListener.onResponseError(result);
			}
		}
		if (onPageLoadListener != null) {
			onPageLoadListener.onPageLoadFailed(result);
		}
		if (onDataListener != null) {
			onDataListener.onPullFailed(result);
		}
	}

	// ------------------------------------------------------------------ 数据

	public ProtocolData.Response_8001 getLayoutData() {
		return response;
	}

	public ProtocolData.Response_8001 getPageData() {
		return response;
	}

	public ProtocolData.Response_8001 getResponse() {
		return response;
	}

	/** 应答的模块有增删后重新分组显示 */
	public void notifyDataChanged() {
		if (response != null) {
			// The scroll position is saved before regrouping and restored afterwards, so adding or
			// removing forms does not jump the list back to the top.
			HistoryState state = getHistoryState();
			listView.setGroups(StyleHelper.groupPortalForms(response));
			setHistoryState(state);
		}
	}

	public void refreshForms() {
		notifyDataChanged();
	}

	/** 模块组数 */
	public int getItemCount() {
		return listView.getGroupCount();
	}

	/** 页面里的评论条数（各评论模块的 Style9 条目） */
	public int getCommentCount() {
		// Counts Style9 items in every form, including forms in tabs that are not shown; null
		// forms and null item lists are skipped, and the count is 0 before any response.
		int count = 0;
		if (response != null && response.formList != null) {
			for (ProtocolData.PortalForm form : response.formList) {
				if (form == null || form.dataItemList == null) {
					continue;
				}
				for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
					if (item instanceof ProtocolData.PortalItem_Style9) {
						count++;
					}
				}
			}
		}
		return count;
	}

	int getFrameCommentType() {
		return values.getInt("FrameCommentType", 0);
	}

	// ------------------------------------------------------------------ 页面状态值

	public boolean getBoolean(String key, boolean defValue) {
		return values.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		values.putBoolean(key, value);
	}

	public void setBooleanValue(String key, boolean value) {
		putBoolean(key, value);
	}

	public int getInt(String key, int defValue) {
		return values.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		values.putInt(key, value);
	}

	public String getString(String key) {
		return values.getString(key);
	}

	public void putString(String key, String value) {
		values.putString(key, value);
	}

	public void setStringValue(String key, String value) {
		putString(key, value);
	}

	public Object getData(String key) {
		return values.get(key);
	}

	// ------------------------------------------------------------------ 点击

	/** 模块点击：交给点击监听，再交给动作监听 */
	void performStyleClick(NdDataConst.FormStyle style, String href, View view, Bundle bundle) {
		// Both listeners get the same bundle, the click listener first.
		if (onStyleClickListener != null) {
			onStyleClickListener.onStyleClick(style, href, view, bundle);
		}
		if (onStyleActionListener != null) {
			onStyleActionListener.onStyleAction(style, href, view, bundle);
		}
	}

	// ------------------------------------------------------------------ 生命周期

	public HistoryState getHistoryState() {
		int position = listView.getFirstVisiblePosition();
		// getChildAt(0) is the first visible child; with no children the offset is 0.
		View first = listView.getChildAt(0);
		return new HistoryState(position, first != null ? first.getTop() : 0);
	}

	public void setHistoryState(HistoryState state) {
		if (state != null) {
			listView.setSelectionFromTop(state.position, state.top);
		}
	}

	public void pause() {
	}

	public void resume() {
		// Only rows that have already been built are refreshed; getStyleViews skips positions that
		// were never created.
		for (StyleView v : listView.getStyleViews()) {
			v.refreshForms();
		}
	}

	public void destroy() {
		// Pending callbacks then return early, and clearing the response keeps a later loadUrl
		// with useCache from redrawing old content.
		destroyed = true;
		listView.destroy();
		response = null;
	}

	private static int parseIntParam(String url, String key, int defValue) {
		if (TextUtils.isEmpty(url)) {
			return defValue;
		}
		Map<String, String> params = NetWriter.splitParameters(url);
		// The lowercased key is tried first, then the key as given: "FrameCommentType" is looked
		// up as "framecommenttype", then "FrameCommentType".
		String value = params != null ? params.get(key.toLowerCase()) : null;
		if (value == null && params != null) {
			value = params.get(key);
		}
		return ClickGuard.parseInt(value, defValue);
	}
}
