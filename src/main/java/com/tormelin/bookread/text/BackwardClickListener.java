package com.tormelin.bookread.text;

import android.view.View;

/**
 * Goes back in the page history of the jump panel.
 */
class BackwardClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	BackwardClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.moveInHistory(false);
	}
}
