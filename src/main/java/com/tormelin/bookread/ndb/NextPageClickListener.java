/*
 * Cancels the pending hideZoomRunnable, zooms the layer view out, then calls onScrollChanged.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
	final MagazineViewActivity activity;
	NextPageClickListener(MagazineViewActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onClick(View v) {
		activity.hideHandler.removeCallbacks(activity.hideZoomRunnable);
		activity.createLayerView().zoomOut();
		activity.onScrollChanged();
	}
}
