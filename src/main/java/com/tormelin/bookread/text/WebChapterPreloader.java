package com.tormelin.bookread.text;

import com.tormelin.changdulib.util.Logger;

/**
 * Downloads the web book chapter after the shown one ahead of time.
 */
class WebChapterPreloader extends Thread {

	final TextViewerActivity activity;

	WebChapterPreloader(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.previewChapterIndex = activity.currentOnlineIndex;
		try {
			activity.loadPreviewWebChapter();
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
