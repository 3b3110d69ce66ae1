/*
 * Handles the book store browser's toolbar buttons, chosen by view id.
 */
package com.tormelin.zone;

import android.content.Intent;
import android.view.View;

import com.tormelin.zone.search.SearchActivity;
import com.fenlevel.swreader.R;

/**
 * 书城浏览器的按钮：返回（网页能后退且不是回到起始页时后退，否则关闭）、关闭、站内搜索
 */
class ShowInfoClickListener implements View.OnClickListener {
	private final ShowInfoBrowserActivity activity;

	ShowInfoClickListener(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back steps through the web history only when there is history and shouldReturnToStart is
		// false for the current url. Otherwise, or with no webView, the screen closes.
		if (id == R.id.back) {
			if (activity.webView != null && activity.webView.canGoBack()
					&& !activity.shouldReturnToStart(activity.webView.getUrl())) {
				activity.webView.goBack();
			} else {
				activity.finish();
			}
		} else if (id == R.id.btn_close) {
			activity.finish();
		} else if (id == R.id.shop_toolbar_search) {
			activity.startActivity(new Intent(activity, SearchActivity.class));
			// The browser closes after starting search, so backing out of search does not land
			// here.
			activity.finish();
		}
	}
}
