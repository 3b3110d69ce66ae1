package com.tormelin.zone.novelzone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.util.ArrayList;

/**
 * The chapter list of an online book read in the text reader. It lists the chapters the chapter
 * loader knows and, when one is picked, hands the reader an intent that opens that chapter
 * (result RESULT_OK, the intent as data).
 * Extras: chapterIndex, siteid, bookid, bookname, siteFlag, key_primeval_url, filepath.
 */
public class ROChapterActivity extends BaseActivity {

	/**
	 * Told when a chapter bought from the list is paid.
	 */
	public interface PayCallback {
	}

	private ListView listView;
	private Bundle source;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ro_chapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		source = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		listView = new ListView(this);
		setContentView(listView);
		String name = source.getString("bookname");
		if (name != null) {
			setTitle(name);
		}
		ArrayList<String> names = new ArrayList<String>();
		// the loader holds one page of chapters: a row's chapter is its item's index, not the row
		final ChapterItem[] chapters = ChapterLoader.getInstance(this).getChapters();
		if (chapters != null) {
			for (ChapterItem item : chapters) {
				names.add(item.getChapterName());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		int current = source.getInt("chapterIndex", 0) - (names.isEmpty() ? 0 : chapters[0].getChapterIndex());
		if (current >= 0 && current < names.size()) {
			listView.setSelection(current);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChapter(chapters[position].getChapterIndex());
			}
		});
	}

	/**
	 * Returns the intent that opens chapter index in the text reader.
	 */
	private void openChapter(int index) {
		ActionUrlParser.ActionParams primeval = ActionUrlParser.ActionParams.parse(source.getString("key_primeval_url"));
		if (primeval != null && !TextUtils.isEmpty(primeval.getUrl())) {
			// readonline loads the chapter (a charged one only when bought) and hands its intent back as this screen's result
			NdActionDispatcher.dispatch(this, "ndaction:" + primeval.getActionName() + "(" + primeval.getUrl() + ","
					+ index + ")", null, null, null);
			return;
		}
		Intent intent = new Intent(this, TextViewerActivity.class);
		Bundle extras = new Bundle();
		extras.putBoolean("ro", true);
		extras.putString("from", "chapteractivity");
		extras.putInt("chapterIndex", index);
		extras.putString("siteID", source.getString("siteid"));
		extras.putString("bookID", source.getString("bookid"));
		extras.putInt("siteFlag", source.getInt("siteFlag", 1));
		extras.putString("key_primeval_url", source.getString("key_primeval_url"));
		extras.putString("absolutePath", getIntent().getStringExtra("filepath"));
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}
}
