/*
 * Forwards each click to the panel's showThemeChange, passing the clicked view's id so one
 * instance can serve several labels.
 */
package com.tormelin.setting;

import android.view.View;

class DayNightClickListener implements View.OnClickListener {
	final FontSettingPanel panel;

	DayNightClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {

		panel.showThemeChange(v.getId());

	}

}
