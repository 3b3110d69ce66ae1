/*
 * Refetches and saves chapters on a background thread for whatever site and book the activity
 * holds when the thread runs.
 */
package com.tormelin.webbook;

class SourceReloadThread extends Thread {

	final SourceSelectCallback selectCallback;

	SourceReloadThread(SourceSelectCallback selectCallback) {
		this.selectCallback = selectCallback;
	}

	@Override
	public void run() {
		selectCallback.task.activity.fetchAndSaveChapters(
				selectCallback.task.activity.siteId,
				selectCallback.task.activity.bookId);
	}
}
