/*
 * Moves a TextDraw back a given number of pages on a background thread, requests a redraw and
 * sends message 0 to an optional handler.
 */
package com.tormelin.bookread.text.textpanel;

import android.os.Handler;

class PageRetreatThread extends Thread {
	final TextDraw draw;
	private final int count;

	private final Handler handler;

	PageRetreatThread(TextDraw textDraw, int count, Handler handler) {
		super();
		this.draw = textDraw;
		this.count = count;
		this.handler = handler;
	}

	@Override
	public void run() {
		boolean acquired;
		// Testing and setting isBusy inside one lock on draw means two retreat threads cannot both
		// claim it; a busy draw drops the request.
		synchronized (draw) {
			acquired = !draw.isBusy;
			if (acquired) {
				draw.isBusy = true;
			}
		}
		if (acquired) {
			for (int i = 0; i < count; i++) {
				draw.retreatPage();
			}
			draw.postInvalidate();
			draw.isBusy = false;
			if (null != handler) {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
