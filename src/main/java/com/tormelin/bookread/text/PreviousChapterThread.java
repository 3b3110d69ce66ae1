package com.tormelin.bookread.text;

import com.tormelin.chapter.loader.LoadResult;

/**
 * Loads the previous chapter of an online book (chapterIndex is already moved back): from the chapter cache when it holds the file, otherwise from the server. The result goes to the chapter load handler; on failure chapterIndex is moved forward again.
 */
class PreviousChapterThread extends Thread {

	final TextViewerActivity activity;

	PreviousChapterThread(TextViewerActivity activity, boolean autoScroll, boolean checkAutoplaybook, boolean fromFile) {
		this.activity = activity;
		this.autoScroll = autoScroll;
		this.checkAutoplaybook = checkAutoplaybook;
		this.fromFile = fromFile;
	}

	private final boolean autoScroll;
	private final boolean checkAutoplaybook;
	private final boolean fromFile;

	@Override
	public void run() {
		String path = activity.findCachedChapterPath(activity.chapterIndex);
		if (path != null) {
			ChapterNotifier notifier = new ChapterNotifier();
			notifier.init();
			notifier.setChapterPath(path);
			notifier.setAutoScroll(autoScroll);
			notifier.setPrevious(true);
			activity.animHandler.sendMessage(activity.animHandler.obtainMessage(1, notifier));
			return;
		}
		LoadResult result = activity.loadOnlineChapter(0, true, autoScroll, false, activity.isTextReady(), false);
		if (result == null) {
			activity.chapterIndex++;
			activity.animHandler.sendEmptyMessage(3);
		} else {
			activity.animHandler.sendMessage(activity.animHandler.obtainMessage(2, result));
		}
	}
}
