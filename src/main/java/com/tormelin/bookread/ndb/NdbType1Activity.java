package com.tormelin.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.parser.ndb.Encypt;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.data.NdbInfo;
import com.tormelin.changdulib.parser.ndb.index.ChapterEntry;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of an NDB text book (type 1). The book text is extracted to
 * temp/<name>.txt, where the text reader reads it; the statics here answer the text reader's
 * chapter questions about the book loaded last. A chapter tap opens the text reader at the
 * chapter's offset. Started with "ndbtype1filepath" and, from the reader, "totalOffset" and
 * "offset" of the position read, whose chapter is then selected.
 */
public class NdbType1Activity extends BaseActivity {
	private static NdbBook book;
	private static String loadedPath;

	Handler chapterHandler;
	private ListView listView;
	private String filePath;

	/** Whether path is the book loaded last and its text is extracted. */
	public static synchronized boolean isBookLoaded(String path) {
		return path != null && path.equals(loadedPath) && book != null;
	}

	public static boolean isCurrentFile(String path) {
		return isBookLoaded(path);
	}

	/**
	 * Opens the book and extracts its text for the text reader; false when the file is not a
	 * readable NDB text book (or a licensed one without its licence).
	 */
	public static synchronized boolean loadBook(String path) {
		NdbBook ndb = NdbBook.open(path);
		if (ndb == null || !ndb.isValid() || ndb.getBookType() != NdbBook.TYPE_TEXT) {
			return false;
		}
		try {
			File out = new File(ndb.getTextFilePath());
			if (!out.isFile() || out.lastModified() < new File(path).lastModified()) {
				byte[] text = ndb.readText();
				out.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(out);
				boolean written = false;
				try {
					os.write(text);
					os.close();
					written = true;
				} finally {
					if (!written) {
						out.delete();
						os.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e);
			return false;
		}
		book = ndb;
		loadedPath = path;
		return true;
	}

	public static boolean loadFileData(String path) {
		return loadBook(path);
	}

	private static synchronized NdbInfo info() {
		return book == null ? null : book.getInfo();
	}

	/**
	 * The start of the chapter before (direction 1) or after (direction 2) the one holding
	 * offset; -1 when there is none that way.
	 */
	public static int getAdjacentChapterOffset(int offset, int direction) {
		NdbInfo info = info();
		if (info == null) {
			return -1;
		}
		int index = info.findChapter(offset);
		if (index < 0) {
			return -1;
		}
		int target = direction == 1 ? index - 1 : index + 1;
		if (target < 0 || target >= info.getChapters().size()) {
			return -1;
		}
		return (int) info.getChapters().get(target).getOffset();
	}

	/** The name of the chapter holding the text position; null without a book. */
	public static String getChapterName(long position) {
		NdbInfo info = info();
		if (info == null) {
			return null;
		}
		int index = info.findChapter(position);
		return index < 0 ? null : info.getChapters().get(index).getName();
	}

	/** The chapter holding base location plus offset. */
	public static int findChapterIndex(long location, int offset) {
		NdbInfo info = info();
		return info == null ? -1 : info.findChapter(location + offset);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filePath = getIntent().getStringExtra("ndbtype1filepath");
		Encypt.init(this);
		NdbBook ndb = NdbBook.open(filePath);
		if (ndb == null || !ndb.isValid()) {
			Toast.makeText(this, R.string.can_not_open_ndb, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!ndb.isAuthorized(this)) {
			Toast.makeText(this, R.string.ndb_not_authorized, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!loadBook(filePath)) {
			Toast.makeText(this, R.string.fileFormatError, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setTitle(ndb.getTitle());
		listView = new ListView(this);
		List<String> names = new ArrayList<String>();
		for (ChapterEntry entry : ndb.getInfo().getChapters()) {
			names.add(entry.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new ChapterClickListener());
		setContentView(listView);
		chapterHandler = new OffsetHandler(this);
		new WarmupThread(this).start();
	}

	/** Selects the chapter at index in the list. */
	void seekToOffset(int index) {
		if (listView != null && index >= 0 && index < listView.getCount()) {
			listView.setSelection(index);
			listView.setItemChecked(index, true);
		}
	}

	/** Opens the chapter in the text reader, in place of a reader already open. */
	void openChapter(int index) {
		NdbInfo info = info();
		if (info == null || index < 0 || index >= info.getChapters().size()) {
			return;
		}
		BaseActivity reader = ActivityStack.getInstance().findActivity(new TextViewActivityFilter(this));
		if (reader != null) {
			reader.finish();
		}
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", filePath);
		intent.putExtra("location", info.getChapters().get(index).getOffset());
		intent.putExtra("sectOffset", 0);
		intent.putExtra("actualOffset", 0);
		intent.putExtra("chapterIndex", index);
		intent.putExtra("chapterName", info.getChapters().get(index).getName());
		startActivity(intent);
		finish();
	}

	private class ChapterClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			openChapter(position);
		}
	}
}
