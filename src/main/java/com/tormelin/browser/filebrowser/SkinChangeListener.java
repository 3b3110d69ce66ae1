/*
 * Skin listener that reapplies the SortConfig skin to one view whenever the skin changes; the
 * night-theme flag is not read.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.tormelin.sensor.SkinListener;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.ActivityViewConfig.SortConfig;

class SkinChangeListener implements SkinListener {

	private final View view;

	SkinChangeListener(View view) {
		this.view = view;
	}

	@Override
	public void onSkinChanged(boolean isNightTheme) {
		SkinManager.getInstance().applySkin(SortConfig.class, view, false);
	}
}
