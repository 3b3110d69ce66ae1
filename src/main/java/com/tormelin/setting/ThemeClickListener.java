package com.tormelin.setting;

import android.view.View;

import com.tormelin.changdulib.util.Logger;

/**
 * The font style row opens the font page of the panel.
 */
class ThemeClickListener implements View.OnClickListener {
	final FontSettingPanel panel;

	ThemeClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		try {
			panel.showDayNightPage(true);
		} catch (Throwable ig) {
			Logger.logError(ig);
		}
	}
}
