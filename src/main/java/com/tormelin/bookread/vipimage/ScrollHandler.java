/*
 * Maps ImageView's scroll hint codes to the activity's jump bars: 1 and 5 show the next and
 * previous bars, -1 and -5 hide them, and other codes do nothing.
 */
package com.tormelin.bookread.vipimage;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {

	final VipImage activity;

	ScrollHandler(VipImage activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			activity.showNextArticleJump();
			break;
		}
		case 5: {
			activity.showPreArticleJump();
			break;
		}
		case -1: {
			activity.hideNextArticleJump();
			break;
		}
		case -5: {
			activity.hidePreArticleJump();
			break;
		}
		}
	}
}
