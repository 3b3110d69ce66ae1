package com.tormelin.setting;

import android.view.View;

/**
 * Long presses on a scheme thumbnail have no action of their own; the press goes on as a tap.
 */
class SchemeLongClickListener implements View.OnLongClickListener {
	final FontSettingPanel panel;

	SchemeLongClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
