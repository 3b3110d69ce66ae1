/*
 * Turns the outcome posted by startServer into a status update on this handler's thread: a start
 * shows the URL, a failure shows the failure text.
 */
package com.tormelin.miniserver;

import android.os.Handler;
import android.os.Message;

import com.fenlevel.swreader.R;

final class ServerMessageHandler extends Handler {
    final FileTransferActivity activity;

	ServerMessageHandler(FileTransferActivity context) {
		this.activity = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A start message without a String URL is ignored.
		switch (msg.what) {
		case FileTransferActivity.MSG_SERVER_STARTED:
			Object obj = msg.obj;
			if (obj != null && obj instanceof String) {
				activity.updateStatus(true, (String) obj);

			}
			break;
		case FileTransferActivity.MSG_SERVER_FAILED:
			// The message's own obj is ignored; the failure text is read again from resources.
			activity.updateStatus(false, activity.getString(R.string.wifi_service_fail));
			break;
		default:
			break;
		}
	}
}
