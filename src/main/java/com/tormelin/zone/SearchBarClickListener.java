/*
 * Forwards a search-bar click to the layout's bookStoreListener. The listener is read at click
 * time, so one set later still receives the click; with none set, nothing happens.
 */
package com.tormelin.zone;

import android.view.View;

/**
 * 书城搜索栏的点击：交给页面的 BookStoreListener（打开搜索）。
 */
class SearchBarClickListener implements View.OnClickListener {
	private final BookStoreLayout layout;

	SearchBarClickListener(BookStoreLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.bookStoreListener != null) {
			layout.bookStoreListener.onEvent();
		}
	}
}
