package com.tormelin.bookread.text;

import com.tormelin.bookread.util.BookReadManager;

/**
 * The work kept for the closing reader is done: leaving the reader goes on.
 */
class ExitReadCallback implements BookReadManager.Callback {

	final TextViewerActivity activity;

	ExitReadCallback(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.exitReader();
			}
		});
	}
}
