/*
 * Holds the listener interface a search box uses to report state changes, chosen suggestions and
 * submitted searches.
 */
package com.tormelin.zone.thirdpart;

import android.view.View;

/**
 * 搜索框的事件
 */
public class SearchHelper {

	/**
	 * 搜索框的监听：状态变化、选中联想词、提交搜索
	 */
	public interface OnSearchListener {
		void onStateChanged(boolean state);

		void onItemSelected(View view, int index, String text);

		void onSearch(String text);
	}
}
