package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;
import com.tormelin.bookread.text.textpanel.TextDraw;

/**
 * Messages of the page view: 0 a page is shown, 1 the end of the chapter was passed, 2 its start,
 * 3 the turn to another chapter is over (arg1 2 forward, 1 back).
 */
class DrawFinishHandler extends Handler {

	final TextViewerActivity activity;

	DrawFinishHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TextDraw.MSG_PAGE_SHOWN:
			activity.onPageShown();
			break;
		case TextDraw.MSG_CHAPTER_END:
			// While listening, the next chapter opens listening on (2 under the black screen): its
			// reader speaks it, so this reader's player drops the turn it had posted.
			if (activity.listenController != null) {
				activity.listenController.handler.removeMessages(0);
			}
			activity.goToNextChapter(activity.autoScrollRequested, false, !activity.textDraw.isListening() ? 0
					: activity.listenController.isBlackScreenShown() ? 2 : 1, true, false);
			break;
		case TextDraw.MSG_CHAPTER_START:
			activity.goToPreviousChapter(false, false, true, false);
			break;
		case TextDraw.MSG_TURN_DONE:
			// A load the chapter handler put off keeps its message; other turns open the chapter now.
			if (activity.pendingPanel == null || activity.pendingPanel.getMessage() == null) {
				if (msg.arg1 == 2) {
					activity.goToNextChapter(false, false, 0, false, false);
				} else {
					activity.goToPreviousChapter(false, false, false, false);
				}
			}
			break;
		default:
			break;
		}
	}
}
