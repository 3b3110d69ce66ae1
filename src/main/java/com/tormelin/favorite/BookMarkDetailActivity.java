package com.tormelin.favorite;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.shelfcache.BookDataManager;

import java.util.ArrayList;

/**
 * The bookmarks of one book (extra "absolutePath", or "markBookId" for an online book, whose
 * marks lie in its chapters' files), latest first. Choosing one returns
 * RESULT_BOOKMARK with the mark's file ("absolutePath"), "location", "sectOffset",
 * "chapterName" and "chapterIndex", and an ndz book's "chaptersList" as the list was started
 * with, as the reader's request 231 reads them.
 */
public class BookMarkDetailActivity extends BaseActivity {
	public static final int RESULT_BOOKMARK = 3;

	private final ArrayList<Bundle> marks = new ArrayList<Bundle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("absolutePath");
		String bookId = getIntent().getStringExtra("markBookId");
		ArrayList<String> titles = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// 0 path, 1 excerpt, 2 location, 3 sect_offset, 4 chapter_name, 5 percent, 6 chapter_index
			cursor = TextUtils.isEmpty(bookId) ? BookDataManager.getCategoryDao().queryBookmarks(path)
					: BookDataManager.getCategoryDao().queryBookmarksOfBook(bookId);
			while (cursor.moveToNext()) {
				Bundle mark = new Bundle();
				mark.putString("absolutePath", cursor.getString(0));
				mark.putLong("location", cursor.getLong(2));
				mark.putInt("sectOffset", cursor.getInt(3));
				mark.putString("chapterName", cursor.getString(4));
				mark.putInt("chapterIndex", cursor.getInt(6));
				marks.add(mark);
				String excerpt = cursor.getString(1);
				titles.add(cursor.getInt(5) + "%  " + (excerpt.length() > 0 ? excerpt : cursor.getString(4)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtras(marks.get(position));
				data.putStringArrayListExtra("chaptersList", getIntent().getStringArrayListExtra("chaptersList"));
				setResult(RESULT_BOOKMARK, data);
				finish();
			}
		});
		setContentView(list);
	}
}
