package com.tormelin.bookread.util;

import com.tormelin.changdulib.parser.ndb.index.ChapterIndex;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.ndaction.ActionUrlParser;

import java.io.File;
import java.util.ArrayList;

/**
 * What the reader has open: the book (online or local, its id, magazine id, file) and work that
 * has to wait until the reader closes: when a downloaded copy of the book being read arrives,
 * the move of its records onto the new file (BookFileUtils.syncBookFiles) is kept here and run
 * when the reader exits.
 */
public class BookReadManager {

	/**
	 * Told when the work kept for the closing reader is done.
	 */
	public interface Callback {
		void onFinished();
	}

	private static BookReadManager instance;

	private boolean online;
	private String bookId;
	private String magazineId;
	private String readingTitle;
	private File currentBook;
	private boolean syncPending;
	private ActionUrlParser.ActionParams actionParams;
	private String filePath;
	private ChapterIndex chapterIndex;
	private ArrayList<File> files;

	public static synchronized BookReadManager getInstance() {
		if (instance == null) {
			instance = new BookReadManager();
		}
		return instance;
	}

	private BookReadManager() {
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}

	public String getMagazineId() {
		return magazineId;
	}

	/**
	 * The reader opened a book: its file and its title.
	 */
	public void open(String path, String title) {
		this.currentBook = path != null ? new File(path) : null;
		this.readingTitle = title;
	}

	public boolean isOpened() {
		return currentBook != null;
	}

	public File getCurrentBook() {
		return currentBook;
	}

	public boolean isReading() {
		return readingTitle != null;
	}

	public String getReadingTitle() {
		return readingTitle;
	}

	public void setSyncPending(boolean pending) {
		this.syncPending = pending;
	}

	public void setActionParams(ActionUrlParser.ActionParams params) {
		this.actionParams = params;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setChapterIndex(ChapterIndex index) {
		this.chapterIndex = index;
	}

	public void setFiles(ArrayList<File> files) {
		this.files = files;
	}

	public boolean hasPendingTask() {
		return syncPending;
	}

	/**
	 * Runs the work kept for the closing reader in the background, then tells the callback.
	 */
	public void finishPendingTask(final Callback callback) {
		final boolean pending = syncPending;
		final ActionUrlParser.ActionParams params = actionParams;
		final String path = filePath;
		final ChapterIndex index = chapterIndex;
		final ArrayList<File> toConvert = files;
		syncPending = false;
		new Thread() {
			@Override
			public void run() {
				try {
					if (pending) {
						BookFileUtils.syncBookFiles(params, path, index, toConvert);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				if (callback != null) {
					callback.onFinished();
				}
			}
		}.start();
	}

	/**
	 * The reader closed: everything is forgotten.
	 */
	public void clear() {
		online = false;
		bookId = null;
		magazineId = null;
		readingTitle = null;
		currentBook = null;
		syncPending = false;
		actionParams = null;
		filePath = null;
		chapterIndex = null;
		files = null;
	}
}
