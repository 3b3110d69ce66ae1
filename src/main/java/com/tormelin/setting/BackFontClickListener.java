/*
 * Closes the panel's font settings page through showDayNightPage(false) when clicked, and logs any
 * error instead of letting it escape the click handler.
 */
package com.tormelin.setting;

import android.view.View;

import com.tormelin.changdulib.util.Logger;

class BackFontClickListener implements View.OnClickListener {
	final FontSettingPanel panel;

	BackFontClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		try {
			panel.showDayNightPage(false);
		} catch (Throwable ig) {
			Logger.logError(ig);
		}
	}
}
