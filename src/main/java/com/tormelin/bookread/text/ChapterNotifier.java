package com.tormelin.bookread.text;

import com.tormelin.chapter.loader.LoadResult;

/**
 * What a chapter load thread hands to the chapter load handler: the chapter file found (or the
 * server's answer), the chapter index as a parameter, the direction of the move, whether the
 * page turn plays, and the auto-scroll and play-book mode to open it with.
 */
class ChapterNotifier {
	private String filePath;
	private String parameter;
	private LoadResult loadResult;
	private boolean autoScroll;
	private boolean previous;
	private boolean next;
	private boolean turnPage;
	private int mode;

	ChapterNotifier() {
		init();
	}

	/**
	 * Clears every value: a move to the next chapter, with no page turn.
	 */
	void init() {
		filePath = null;
		parameter = null;
		loadResult = null;
		autoScroll = false;
		previous = false;
		next = true;
		turnPage = false;
		mode = 0;
	}

	void setChapterPath(String path) {
		this.filePath = path;
	}

	String getFilePath() {
		return filePath;
	}

	/**
	 * The data of the pending panel; for a jump it is the chapter index.
	 */
	void setPanelData(Object data) {
		this.parameter = data == null ? null : String.valueOf(data);
	}

	String getParameter() {
		return parameter;
	}

	void setLoadResult(LoadResult result) {
		this.loadResult = result;
	}

	LoadResult getLoadResult() {
		return loadResult;
	}

	void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	boolean isAutoScroll() {
		return autoScroll;
	}

	void setPrevious(boolean previous) {
		this.previous = previous;
		this.next = !previous;
	}

	boolean isPrevious() {
		return previous;
	}

	boolean isNext() {
		return next;
	}

	void setTurnPage(boolean turnPage) {
		this.turnPage = turnPage;
	}

	boolean isTurnPage() {
		return turnPage;
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	int getMode() {
		return mode;
	}
}
