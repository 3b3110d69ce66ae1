/*
 * Runs startServer on a worker thread, keeping the server start and asset copying off the UI
 * thread.
 */
package com.tormelin.miniserver;

final class ServerStartTask implements Runnable {
    final FileTransferActivity activity;

	ServerStartTask(FileTransferActivity context) {
		this.activity = context;
	}

	public void run() {
		activity.startServer();
	}
}
