/*
 * Moves a TextDraw forward a given number of pages on a background thread, then asks the view to
 * redraw and sends message 1 to an optional handler.
 */
package com.tormelin.bookread.text.textpanel;

import android.os.Handler;

class PageAdvanceThread extends Thread {
	final TextDraw draw;
	private final int count;

	private final Handler handler;

	PageAdvanceThread(TextDraw textDraw, int count, Handler handler) {
		super();
		this.draw = textDraw;
		this.count = count;
		this.handler = handler;
	}

	@Override
	public void run() {
		// A draw already marked busy drops the request: no pages move and the handler gets no
		// message.
		if (!draw.isBusy) {
			draw.isBusy = true;
			for (int i = 0; i < count; i++) {
				draw.advancePage();
				draw.isJumping = false;
			}
			draw.isBusy = false;
			draw.postInvalidate();
			if (null != handler) {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
