/*
 * Shows ListItem entries as IconifiedTextView_list rows at the current text size. The row at
 * selectedIndex is tagged "selected" and gets the highlighted background and a fixed red color.
 * All other rows get the normal selector and a color state list, with the day or night drawable
 * chosen through ThemeHelper.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelin.ApplicationInit;
import com.tormelin.common.ThemeHelper;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.List;

public class IconifiedListAdapter extends BaseAdapter {

	public IconifiedListAdapter(Context context) {
		this.context = context;
	}

	private Context context;

	@Override
	public int getCount() {
		return items.size();
	}

	private List<ListItem> items = new ArrayList<ListItem>();

	/**
	 * -1 means no row is highlighted. The setter does not notify the list, so the caller must
	 * refresh it to see the change.
	 */
	int selectedIndex = -1;

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void addItem(ListItem it) {
		items.add(it);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the backing list by reference and, unlike addItem, does not call
	 * notifyDataSetChanged.
	 */
	public void setItems(List<ListItem> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	int textSize = 17;

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	int textColor = Color.DKGRAY;

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedTextView_list itv;
		// A recycled view tagged "selected" is discarded and a new one built, so its highlight
		// tag, background and color cannot carry over to another position.
		if (convertView == null
				|| (convertView.getTag() != null && ((String) convertView.getTag())
						.equals("selected"))) {
			itv = new IconifiedTextView_list(context, items.get(position));
			itv.setTextSize(textSize);
		} else {
			itv = (IconifiedTextView_list) convertView;
			itv.setText(items.get(position).getText());
			itv.setIcon(items.get(position).getIcon());
			itv.setTextSize(textSize);
		}
		boolean isnight = SettingManager.getInstance().isNightMode();
		if (position == selectedIndex) {
			itv.setTag(new String("selected"));
			itv.setBackgroundResource(ThemeHelper.getResourceId("drawable", "list_height_selector", R.drawable.list_height_selector, isnight));
			itv.setColor(ApplicationInit.appContext.getResources()
					.getColor(R.color.uniform_red));
		} else {
			itv.setTag(null);
			itv.setBackgroundResource(ThemeHelper.getResourceId("drawable", "list_selector", R.drawable.list_selector, isnight));
			itv.setColor(ApplicationInit.appContext
					.getResources().getColorStateList(
							R.color.uniform_list_text_selector));
		}
		// Padding, background and tag are set on every call, because recycled views keep whatever
		// the last position gave them.
		itv.setPadding(10, 0, 10, 0);

		return itv;
	}
}
