package com.tormelin.bookread.text;

import java.io.IOException;
import com.tormelin.changdulib.util.Logger;

/**
 * Searches the keyword of the search panel backwards from the search cursor; reports like LoadingThread.
 */
class BackwardSearchThread extends Thread {

	final TextViewerActivity activity;

	BackwardSearchThread(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		long found = -1;
		try {
			if (activity.searchFile != null) {
				found = activity.searchFile.findPrevious(activity.searchKeyword);
			}
		} catch (IOException e) {
			Logger.error(e);
		}
		activity.postSearchResult(found);
	}
}
