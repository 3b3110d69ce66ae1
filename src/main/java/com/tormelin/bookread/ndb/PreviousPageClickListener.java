/*
 * Cancels the pending hideZoomRunnable, zooms the layer view in, then calls onScrollChanged;
 * NextPageClickListener does the same but zooms out.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
	final MagazineViewActivity activity;
	PreviousPageClickListener(MagazineViewActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onClick(View v) {
		activity.hideHandler.removeCallbacks(activity.hideZoomRunnable);
		activity.createLayerView().zoomIn();
		activity.onScrollChanged();
	}
}
