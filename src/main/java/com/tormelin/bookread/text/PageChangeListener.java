package com.tormelin.bookread.text;

import com.tormelin.common.widget.PagedView.PagedView;

/**
 * The end-of-book pager moved to another tab (also when a tab button was tapped): the tab
 * buttons follow.
 */
class PageChangeListener implements PagedView.OnPageChangeListener {

	final TextViewerActivity activity;

	PageChangeListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageChanged(PagedView view, int oldPage, int newPage) {
		activity.updateTabs(newPage);
	}
}
