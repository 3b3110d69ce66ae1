/*
 * Forwards a click on the search bar's hint text to the layout's current bookStoreListener. With
 * none set, the click does nothing.
 */
package com.tormelin.zone;

import android.view.View;

/**
 * 书城搜索栏里提示文字的点击：交给页面的 BookStoreListener（打开搜索）。
 */
class SearchTextClickListener implements View.OnClickListener {
	private final BookStoreLayout layout;

	SearchTextClickListener(BookStoreLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.bookStoreListener != null) {
			layout.bookStoreListener.onEvent();
		}
	}
}
