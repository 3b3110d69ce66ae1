/*
 * Restores per-book chapter lists from an XML file whose path arrives in a broadcast's "filepath"
 * extra. onReceive stores that path in a field and starts ChapterRestoreTask. The task resets the
 * marker files, reads the whole file into a string on a background thread and hands it to
 * importChapters, which writes each book's chapters into the CategoryDao. The task then renames
 * the pending marker to the success or failure marker, so the cmd folder shows how the last run
 * ended.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.tormelin.util.ClickGuard;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.CategoryDao;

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

public class ChapterRestoreReceiver extends BroadcastReceiver {

	public static final String ACTION_ADD_CHAPTER_INFO = "com.tormelin.addchapterInfo";
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	// Marker files: ".p" while running, renamed to ".s" on success or ".f" on failure
	private static final String PENDING_PATH = ClickGuard.getStorageRoot()
			+ "/nd/pandareader/chapterInfo/cmd/" + "addchapterInfo.p";
	private static final String SUCCESS_PATH = ClickGuard.getStorageRoot()
			+ "/nd/pandareader/chapterInfo/cmd/" + "addchapterInfo.s";
	private static final String FAILURE_PATH = ClickGuard.getStorageRoot()
			+ "/nd/pandareader/chapterInfo/cmd/" + "addchapterInfo.f";

	private Context context;
	private String filePath = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Chapter", "Receive");
		this.context = context;
		// Without the "filepath" extra no task starts and no marker file is touched.
		filePath = intent.getStringExtra("filepath");
		if (filePath != null) {
			new ChapterRestoreTask().execute(0);
		}
	}

	/**
	 * Expects ebook elements with a path attribute, each holding chapInfo elements with
	 * chaptername, offset and percent children. Any missing or empty child throws and aborts the
	 * run, but books handled before that point stay written to the store.
	 */
	private void importChapters(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations so no external entities are resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		NodeList bookList = doc.getElementsByTagName("ebook");
		int len = bookList.getLength();
		CategoryDao store = BookDataManager.getCategoryDao();
		for (int i = 0; i < len; i++) {
			Element bookEl = (Element) bookList.item(i);
			String path = bookEl.getAttribute("path");
			// A book whose file is absent stops the import here, before anything is written for
			// it.
			if (!new File(path).exists()) {
				throw new Exception(path + "not exist");
			}
			// Chapter additions for a path are bracketed by beginChapterInfo and endChapterInfo on
			// the same path, and the book is then updated with CategoryDao.STATE_COMPLETE.
			store.beginChapterInfo(path);
			NodeList list = bookEl.getElementsByTagName("chapInfo");
			int length = list.getLength();
			for (int j = 0; j < length; j++) {
				Element element = (Element) list.item(j);
				String chaptername = ((Element) element.getElementsByTagName(
						"chaptername").item(0)).getChildNodes().item(0)
						.getNodeValue();
				long offset = Long
						.valueOf(((Element) element
								.getElementsByTagName("offset").item(0))
								.getChildNodes().item(0).getNodeValue());
				// Percent text such as "37%" becomes 37; an empty percent makes substring throw
				// and fails the run.
				String percent = ((Element) element.getElementsByTagName(
						"percent").item(0)).getChildNodes().item(0)
						.getNodeValue();
				// Drop the trailing "%" before parsing
				int tranfPercent = Integer.valueOf(percent.substring(0,
						percent.length() - 1));
				store.addChapterInfo(path, chaptername, offset, 0, null, tranfPercent);
			}
			store.endChapterInfo(path);
			store.updateBookInfo(path, null, CategoryDao.STATE_COMPLETE);
		}

	}

	private class ChapterRestoreTask extends AsyncTask<Integer, Object, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int ret = FAILURE;
			File pending = new File(PENDING_PATH);
			File success = new File(SUCCESS_PATH);
			File failure = new File(FAILURE_PATH);
			try {
				// The cmd folder is created first so createNewFile can succeed on a fresh device.
				// Stale markers from an earlier run are then deleted so only this run's outcome
				// file remains.
				pending.getParentFile().mkdirs();
				if (pending.exists()) {
					pending.delete();
				}
				if (success.exists()) {
					success.delete();
				}
				if (failure.exists()) {
					failure.delete();
				}
				pending.createNewFile();
				// The whole file is read into memory in 1024-char chunks using the platform
				// default charset, and the reader is closed even when reading throws.
				File file = new File(filePath);
				FileInputStream in = new FileInputStream(file);
				InputStreamReader inputreader = new InputStreamReader(in);
				StringBuffer sb = new StringBuffer();
				try {
					char[] buffer = new char[1024];
					int len = 0;
					while ((len = inputreader.read(buffer)) != -1) {
						sb.append(buffer, 0, len);
					}
				} finally {
					inputreader.close();
				}
				importChapters(sb.toString());
				// The pending marker becomes the success marker only after every book has been
				// imported. Any exception above, including a missing input file, lands in the
				// catch and renames it to the failure marker instead.
				pending.renameTo(success);
				ret = SUCCESS;
			} catch (final Exception ex) {
				ex.printStackTrace();
				if (pending.exists()) {
					pending.renameTo(failure);
				}
			}
			return ret;
		}
	}
}
