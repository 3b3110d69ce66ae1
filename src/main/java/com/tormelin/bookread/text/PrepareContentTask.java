package com.tormelin.bookread.text;

import android.os.AsyncTask;

/**
 * Opens the book in the background: a restored web chapter is prepared with message 115 (preInitText), any other book with message 105 (findStartChapter), both handled on the UI thread.
 */
class PrepareContentTask extends AsyncTask<Void, Void, Boolean> {

	final TextViewerActivity activity;

	PrepareContentTask(TextViewerActivity activity, boolean restore) {
		this.activity = activity;
		this.restore = restore;
	}

	private final boolean restore;

	@Override
	protected void onPreExecute() {
		activity.showWaiting(false, 0);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return Boolean.valueOf(activity.prepareReader());
	}

	@Override
	protected void onPostExecute(Boolean ready) {
		if (activity.isFinishing()) {
			return;
		}
		if (restore && !android.text.TextUtils.isEmpty(activity.webFilePath)) {
			activity.mainHandler.sendEmptyMessage(115);
		} else if (ready.booleanValue()) {
			activity.mainHandler.sendEmptyMessage(105);
		} else {
			activity.hideWaiting();
		}
	}
}
