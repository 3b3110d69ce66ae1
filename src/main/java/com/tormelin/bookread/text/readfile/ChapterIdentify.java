package com.tormelin.bookread.text.readfile;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.shelfcache.BookDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The table of contents of a text book: the chapters the smart split stored, or else the chapter
 * headings found in the file ("第十二章 …",
 * "Chapter 3", 序章, 楔子, 尾声 …) and lists them; the one the reader is in is selected. Picking a
 * chapter returns result 45 with its file location (extras location, sectOffset 0,
 * actualOffset 0). A file without headings lists its start only.
 * Extras: absolutePath, read_location.
 */
public class ChapterIdentify extends BaseActivity {

	public static final int RESULT_CHAPTER = 45;

	private static final int MAX_HEADING_LENGTH = 40;
	private static final Pattern HEADING = Pattern.compile(
			"^\\s*(\u7b2c[0-9\u96f6\u3007\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u5343\u4e07\u4e24]+"
					+ "[\u7ae0\u8282\u56de\u5377\u96c6\u90e8\u7bc7]"
					+ "|(chapter|CHAPTER|Chapter)\\s*[0-9IVXLC]+"
					+ "|\u5e8f\u7ae0|\u5e8f\u8a00|\u6954\u5b50|\u5f15\u5b50|\u5c3e\u58f0|\u540e\u8bb0|\u756a\u5916).*");

	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Long> locations = new ArrayList<Long>();
	private ListView listView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnChapter(locations.get(position));
			}
		});
		final String path = getIntent().getStringExtra("absolutePath");
		final long readLocation = getIntent().getLongExtra("read_location", 0);
		showWaiting(false, 0);
		new AsyncTask<Void, Void, Boolean>() {
			private final ArrayList<String> foundTitles = new ArrayList<String>();
			private final ArrayList<Long> foundLocations = new ArrayList<Long>();

			@Override
			protected Boolean doInBackground(Void... params) {
				return Boolean.valueOf(scan(path, foundTitles, foundLocations));
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				hideWaiting();
				if (isFinishing()) {
					return;
				}
				titles.clear();
				titles.addAll(foundTitles);
				locations.clear();
				locations.addAll(foundLocations);
				adapter.notifyDataSetChanged();
				int current = 0;
				for (int i = 0; i < locations.size(); i++) {
					if (locations.get(i) <= readLocation) {
						current = i;
					}
				}
				if (!locations.isEmpty()) {
					listView.setSelection(current);
					listView.setItemChecked(current, true);
				}
			}
		}.execute();
	}

	/** A line that looks like a chapter heading. */
	public static boolean isHeading(String text) {
		return text.length() > 0 && text.length() <= MAX_HEADING_LENGTH && HEADING.matcher(text).matches();
	}

	/**
	 * Lists the chapters the smart split stored for the book; otherwise reads the file line by
	 * line and keeps the lines that look like chapter headings.
	 */
	static boolean scan(String path, ArrayList<String> titles, ArrayList<Long> locations) {
		if (path == null) {
			return false;
		}
		Cursor stored = BookDataManager.getCategoryDao().queryChapter(path, null);
		try {
			while (stored.moveToNext()) {
				titles.add(stored.getString(1));
				locations.add(stored.getLong(3));
			}
		} finally {
			stored.close();
		}
		if (!titles.isEmpty()) {
			return true;
		}
		ChapterLoader reader = null;
		try {
			reader = new ChapterLoader(path);
			reader.seek(0);
			while (true) {
				long location = reader.getOffset();
				String line = reader.readParagraph();
				if (line == null) {
					break;
				}
				String text = line.trim();
				if (isHeading(text)) {
					titles.add(text);
					locations.add(location);
				}
			}
			if (titles.isEmpty()) {
				titles.add(new java.io.File(path).getName());
				locations.add(0L);
			}
			return true;
		} catch (IOException e) {
			Logger.error(e);
			return false;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	private void returnChapter(long location) {
		Intent data = new Intent();
		data.putExtra("location", location);
		data.putExtra("sectOffset", 0);
		data.putExtra("actualOffset", 0);
		setResult(RESULT_CHAPTER, data);
		finish();
	}
}
