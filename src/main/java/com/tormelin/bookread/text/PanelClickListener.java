package com.tormelin.bookread.text;

import android.view.View;

/**
 * A click on the dimmed area around the menu closes the menu.
 */
class PanelClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	PanelClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideMenu();
	}
}
