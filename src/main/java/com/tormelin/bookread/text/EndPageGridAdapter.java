/*
 * Pages a list of books into grids for a ViewPager: each page is a new GridView of COLUMNS columns
 * over a slice of PAGE_SIZE items from the one shared list. setData replaces the list without
 * redrawing, so refresh must follow for the pager to show it. Subclasses supply the title, and
 * covers are loaded only for RecommendData items.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.setting.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of an end-of-book page (unfinished books, guessed books) in pages of a grid, two rows
 * of COLUMNS covers each. A click on a book reaches the listener with the book's position in the
 * whole list.
 */
abstract class EndPageGridAdapter<T> extends PagerAdapter {
	static final int COLUMNS = 3;
	static final int ROWS = 2;
	static final int PAGE_SIZE = COLUMNS * ROWS;

	final Context context;
	private final List<T> items = new ArrayList<T>();
	private AdapterView.OnItemClickListener itemClickListener;

	EndPageGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> data) {
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** Shows the data set last. */
	public void refresh() {
		notifyDataSetChanged();
	}

	public T getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public int getCount() {
		// Pages round up: 7 items give (7 + 5) / 6 = 2 pages, 6 items give 1, and an empty list
		// gives 0.
		return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as gone on notifyDataSetChanged, so the pager destroys and rebuilds
		// all pages against the new data.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int page) {
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setSelector(android.R.color.transparent);
		// Page 1 starts at item 6; with 8 items, count is min(6, 2) = 2, so the last page shows
		// only the leftover books.
		final int first = page * PAGE_SIZE;
		final int count = Math.min(PAGE_SIZE, items.size() - first);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Object getItem(int position) {
				return items.get(first + position);
			}

			@Override
			public long getItemId(int position) {
				return first + position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell keeps the views of its last book, so name, colour, cover and tag
				// are all set again on each call.
				View view = convertView != null ? convertView : View.inflate(context, R.layout.shelf_book_layout, null);
				T item = items.get(first + position);
				TextView name = (TextView) view.findViewById(R.id.book_name);
				if (name != null) {
					name.setSingleLine(true);
					name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					name.setText(getTitle(item));
					// the panel under it is dark by night (ReadThemeApplier.applyRecommendTheme)
					name.setTextColor(context.getResources().getColor(SettingManager.getInstance().isDayMode()
							? R.color.uniform_black : R.color.uniform_light_gray));
				}
				ImageView cover = (ImageView) view.findViewById(R.id.shelf_cover);
				if (cover != null) {
					// The default cover is set first so a recycled cell does not keep the previous
					// book's image; only RecommendData items then load their own cover from
					// imgUrl.
					cover.setImageResource(R.drawable.default_cover_guess);
					if (item instanceof RecommendData) {
						RecommendHelper.loadCover(cover, RecommendRequestManager.getInstance(), ((RecommendData) item).imgUrl,
								((RecommendData) item).bookName, null);
					}
				}
				view.setTag(item);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					// The page-local position is shifted by first, so position 2 on page 1 reaches
					// the listener as 8, the index getItem takes.
					itemClickListener.onItemClick(parent, view, first + position, first + position);
				}
			}
		});
		// destroyItem later removes this same object, and isViewFromObject matches page and view
		// by identity.
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** The name shown under a book. */
	abstract CharSequence getTitle(T item);
}
