package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off and storage broadcasts: the screen going off stops auto-scroll; the status rows are refreshed when it comes back.
 */
class MediaReceiver extends BroadcastReceiver {

	final TextViewerActivity activity;

	MediaReceiver(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			activity.stopAutoScroll(true);
		} else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			activity.updateStatePanels();
		}
	}
}
