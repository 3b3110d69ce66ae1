package com.tormelin.bookread.text;

import android.view.View;

/**
 * Goes forward in the page history of the jump panel.
 */
class ForwardClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	ForwardClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.moveInHistory(true);
	}
}
