/*
 * Handler for the type-1 reader that adds nothing: each message goes to Handler's default
 * handleMessage, which does nothing.
 */
package com.tormelin.bookread.ndb;

import android.os.Handler;
import android.os.Message;

class PassThroughHandler extends Handler {

	final NdbType1Activity activity;

	PassThroughHandler(NdbType1Activity ndbType1Activity) {
		this.activity = ndbType1Activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
