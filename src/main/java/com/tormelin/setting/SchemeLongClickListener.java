package com.tormelin.setting;

import android.view.View;

/**
 * A long press on a scheme thumbnail (its tag is the grid position) opens the scheme dialog:
 * save the current settings into that scheme, or use it. The custom entry has no dialog; the
 * press goes on as a tap.
 */
class SchemeLongClickListener implements View.OnLongClickListener {
	final FontSettingPanel panel;

	SchemeLongClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onLongClick(View v) {
		Object tag = v.getTag();
		if (!(tag instanceof Integer) || panel.activity == null || panel.isLastItem((Integer) tag)) {
			return false;
		}
		new SchemeItemClickListener(panel).onItemClick(null, v, (Integer) tag, 0);
		return true;
	}
}
