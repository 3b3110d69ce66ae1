package com.tormelin.bookread.umd;

/**
 * Hands the chapter list setup to the UI thread once the book is loaded.
 */
class ChapterLoadThread extends Thread {
	final UMDContents contents;

	ChapterLoadThread(UMDContents contents) {
		this.contents = contents;
	}

	@Override
	public void run() {
		contents.uiHandler.sendEmptyMessage(0);
	}
}
