package com.tormelin.bookread.text;

import android.view.View;

/**
 * The back button of the title bar leaves the reader.
 */
class TitleBackClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	TitleBackClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.exitReader();
	}
}
