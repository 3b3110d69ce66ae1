package com.tormelin.bookread.chm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.chm.index.ChmIndexFactory;
import com.tormelin.bookread.chm.index.adapter.ChmIndexAdapter;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.changdulib.parser.chm.ChmFile;
import com.tormelin.common.ToastUtil;
import com.tormelin.shelfcache.BookDataManager;
import com.fenlevel.swreader.R;

/**
 * The contents of a CHM book, the chapter being read ("chapterIndex") marked. A chosen entry that
 * opens a page goes back to the reader as the result (RESULT_OK, "chapterIndex"); when the reader
 * did not open this screen for a result, the reader is opened at that entry.
 */
public class CHMIndex2Activity extends BaseActivity {
	public static final String EXTRA_PATH = "absolutePath";
	public static final String EXTRA_CHAPTER_INDEX = "chapterIndex";

	private ChmIndexAdapter adapter;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra(EXTRA_PATH);
		ChmFile file = TextUtils.isEmpty(path) ? null : ChmFile.open(path);
		if (file == null) {
			ToastUtil.show(R.string.fileFormatError);
			finish();
			return;
		}
		try {
			if (BookDataManager.getHistoryStore().isImageMode(path)) {
				file.setImageEndings(getResources().getStringArray(R.array.fileEndingImage));
			}
		} catch (Exception e) {
			// read as a text book
		}
		adapter = ChmIndexFactory.create(file);
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEntry(position);
			}
		});
		int current = getIntent().getIntExtra(EXTRA_CHAPTER_INDEX, 0);
		adapter.setSelectedIndex(current);
		if (current >= 0 && current < adapter.getCount()) {
			listView.setSelection(current);
		}
		setContentView(listView);
	}

	final void openEntry(int index) {
		CHMIndex entry = adapter.getIndex(index);
		if (entry == null || TextUtils.isEmpty(entry.getPath())) {
			return;
		}
		if (getCallingActivity() != null) {
			Intent result = new Intent();
			result.putExtra(EXTRA_CHAPTER_INDEX, index);
			setResult(RESULT_OK, result);
		} else {
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtra("absolutePath", path);
			intent.putExtra(EXTRA_CHAPTER_INDEX, index);
			startActivity(intent);
		}
		finish();
	}
}
