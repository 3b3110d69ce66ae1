/*
 * Records the selected tab on the activity and asks each BookStoreLayout among the pager's
 * children to load itself if needed.
 */
package com.tormelin.zone;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 书城翻页：记下当前标签，当前页尚未加载时加载。
 */
class BookStorePageChangeListener implements ViewPager.OnPageChangeListener {
	private final BookStoreActivity activity;

	BookStorePageChangeListener(BookStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// tabIndex is set before the null check, so the tab is remembered even without a pager.
		activity.tabIndex = position;
		if (activity.viewPager == null) {
			return;
		}
		// Every attached child is asked, not only the page at position, because ViewPager's child
		// order does not follow page positions.
		for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
			View page = activity.viewPager.getChildAt(i);
			if (page instanceof BookStoreLayout) {
				((BookStoreLayout) page).refreshIfNeeded();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
