package com.tormelin.bookread.umd;

/**
 * Hands the chapter list setup to the UI thread once the book is loaded, or the format error
 * (1362) when the book could not be read.
 */
class ChapterLoadThread extends Thread {
	final UMDContents contents;

	ChapterLoadThread(UMDContents contents) {
		this.contents = contents;
	}

	@Override
	public void run() {
		contents.uiHandler.sendEmptyMessage(contents.formatError ? 1362 : 0);
	}
}
