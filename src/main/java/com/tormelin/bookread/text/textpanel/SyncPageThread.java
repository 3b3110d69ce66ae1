package com.tormelin.bookread.text.textpanel;

class SyncPageThread extends Thread {
	final TextDraw draw;
	private final int count;

	SyncPageThread(TextDraw textDraw, int count) {
		super();
		this.draw = textDraw;
		this.count = count;
	}

	/**
	 * Renders page count under pageLock. Does nothing if a page thread is already busy.
	 */
	@Override
	public void run() {
		if (!draw.isBusy) {
			synchronized (draw.pageLock) {
				draw.isBusy = true;
				draw.renderPage(count);
				draw.isBusy = false;
			}
		}
	}
}
