package com.tormelin.changdulib.parser.ndb;

import com.tormelin.changdulib.parser.ndb.layer.PageLayer;

/** Loads pages off the UI thread. */
public final class PageLoader {
	private PageLoader() {
	}

	/**
	 * Reads the page record (and with decode its picture) on a worker thread, then calls
	 * back from that thread; a failed or null page calls onFailed.
	 */
	public static void load(final PageLayer page, final boolean decode, final ResultCallback<PageLayer> callback) {
		new Thread("ndb-page") {
			@Override
			public void run() {
				try {
					if (page == null) {
						throw new IllegalArgumentException("no page");
					}
					page.load(null, 0, decode);
				} catch (Throwable e) {
					if (callback != null) {
						callback.onFailed();
					}
					return;
				}
				if (callback != null) {
					callback.onResult(page);
				}
			}
		}.start();
	}
}
