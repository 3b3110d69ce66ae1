/*
 * Feeds one page of chapters to a list view. The rows of the current chapter and of the picked
 * chapter are drawn in red on the highlighted background. setData swaps the page and clears the
 * pick, and select marks a row.
 */
package com.tormelin.zone.novelzone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelin.browser.iconifiedText.IconifiedTextView_list;
import com.tormelin.browser.iconifiedText.ListItem;
import com.tormelin.common.ThemeHelper;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

/**
 * 章节列表（一页）：当前章节与点选的章节用红色标记
 */
public class ChapterListAdapter extends BaseAdapter {

	private final Context context;

	private ChapterItem[] chapters;

	/** 当前章节在本页的位置，-1 为不在本页 */
	private int focusIndex = -1;

	/** 点选的位置，-1 为未点选 */
	private int selectedIndex = -1;

	public ChapterListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 换一页章节：focusIndex 为当前章节在这一页的位置（-1 为无）
	 */
	public void setData(ChapterItem[] chapters, int focusIndex) {
		// A new page resets the pick, since a position from the old page would mark an unrelated
		// row.
		this.chapters = chapters;
		this.focusIndex = focusIndex;
		this.selectedIndex = -1;
	}

	public void select(int position) {
		selectedIndex = position;
	}

	@Override
	public int getCount() {
		return chapters == null ? 0 : chapters.length;
	}

	@Override
	public Object getItem(int position) {
		return chapters[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name = chapters[position].getChapterName();
		if (name == null) {
			name = "";
		}
		IconifiedTextView_list itemView;
		// A recycled row only needs its text replaced. A new row is built with the text and a text
		// size of 17.
		if (convertView instanceof IconifiedTextView_list) {
			itemView = (IconifiedTextView_list) convertView;
			itemView.setText(name);
		} else {
			itemView = new IconifiedTextView_list(context, new ListItem(name, null));
			itemView.setTextSize(17);
		}
		// Colour and background are set on every call, for recycled and new rows alike, so a
		// reused row never keeps the red of its earlier position.
		boolean night = SettingManager.getInstance().isNightMode();
		if (position == focusIndex || position == selectedIndex) {
			itemView.setColor(context.getResources().getColor(R.color.uniform_red));
			itemView.setBackgroundResource(ThemeHelper.getResourceId("drawable", "list_height_selector",
					R.drawable.list_height_selector, night));
		} else {
			itemView.setColor(context.getResources().getColorStateList(R.color.uniform_list_text_selector));
			itemView.setBackgroundResource(ThemeHelper.getResourceId("drawable", "list_selector",
					R.drawable.list_selector, night));
		}
		itemView.setPadding(10, 0, 10, 0);
		return itemView;
	}
}
