/*
 * Extracts the entry at the activity's currentIndex, already advanced by onActivityResult, then
 * signals the handler.
 */
package com.tormelin.browser.compressfile;

class NextEntryThread extends Thread {
	final CompressFileActivity activity;

	NextEntryThread(CompressFileActivity activity){
		this.activity=activity;
		
	}
	
	@Override
	public void run() {
		activity.currentChapterName = activity.chapterItems.get((activity.currentIndex)).getTitle();
		if (activity.archive instanceof IndexedArchive)
			activity.currentFilePath = ((IndexedArchive) activity.archive).extractByIndex(activity.currentChapterName, activity.chapterItems.get((activity.currentIndex)).getIndex());
		else
			activity.currentFilePath = activity.archive.extractToTemp(activity.currentChapterName,
					false);

		// currentFilePath may be null after a failed extraction; the handler checks for that.
		activity.handler.sendEmptyMessage(0);
	}
}
