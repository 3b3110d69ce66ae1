package com.tormelin.bookread.text;

import java.io.IOException;
import com.tormelin.changdulib.util.Logger;

/**
 * Searches the keyword of the search panel in the book file from the search cursor on. A hit sends message 102 with its location to the activity, no hit message 103.
 */
class LoadingThread extends Thread {

	final TextViewerActivity activity;

	LoadingThread(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		long found = -1;
		try {
			if (activity.searchFile != null) {
				found = activity.searchFile.findNext(activity.searchKeyword);
			}
		} catch (IOException e) {
			Logger.error(e);
		}
		activity.postSearchResult(found);
	}
}
