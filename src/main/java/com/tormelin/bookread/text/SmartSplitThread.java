package com.tormelin.bookread.text;

/**
 * Starts the smart split of a big text file into chapters in the background.
 */
class SmartSplitThread extends Thread {

	final TextViewerActivity activity;

	SmartSplitThread(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startSmartSplitNow();
	}
}
