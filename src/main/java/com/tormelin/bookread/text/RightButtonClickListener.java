package com.tormelin.bookread.text;

import android.view.View;

/**
 * The right button of the title bar opens the catalog.
 */
class RightButtonClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	RightButtonClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showCatalog();
	}
}
