package com.tormelin.setting;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long presses on the font grid have no action of their own; the press goes on as a tap.
 */
class FontItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final FontSettingPanel panel;

	FontItemLongClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
