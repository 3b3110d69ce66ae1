package com.tormelin.miniserver;

import com.tormelin.changdulib.util.StoragePath;

import java.io.File;

/**
 * Runs behind the waiting dialog when the web page folder (tmp under the library root) is missing:
 * creates it, copies the page out of the assets and starts the server.
 */
final class PrepareServerTask implements Runnable {
	final FileTransferActivity activity;

	PrepareServerTask(FileTransferActivity activity) {
		this.activity = activity;
	}

	public void run() {
		String dir = StoragePath.ChapterPathResolver.getBasePath() + File.separator + "tmp";
		new File(dir).mkdirs();
		activity.startServer();
	}
}
