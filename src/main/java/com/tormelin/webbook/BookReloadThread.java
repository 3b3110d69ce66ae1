/*
 * Fetches and saves chapters for the activity's current site and book off the UI thread, then
 * hides the waiting indicator even if the fetch throws.
 */
package com.tormelin.webbook;

class BookReloadThread extends Thread {

	final WebViewBookActivity activity;

	BookReloadThread(WebViewBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.fetchAndSaveChapters(activity.siteId, activity.bookId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.hideWaiting();

		}

	}
}
