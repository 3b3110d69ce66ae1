/*
 * Runs draw.refreshPage(count) on a background thread while holding draw.pageLock and the isBusy
 * flag, then sends message 1 to an optional handler; a busy draw drops the request.
 */
package com.tormelin.bookread.text.textpanel;

import android.os.Handler;

class SyncPageMessageThread extends Thread {
	final TextDraw draw;
	private final int count;

	private final Handler handler;

	SyncPageMessageThread(TextDraw textDraw, int count, Handler handler) {
		super();
		this.draw = textDraw;
		this.count = count;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (!draw.isBusy) {
			synchronized (draw.pageLock) {
				draw.isBusy = true;
				draw.refreshPage(count);
				draw.isBusy = false;
			}
			if (null != handler) {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
