package com.tormelin.bookread.text;

import com.tormelin.changdulib.util.Logger;

/**
 * Downloads the online chapter after the shown one ahead of time.
 */
class OnlineChapterPreloader extends Thread {

	final TextViewerActivity activity;

	OnlineChapterPreloader(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.previewChapterIndex = activity.currentOnlineIndex;
		try {
			activity.loadPreviewChapter(0, false, false, false, false, false);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
