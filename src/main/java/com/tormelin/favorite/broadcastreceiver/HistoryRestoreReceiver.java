/*
 * Imports reading history from history.xml under FileBrowser.READER_ROOT_PATH, the file
 * HistoryBackupReceiver writes, whenever its broadcast arrives. onReceive starts
 * HistoryRestoreTask, which creates the addhistory.p marker, reads the file into a string on a
 * background thread and passes it to parseHistory. parseHistory turns each item element into a
 * BookmarkRecord and saves it through the BookHistoryStore. The marker is then renamed to
 * addhistory.s, or to addhistory.f if anything threw.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HistoryRestoreReceiver extends BroadcastReceiver {

	public static final String ACTION_RESTORE_HISTORY = "com.tormelin.restoreHistory";
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	// Marker files: ".p" while running, renamed to ".s" on success or ".f" on failure
	private static final String PENDING_PATH = FileBrowser.READER_ROOT_PATH
			+ "addhistory.p";
	private static final String SUCCESS_PATH = FileBrowser.READER_ROOT_PATH
			+ "addhistory.s";
	private static final String FAILURE_PATH = FileBrowser.READER_ROOT_PATH
			+ "addhistory.f";
	private static final String HISTORY_FILE_PATH = FileBrowser.READER_ROOT_PATH
			+ "history.xml";

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		new HistoryRestoreTask().execute(0);
	}

	private class HistoryRestoreTask extends
			AsyncTask<Integer, Object, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int ret = FAILURE;
			File pending = new File(PENDING_PATH);
			try {
				// The root folder is not created here. If it is missing, createNewFile throws
				// before any marker exists, so no failure marker is left either.
				pending.createNewFile();
				File file = new File(HISTORY_FILE_PATH);
				FileInputStream in = new FileInputStream(file);
				InputStreamReader inputreader = new InputStreamReader(in);
				StringBuffer sb = new StringBuffer();
				char[] buffer = new char[1024];
				int len = 0;
				try {
					while ((len = inputreader.read(buffer)) != -1) {
						sb.append(buffer, 0, len);
					}
				} finally {
					inputreader.close();
				}
				parseHistory(sb.toString());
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
	}

	/**
	 * Each item must contain all nine tags; a missing one makes list.item(0) null, so
	 * text.getChildNodes() throws and ends the whole run. Records already saved for earlier items
	 * are kept.
	 */
	private void parseHistory(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations so no external entities are resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		NodeList itemList = doc.getElementsByTagName("item");
		int len = itemList.getLength();
		BookHistoryStore store = BookDataManager.getHistoryStore();
		for (int i = 0; i < len; i++) {
			BookmarkRecord record = new BookmarkRecord();
			NodeList list = null;
			Element text = null;
			Element item = (Element) itemList.item(i);
			// j walks the nine tags in the order the backup writes them. The first switch picks
			// the tag, and the second stores its text through the matching BookmarkRecord setter.
			for (int j = 0; j < 9; j++) {
				String value = "";
				switch (j) {
				case 0:
					list = item.getElementsByTagName("rowid");
					break;
				case 1:
					list = item.getElementsByTagName("bookname");
					break;
				case 2:
					list = item.getElementsByTagName("chaptername");
					break;
				case 3:
					list = item.getElementsByTagName("contentsnap");
					break;
				case 4:
					list = item.getElementsByTagName("markexcursion");
					break;
				case 5:
					list = item.getElementsByTagName("sectoffset");
					break;
				case 6:
					list = item.getElementsByTagName("lastreadtimer");
					break;
				case 7:
					list = item.getElementsByTagName("times");
					break;
				case 8:
					list = item.getElementsByTagName("percent");
					break;
				}
				text = (Element) list.item(0);

				NodeList node = text.getChildNodes();
				// Empty elements have no text node; keep the value empty then
				try {
					value = node.item(0).getNodeValue();
				} catch (Exception ex) {
				}
				// Numeric fields stay at their defaults when the element is empty
				if (j >= 4 && value.length() == 0) {
					// For example, <times></times> leaves read times at the BookmarkRecord
					// default. An empty contentsnap still sets an empty string, since only j of 4
					// and above is skipped.
					continue;
				}
				switch (j) {
				case 0:
					// rowid is read but never copied into the record.
					break;
				case 1:
					// The bookname text is stored as the record's file path.
					record.setFilePath(value);
					break;
				case 2:
					record.setChapterName(value);
					break;
				case 3:
					record.setContentSnap(value);
					break;
				case 4:
					// Non-numeric text in any of these fields throws NumberFormatException, which
					// fails the run at this item.
					record.setMarkExcursion(Long.valueOf(value));
					break;
				case 5:
					record.setSectOffset(Integer.parseInt(value));
					break;
				case 6:
					record.setLastReadTime(Long.parseLong(value));
					break;
				case 7:
					record.setReadTimes(Integer.parseInt(value));
					break;
				case 8:
					record.setPercent(Integer.parseInt(value));
					break;
				}
			}
			// Each item, duplicate or not, gets its own saveHistory call, in document order.
			store.saveHistory(record);
		}
	}

}
