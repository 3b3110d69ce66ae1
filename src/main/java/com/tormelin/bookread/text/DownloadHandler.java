/*
 * Turns the end of a chapter download into a short toast on the reader: the waiting dialog is
 * hidden first for every message, then success or a network error shows.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.fenlevel.swreader.R;

/**
 * Message 0 reports a finished chapter download, 1 a failed one.
 */
class DownloadHandler extends Handler {

	final TextViewerActivity activity;

	DownloadHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideWaiting();
		// Any what other than 0 counts as a failure.
		if (msg.what == 0) {
			Toast.makeText(activity, R.string.download_finish, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}
}
