/*
 * A click closes the reader menu first and then opens the reading settings.
 */
package com.tormelin.bookread.text;

import android.view.View;

/**
 * Opens the reading settings from the menu.
 */
class SettingClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	SettingClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideMenu();
		activity.openSetting();
	}
}
