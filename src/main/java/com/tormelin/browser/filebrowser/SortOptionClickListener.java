/*
 * Click listener acting as a radio group over three sort views: each click clears all three, then
 * selects one chosen by the clicked view's id.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.fenlevel.swreader.R;

class SortOptionClickListener implements View.OnClickListener {
	private final View readTimeView;
	private final View libTimeView;
	private final View defaultView;

	SortOptionClickListener(View readTimeView, View libTimeView, View defaultView) {
		this.readTimeView = readTimeView;
		this.libTimeView = libTimeView;
		this.defaultView = defaultView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		readTimeView.setSelected(false);
		libTimeView.setSelected(false);
		defaultView.setSelected(false);

		// The radio id and its panel id map to the same choice; any other id selects the default
		// view.
		if (id == R.id.rdo_read_time || id == R.id.panel_sort_read_time) {
			readTimeView.setSelected(true);
		} else if (id == R.id.rdo_lib_time || id == R.id.panel_sort_lib_time) {
			libTimeView.setSelected(true);
		} else {
			defaultView.setSelected(true);
		}
	}
}
