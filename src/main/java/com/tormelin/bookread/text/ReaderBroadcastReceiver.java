package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the reader when a broadcast asks the open readers to close.
 */
class ReaderBroadcastReceiver extends BroadcastReceiver {

	final TextViewerActivity activity;

	ReaderBroadcastReceiver(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && TextViewerActivity.ACTION_CLOSE_READER.equals(intent.getAction())) {
			activity.closeBook();
		}
	}
}
