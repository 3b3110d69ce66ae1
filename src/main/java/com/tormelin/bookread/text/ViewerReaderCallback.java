package com.tormelin.bookread.text;

/**
 * The text reader as the ReaderCallback of its page view.
 */
class ViewerReaderCallback implements ReaderCallback {

	final TextViewerActivity activity;

	ViewerReaderCallback(TextViewerActivity activity) {
		this.activity = activity;
	}
}
