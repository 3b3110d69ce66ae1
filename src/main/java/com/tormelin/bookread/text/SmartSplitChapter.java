package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.widget.PagedView.PagedView;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.CategoryDao;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Smart split: splits a big text file into chapters in the background, at its chapter headings
 * or, without headings, into parts of PART_LENGTH bytes, and stores them as the book's chapter
 * list (CategoryDao chapter info, book state 2), which the catalog then lists. Bound with the
 * extras absolutePath and chapterName; the split runs on start() and reports its progress to the
 * listener.
 */
public class SmartSplitChapter extends Service {

	private static final long PART_LENGTH = 30000;
	private static final int NAME_LENGTH = 20;

	private static volatile boolean cancelled = false;

	private String path;
	private String chapterName;
	private PagedView.OnPageListener listener;
	private Thread worker;

	/**
	 * Stops a split that is running.
	 */
	public static void cancelSplit() {
		cancelled = true;
	}

	private final ISplitService.Stub binder = new ISplitService.Stub() {
		@Override
		public void setListener(PagedView.OnPageListener pageListener) {
			listener = pageListener;
		}

		@Override
		public void start() {
			startSplit();
		}

		@Override
		public void stop() {
			cancelSplit();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			path = extras.getString("absolutePath");
			chapterName = extras.getString("chapterName");
		}
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	private synchronized void startSplit() {
		if (path == null || (worker != null && worker.isAlive())) {
			return;
		}
		cancelled = false;
		worker = new Thread() {
			@Override
			public void run() {
				split();
			}
		};
		worker.start();
	}

	private void split() {
		// chapters start at the headings; a text without headings is parted every PART_LENGTH bytes
		ArrayList<String> headings = new ArrayList<String>();
		ArrayList<Long> headingLocations = new ArrayList<Long>();
		ArrayList<String> parts = new ArrayList<String>();
		ArrayList<Long> partLocations = new ArrayList<Long>();
		ChapterLoader reader = null;
		try {
			reader = new ChapterLoader(path);
			long length = reader.getLength();
			reader.seek(0);
			while (!cancelled) {
				long location = reader.getOffset();
				String line = reader.readParagraph();
				if (line == null) {
					break;
				}
				String text = line.trim();
				if (text.length() == 0) {
					continue;
				}
				String name = text.length() > NAME_LENGTH ? text.substring(0, NAME_LENGTH) : text;
				if (ChapterIdentify.isHeading(text)) {
					headings.add(name);
					headingLocations.add(location);
				}
				if (partLocations.isEmpty() || location - partLocations.get(partLocations.size() - 1) >= PART_LENGTH) {
					parts.add(name);
					partLocations.add(location);
				}
				if (listener != null && length > 0) {
					listener.onPage((int) (location * 99 / length), 100);
				}
			}
		} catch (IOException e) {
			Logger.error(e);
			return;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		if (cancelled) {
			return;
		}
		if (!headings.isEmpty()) {
			parts = headings;
			partLocations = headingLocations;
		}
		// stored as a restored chapter list is: the chapters by offset, and the book marked split (2)
		CategoryDao store = BookDataManager.getCategoryDao();
		store.beginChapterInfo(path);
		for (int i = 0; i < parts.size(); i++) {
			store.addChapterInfo(path, parts.get(i), partLocations.get(i), i, null, 0);
		}
		store.endChapterInfo(path);
		store.updateBookInfo(path, null, 2);
		if (listener != null) {
			listener.onPage(100, 100);
		}
	}

	@Override
	public void onDestroy() {
		cancelSplit();
		super.onDestroy();
	}
}
