/*
 * Click listener that flips the selected state of a target view, which need not be the clicked
 * view.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

class ToggleSelectListener implements View.OnClickListener {
	private final View target;

	ToggleSelectListener(View target) {
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		boolean b = !target.isSelected();
		target.setSelected(b);
	}
}
