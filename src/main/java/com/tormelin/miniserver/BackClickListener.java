package com.tormelin.miniserver;

import android.view.View;

/** Title bar back button: stops the server (asking first during an upload) and closes the screen. */
class BackClickListener implements View.OnClickListener {
	final FileTransferActivity activity;

	BackClickListener(FileTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitServer();
	}
}
