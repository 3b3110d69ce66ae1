package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.fenlevel.swreader.R;
import com.tormelin.common.ToastUtil;

/**
 * The reward info arrived (message 0: the reward panel is built) or could not be had
 * (message 1: a network error is shown and the screen closes).
 */
class LoginHandler extends Handler {

	final ReWardActivity activity;

	LoginHandler(ReWardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideWaiting();
		switch (msg.what) {
		case 0:
			activity.bindRewardPanel();
			break;
		case 1:
			ToastUtil.show(R.string.network_error);
			activity.finish();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
