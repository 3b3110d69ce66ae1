/*
 * Reloads the page behind a reload link. A WebView tagged with VALUE under KEY is left to the
 * handler through a started message, and any other WebView reloads itself. With no WebView nothing
 * happens, and the result is still 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.fenlevel.swreader.R;

/**
 * ndaction:reload：重新载入。带有KEY/VALUE标记的WebView（错误页）交给页面的NdActionHandler处理，
 * 其余的WebView直接重新载入。
 */
public class ReloadNdAction extends ActionUrlParser {

	public static final int KEY = R.id.tag_reload_action;
	public static final String VALUE = "reload";

	@Override
	public String getActionName() {
		return "reload";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		if (holder != null && VALUE.equals(holder.getTag(KEY))) {
			if (handler != null) {
				handler.sendEmptyMessage(NdActionHandler.MSG_ACTION_STARTED);
			}
		} else if (holder != null) {
			holder.reload();
		}
		return 0;
	}
}
