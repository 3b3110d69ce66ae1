/*
 * Lists an epub book's chapters so the user can jump to one. onCreate opens the book through
 * EpubBook.open from the "absolutePath" extra and finishes with a toast when the path is empty or
 * the book can't be read. createContentView builds the layout in code, and openChapter either
 * returns the choice or starts TextViewerActivity, then finishes.
 */
package com.tormelin.bookread.epub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

/**
 * The contents of an epub book: its title and author over the list of its chapters, the chapter
 * being read ("chapterIndex") selected. Opened from the reader (code_request_info_content 1), a
 * chosen chapter goes back as the result (RESULT_OK, "chapterIndex"); opened otherwise, it opens
 * the reader at that chapter.
 */
public class EpubInfoActivity extends BaseActivity {
	public static final String EXTRA_PATH = "absolutePath";
	public static final String EXTRA_CHAPTER_INDEX = "chapterIndex";
	/**
	 * Value 1 marks that the reader started this screen for a result; any other or missing value
	 * opens the reader instead.
	 */
	public static final String EXTRA_FROM_READER = "code_request_info_content";

	private EpubBook book;
	private String path;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra(EXTRA_PATH);
		try {
			// May return the book object the reader already opened, since EpubBook keeps the last
			// one for its path.
			book = TextUtils.isEmpty(path) ? null : EpubBook.open(path);
		} catch (Exception e) {
			Logger.e(e);
		}
		if (book == null) {
			ToastUtil.show(R.string.epub_parser_fail);
			finish();
			return;
		}
		setContentView(createContentView());
	}

	private View createContentView() {
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		title.setId(R.id.title);
		title.setTextSize(20);
		title.setPadding(pad, pad, pad, 0);
		// Falls back to the file name without extension when the package has no title.
		title.setText(!TextUtils.isEmpty(book.getTitle()) ? book.getTitle() : book.getName());
		root.addView(title);

		if (!TextUtils.isEmpty(book.getAuthor())) {
			TextView author = new TextView(this);
			author.setId(R.id.author);
			author.setPadding(pad, pad / 2, pad, pad / 2);
			author.setText(book.getAuthor());
			root.addView(author);
		}

		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// ArrayAdapter shows each chapter through its toString, which is its title.
		listView.setAdapter(new ArrayAdapter<EpubChapter>(this, android.R.layout.simple_list_item_single_choice,
				book.getChapters()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChapter(position);
			}
		});
		// An index outside the book, such as the default 0 for a book without chapters, leaves
		// nothing checked.
		int current = getIntent().getIntExtra(EXTRA_CHAPTER_INDEX, 0);
		if (current >= 0 && current < book.getChapterCount()) {
			listView.setItemChecked(current, true);
			listView.setSelection(current);
		}
		// Height 0 with weight 1 lets the list take the space left under the title and author.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	final void openChapter(int index) {
		if (getIntent().getIntExtra(EXTRA_FROM_READER, 0) == 1) {
			Intent result = new Intent();
			result.putExtra(EXTRA_CHAPTER_INDEX, index);
			setResult(RESULT_OK, result);
		} else {
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtra("absolutePath", path);
			intent.putExtra(EXTRA_CHAPTER_INDEX, index);
			// The reader starts at the top of the chosen chapter.
			intent.putExtra("sectOffset", 0);
			startActivity(intent);
		}
		// Finishes in both cases, so this screen does not stay behind the reader.
		finish();
	}
}
