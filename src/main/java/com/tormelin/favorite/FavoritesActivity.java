/*
 * Builds its layout in code: a header with a back button and a count, over a list of favourites
 * read from the favourite DAO. paths and titles are parallel lists filled by load(), so a list
 * position indexes both; a tap opens the stored file, and a long press deletes by path and then
 * reruns load() to rebuild both lists and the count.
 */
package com.tormelin.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.BaseActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.shelfcache.BookDataManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The user's favourites: tap opens the book at its file, long press removes the favourite; the
 * right view shows how many there are.
 */
public class FavoritesActivity extends BaseActivity {
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView countView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(this);
		Button back = new Button(this);
		back.setId(R.id.common_back);
		back.setText(R.string.common_button_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header.addView(back);
		countView = new TextView(this);
		countView.setId(R.id.right_view);
		header.addView(countView);
		root.addView(header);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(paths.get(position));
				// A favourite whose file has since been removed does nothing on tap.
				if (file.exists()) {
					FileBrowserHelper.create(FavoritesActivity.this).openFile(file);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				BookDataManager.getFavoriteDao().deleteByPath(paths.get(position));
				load();
				// Returning true consumes the long press, so the row's click does not also fire.
				return true;
			}
		});
		// Height 0 with weight 1 lets the list take all the height left under the header.
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		load();
	}

	private void load() {
		paths.clear();
		titles.clear();
		Cursor cursor = null;
		try {
			cursor = BookDataManager.getFavoriteDao().queryAll();
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
				String name = cursor.getString(1);
				String chapter = cursor.getString(10);
				// Column 0 is the path, 1 the book name and 10 the chapter; e.g. name "Book" with
				// chapter "Ch 3" gives "Book - Ch 3", and an empty chapter gives just "Book".
				titles.add(chapter.length() > 0 ? name + " - " + chapter : name);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The adapter wraps titles directly, so refilling that list and notifying is enough to
		// redraw; the count shown is the number of rows read.
		adapter.notifyDataSetChanged();
		countView.setText(String.valueOf(paths.size()));
	}
}
