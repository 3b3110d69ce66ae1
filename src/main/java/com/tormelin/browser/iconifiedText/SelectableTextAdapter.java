/*
 * Shows FileItems as plain TextViews with the item's icon on the left, each row a fixed height.
 * The row at selectedIndex is tagged "selected" and drawn with the highlighted background and red
 * text. The night or day drawable comes from ThemeHelper. Rows tagged this way are never reused,
 * so the highlight stays on one position.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ThemeHelper;
import com.tormelin.setting.SettingManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class SelectableTextAdapter extends BaseAdapter {

	/**
	 * Overwritten in the constructor with ClickGuard.dipToPx(60.0F) and used as every row's
	 * height.
	 */
	private int rowHeight = 60;

	public SelectableTextAdapter(Context context) {
		rowHeight = ClickGuard.dipToPx(60.0F);
		this.context = context;
	}
	private Context context;

	/**
	 * Null until setItems runs, and getCount and addItem need it. setItems does not redraw the
	 * list, while addItem does.
	 */
	private ArrayList<FileItem> items = null;

	public void addItem(FileItem it) {
		items.add(it);
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<FileItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private int selectedIndex = -1;

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView btv;
		// A recycled view tagged "selected" is replaced by a new TextView, so its highlight does
		// not move to another position.
		if (convertView == null
				|| (convertView.getTag() != null && ((String) convertView.getTag())
						.equals("selected"))) {
			btv = new TextView(context);
		} else {
			btv = (TextView) convertView;
		}
		boolean isnight = SettingManager.getInstance().isNightMode();
		if (position == selectedIndex) {
			btv.setTag(new String("selected"));
			btv.setBackgroundResource(ThemeHelper.getResourceId("drawable", "list_height_selector", R.drawable.list_height_selector, isnight));
			btv.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		} else {
			btv.setTag(null);
			btv.setBackgroundResource(ThemeHelper.getResourceId("drawable", "list_selector", R.drawable.list_selector, isnight));
			btv.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
		}

		// set the text
		try {
			String title = items.get(position).getTitle();
			// show paths on the storage card under the book store label
			int mark = title.indexOf("/sdcard/");
			// The store label replaces the start of the title only when "/sdcard/" ends within the
			// first 21 characters and the title has at least 21, so substring(21) cannot throw.
			// For example, "/sdcard/" found at index 4 ends at 12 and qualifies.
			if (mark >= 0 && mark + "/sdcard/".length() <= 21
					&& title.length() >= 21) {
				String suffix = title.substring(21);
				title = context.getString(R.string.common_label_bookStore)
						+ suffix;
			}
			btv.setText(title);
			btv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			btv.setCompoundDrawablesWithIntrinsicBounds(items.get(position)
					.getIcon(), null, null, null);
			btv.setCompoundDrawablePadding(10);
			btv.setPadding(10, 0, 10, 0);

			btv.setTextSize(17);
			btv.setMaxLines(2);
			btv.setGravity(Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			// A failure here is only logged. A recycled row may then keep its old text and icon,
			// but layout and skin are still applied below.
			Logger.e(e);
		}

		// set the layout parameters
		btv.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, rowHeight));

		SkinManager.getInstance().applySkin(btv, ViewFlags.ARROW | ViewFlags.TEXT, false);
		return btv;

	}
}
