package com.tormelin.bookread.text;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.bookread.text.chapter.ChapterListItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the books read lately and not finished (from the reading history, the book being read
 * left out) for the "unread" page at the end of a book. onPreExecute runs first; the items
 * found are handed to doInBackground and then onPostExecute(false) runs, both on the UI thread.
 */
abstract class BaseLoadTask {

	private static final int MAX_RECENT = 30;

	/**
	 * The file of the book being read.
	 */
	protected final String from;
	protected final String bookId;
	protected final int bookType;

	BaseLoadTask(String from, String bookId, int bookType) {
		this.from = from;
		this.bookId = bookId;
		this.bookType = bookType;
	}

	public void onPreExecute() {
	}

	/**
	 * Takes the items loaded.
	 */
	protected abstract void doInBackground(ChapterListItem... items);

	protected void onPostExecute(Boolean isCancel) {
	}

	/**
	 * The unfinished books of the history whose file is still there.
	 */
	protected ChapterListItem[] load() {
		ArrayList<ChapterListItem> items = new ArrayList<ChapterListItem>();
		try {
			for (BookmarkRecord record : BookDataManager.getHistoryStore().queryRecent(MAX_RECENT)) {
				String path = record.getAbsolutePath();
				if (TextUtils.isEmpty(path) || path.equals(from) || record.getPercent() >= 100) {
					continue;
				}
				if (!new File(path).exists()) {
					continue;
				}
				String name = record.getBookName();
				if (TextUtils.isEmpty(name)) {
					name = new File(path).getName();
				}
				items.add(new ChapterListItem(name, path));
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return items.toArray(new ChapterListItem[items.size()]);
	}

	public final void execute(String... params) {
		new AsyncTask<Void, Void, ChapterListItem[]>() {
			@Override
			protected void onPreExecute() {
				BaseLoadTask.this.onPreExecute();
			}

			@Override
			protected ChapterListItem[] doInBackground(Void... voids) {
				return load();
			}

			@Override
			protected void onPostExecute(ChapterListItem[] items) {
				BaseLoadTask.this.doInBackground(items);
				BaseLoadTask.this.onPostExecute(Boolean.FALSE);
			}
		}.execute();
	}
}
