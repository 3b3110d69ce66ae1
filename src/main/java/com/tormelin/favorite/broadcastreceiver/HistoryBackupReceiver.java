/*
 * Exports the reading history to history.xml under FileBrowser.READER_ROOT_PATH when its broadcast
 * arrives. onReceive starts HistoryBackupTask, which creates the query.p marker, builds the XML
 * from the BookHistoryStore cursor through buildHistoryXml and escapeXml, and writes it. It then
 * renames the marker to query.s, or to query.f on any exception. HistoryRestoreReceiver reads the
 * same file and tag names back.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;

import java.io.File;
import java.io.FileOutputStream;

public class HistoryBackupReceiver extends BroadcastReceiver {

	public static final String ACTION_BACKUP_HISTORY = "com.tormelin.backupHistory";
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	// Marker files: ".p" while running, renamed to ".s" on success or ".f" on failure
	private static final String PENDING_PATH = FileBrowser.READER_ROOT_PATH
			+ "query.p";
	private static final String SUCCESS_PATH = FileBrowser.READER_ROOT_PATH
			+ "query.s";
	private static final String FAILURE_PATH = FileBrowser.READER_ROOT_PATH
			+ "query.f";
	private static final String HISTORY_FILE_PATH = FileBrowser.READER_ROOT_PATH
			+ "history.xml";

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		new HistoryBackupTask().execute(0);
	}

	/**
	 * Maps cursor columns to tags: 0 bookname, 8 chaptername, 1 contentsnap, 2 markexcursion, 3
	 * sectoffset, 5 lastreadtimer, 6 times, 7 percent; column 4 is not exported. rowid is only the
	 * 1-based row position. Text fields are trimmed and escaped, while numbers are written as they
	 * are.
	 */
	private String buildHistoryXml() {
		String xml = "<data>";
		BookHistoryStore store = BookDataManager.getHistoryStore();
		Cursor cursor = store.queryHistory();
		try {
		int count = cursor.getCount();
		cursor.moveToFirst();
		// With no rows this returns null, and the finally block still closes the cursor. The
		// task's getBytes call then throws, so the run ends with the failure marker.
		if (count == 0) {
			return null;
		}
		for (int i = 0; i < count; i++) {
			xml += "<item>";

			xml += "<rowid>";
			xml += (i + 1);
			xml += "</rowid>";

			xml += "<bookname>";
			xml += escapeXml(cursor.getString(0).trim());
			xml += "</bookname>";

			xml += "<chaptername>";
			xml += escapeXml(cursor.getString(8).trim());
			xml += "</chaptername>";

			xml += "<contentsnap>";
			// Only contentsnap is null-checked; when it is null an empty contentsnap element is
			// written.
			if (cursor.getString(1) != null) {
				xml += escapeXml(cursor.getString(1).trim());
			}
			xml += "</contentsnap>";

			xml += "<markexcursion>";
			xml += cursor.getLong(2);
			xml += "</markexcursion>";

			xml += "<sectoffset>";
			xml += cursor.getInt(3);
			xml += "</sectoffset>";

			xml += "<lastreadtimer>";
			xml += cursor.getLong(5);
			xml += "</lastreadtimer>";

			xml += "<times>";
			xml += cursor.getInt(6);
			xml += "</times>";

			xml += "<percent>";
			xml += cursor.getInt(7);
			xml += "</percent>";

			xml += "</item>";

			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}
		xml += "</data>";
		return xml;
	}

	// Escapes the XML special characters
	public String escapeXml(String originalString) {
		if (originalString.contains("&"))
			originalString = originalString.replaceAll("&", "&amp;");
		if (originalString.contains("\""))
			originalString = originalString.replaceAll("\"", "&quot;");
		if (originalString.contains("'"))
			originalString = originalString.replaceAll("'", "&apos;");
		if (originalString.contains("<"))
			originalString = originalString.replaceAll("<", "&lt;");
		if (originalString.contains(">"))
			originalString = originalString.replaceAll(">", "&gt;");
		return originalString;
	}

	private class HistoryBackupTask extends AsyncTask<Integer, Object, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int ret = FAILURE;
			File pending = new File(PENDING_PATH);
			try {
				File folder = new File(FileBrowser.READER_ROOT_PATH);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// The marker is created before the export starts, so any later exception,
				// including an empty history, turns it into query.f.
				pending.createNewFile();
				byte[] history = buildHistoryXml().getBytes();
				File file = new File(HISTORY_FILE_PATH);
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(history);
					out.flush();
				} finally {
					out.close();
				}
				pending.renameTo(new File(SUCCESS_PATH));
				ret = SUCCESS;
			} catch (final Exception ex) {
				File failure = new File(FAILURE_PATH);
				if (pending.exists()) {
					pending.renameTo(failure);
				}
			}
			return ret;
		}

		protected void onResult(Integer code) {

		}

		@Override
		protected void onPostExecute(Integer code) {
			// onPostExecute runs on the main thread and forwards the SUCCESS or FAILURE code to
			// the onResult hook.
			onResult(code);
		}
	}
}
