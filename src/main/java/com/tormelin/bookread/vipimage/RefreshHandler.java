package com.tormelin.bookread.vipimage;

import android.os.Handler;
import android.os.Message;

/** Auto-scroll ticks (AutoPageTurnThread): each message 0 scrolls the page a step down. */
class RefreshHandler extends Handler {
	/** Pixels per tick. */
	private static final int STEP = 2;

	final VipImage activity;

	RefreshHandler(VipImage activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && activity.pageView != null) {
			activity.pageView.scroll(STEP);
		}
	}
}
