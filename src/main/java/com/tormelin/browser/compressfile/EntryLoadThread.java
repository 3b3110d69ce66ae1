/*
 * Extracts the entry at a fixed position in chapterItems off the main thread, storing its title
 * and extracted path on the activity before signalling the handler.
 */
package com.tormelin.browser.compressfile;

class EntryLoadThread extends Thread {

	final CompressFileActivity activity;
	private final int position;
	EntryLoadThread(CompressFileActivity activity,int position){
		this.activity=activity;
		this.position=position;
	}
	
	@Override
	public void run() {
		activity.currentChapterName = activity.chapterItems.get((position)).getTitle();
		// Indexed archives extract by title and raw archive index; others extract by title alone.
		if (activity.archive instanceof IndexedArchive)
			activity.currentFilePath = ((IndexedArchive) activity.archive).extractByIndex(activity.currentChapterName, activity.chapterItems.get((position)).getIndex());
		else
			activity.currentFilePath = activity.archive.extractToTemp(activity.currentChapterName,
					false);

		activity.handler.sendEmptyMessage(0);

	}

}
