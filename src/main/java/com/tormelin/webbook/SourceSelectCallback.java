/*
 * Applies the source picked in the dialog: it updates the activity's url, site and chapter,
 * prepares the book for the new site, refetches its chapters on a SourceReloadThread, and loads
 * the new url in the web view.
 */
package com.tormelin.webbook;

import android.text.TextUtils;

import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.webbook.pojo.WebSourceList;

class SourceSelectCallback extends ResultCallback<Integer> {

	final SourceChangeTask task;

	private final WebSourceList sourceList;

	SourceSelectCallback(SourceChangeTask task, WebSourceList sourceList) {
		this.task = task;
		this.sourceList = sourceList;
	}

	@Override
	public void onResult(Integer result) {
		// Out-of-range indexes and choosing the current site change nothing.
		if (result < sourceList.result.size()) {
			WebSourceList.WebSource source = sourceList.result.get(result);
			if (!source.siteid.equals(task.activity.siteId)) {
				task.activity.url = source.source;
				task.activity.siteId = source.siteid;
				task.activity.chapterId = source.id;
				// -1 marks the chapter as its own main chapter, so SourceChangeTask then falls
				// back to the activity's chapterId.
				if (source.id == source.mainchapterid)
					WebViewBookActivity.mainChapterId = -1;
				else
					WebViewBookActivity.mainChapterId = source.mainchapterid;

				BookFormatUtil.prepareBook(task.activity.siteId, task.activity.bookId, null);
				SourceReloadThread reloadThread = new SourceReloadThread(this);
				reloadThread.start();

				if (!TextUtils.isEmpty(task.activity.url)) {
					task.activity.webView.loadUrl(task.activity.url);
					task.activity.fromUrlView.setText(task.activity.url);
				}

			}
		}

	}
}
