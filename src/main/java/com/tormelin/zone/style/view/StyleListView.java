/*
 * A ListView whose adapter creates one StyleView per form group and keeps it in a list indexed by
 * position, never passing a row to another position. setGroups rebinds rows that already exist,
 * destroys rows past the new group count and trims the list; destroy tears down every row.
 * setStyleLayout must be called before rows are created, since each new StyleView gets that
 * layout.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tormelin.zone.style.StyleHelper;

import java.util.ArrayList;

/**
 * 样式页的列表：每组模块一行（StyleView）。行视图按位置保留，不复用给别的位置，
 * 这样模块里的网页、动画等状态在滚动时不会丢。
 */
public class StyleListView extends ListView {

	private final GroupAdapter adapter = new GroupAdapter();
	private StyleLayout styleLayout;

	public StyleListView(Context context) {
		this(context, null);
	}

	public StyleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setCacheColorHint(0);
		setSelector(android.R.color.transparent);
		setAdapter(adapter);
	}

	void setStyleLayout(StyleLayout styleLayout) {
		this.styleLayout = styleLayout;
	}

	/** 换成新的模块分组并刷新 */
	public void setGroups(ArrayList<StyleHelper.FormGroup> groups) {
		// Null is treated as an empty list.
		adapter.groups = groups != null ? groups : new ArrayList<StyleHelper.FormGroup>();
		for (int i = 0; i < adapter.views.size(); i++) {
			StyleView v = adapter.views.get(i);
			if (v == null) {
				continue;
			}
			if (i < adapter.groups.size()) {
				// Existing row instances are rebound in place: with 5 rows built and 3 new groups,
				// rows 0–2 are rebound and rows 3–4 are destroyed, then removed by the loop below.
				v.setFormGroup(adapter.groups.get(i), i);
			} else {
				v.destroy();
			}
		}
		while (adapter.views.size() > adapter.groups.size()) {
			adapter.views.remove(adapter.views.size() - 1);
		}
		adapter.notifyDataSetChanged();
	}

	public int getGroupCount() {
		return adapter.groups.size();
	}

	/** 已建立的第 position 行；未建立时为 null */
	public StyleView getStyleView(int position) {
		return position >= 0 && position < adapter.views.size() ? adapter.views.get(position) : null;
	}

	public ArrayList<StyleView> getStyleViews() {
		ArrayList<StyleView> list = new ArrayList<StyleView>();
		for (StyleView v : adapter.views) {
			if (v != null) {
				list.add(v);
			}
		}
		return list;
	}

	public void destroy() {
		for (StyleView v : adapter.views) {
			if (v != null) {
				v.destroy();
			}
		}
		adapter.views.clear();
		adapter.groups = new ArrayList<StyleHelper.FormGroup>();
		adapter.notifyDataSetChanged();
	}

	private class GroupAdapter extends BaseAdapter {
		ArrayList<StyleHelper.FormGroup> groups = new ArrayList<StyleHelper.FormGroup>();
		/**
		 * Indexed by position; null where a row has not been built yet.
		 */
		final ArrayList<StyleView> views = new ArrayList<StyleView>();

		public int getCount() {
			return groups.size();
		}

		public Object getItem(int position) {
			return groups.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps rows out of the ListView's recycler, so getView never
			// receives another position's row as convertView.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The list is padded with nulls because ListView may ask for positions beyond those
			// built so far.
			while (views.size() <= position) {
				views.add(null);
			}
			StyleView view = views.get(position);
			if (view == null) {
				view = new StyleView(getContext(), styleLayout);
				views.set(position, view);
				// The top padding is applied only when row 0 is created; changing it later does
				// not affect a row that already exists.
				if (position == 0 && styleLayout != null && styleLayout.getFirstTopPadding() > 0) {
					view.setPadding(0, styleLayout.getFirstTopPadding(), 0, 0);
				}
				view.setFormGroup(groups.get(position), position);
			}
			return view;
		}
	}
}
