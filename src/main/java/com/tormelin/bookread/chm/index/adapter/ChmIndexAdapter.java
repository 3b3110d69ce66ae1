package com.tormelin.bookread.chm.index.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.changdulib.parser.chm.CHMIndex;

import java.util.List;

/**
 * The contents of a CHM book as a list: one row per entry, indented by its depth; the row of the
 * chapter being read is marked.
 */
public class ChmIndexAdapter extends BaseAdapter {
	private final List<CHMIndex> items;
	private int selectedIndex = -1;

	public ChmIndexAdapter(List<CHMIndex> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/** The entry at index; null outside the list. */
	public CHMIndex getIndex(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public Object getItem(int position) {
		return getIndex(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		float density = parent.getResources().getDisplayMetrics().density;
		CHMIndex item = items.get(position);
		int pad = (int) (12 * density);
		view.setPadding(pad + (int) (item.getLevel() * 16 * density), pad, pad, pad);
		view.setTextSize(17);
		view.setText(item.getName());
		view.setSelected(position == selectedIndex);
		view.setEnabled(item.getPath() != null);
		return view;
	}
}
