package com.tormelin.setting;

import android.view.View;

import com.tormelin.changdulib.util.Logger;

/**
 * The back button of the theme page closes it.
 */
class BackButtonClickListener implements View.OnClickListener {
	final FontSettingPanel panel;

	BackButtonClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		try {
			panel.showThemePage(false);
		} catch (Throwable ig) {
			Logger.logError(ig);
		}
	}
}
