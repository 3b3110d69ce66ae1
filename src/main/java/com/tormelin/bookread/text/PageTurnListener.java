package com.tormelin.bookread.text;

import com.tormelin.common.widget.PagedView.PagedView;

/**
 * Progress of the smart split of the book into chapters (page parts done out of count); when
 * the split is through, the split service is let go.
 */
class PageTurnListener implements PagedView.OnPageListener {

	final TextViewerActivity activity;

	PageTurnListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPage(int page, int count) {
		if (page >= count) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.onSmartSplitDone();
				}
			});
		}
	}
}
