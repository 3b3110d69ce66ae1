/*
 * Opens the search screen inside the activity group when a book store page reports a search-bar
 * event. It passes no extras and uses FLAG_ACTIVITY_NEW_TASK.
 */
package com.tormelin.zone;

import android.content.Intent;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.zone.search.SearchActivity;

/**
 * 书城标签页的搜索栏被点时打开搜索页。
 */
class BookStoreSearchListener implements BookStoreLayout.BookStoreListener {
	private final BookStoreActivity activity;

	BookStoreSearchListener(BookStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent() {
		AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(activity, SearchActivity.class, null,
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
