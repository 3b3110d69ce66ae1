package com.tormelin.bookread.text;

import android.view.View;

/**
 * The button beside the chapter jump opens the chapter list.
 */
class JumpOtherClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	JumpOtherClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideJumpTopPanel();
		activity.hideJumpBottomPanel();
		activity.openChapterList();
	}
}
