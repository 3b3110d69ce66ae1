/*
 * Handler whose handleMessage ignores every message, so messages sent to it have no effect.
 */
package com.tormelin.bookread.ndb;

import android.os.Handler;
import android.os.Message;

class NoopHandler extends Handler {
	final MagazineViewActivity activity;
	NoopHandler(MagazineViewActivity _activity) {
		activity = _activity;
	}
	public void handleMessage(Message msg) {

	}
}
