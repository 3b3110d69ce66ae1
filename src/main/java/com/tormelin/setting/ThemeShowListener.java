package com.tormelin.setting;

import android.view.View;
import android.view.animation.Animation;

import com.fenlevel.swreader.R;

/**
 * Slide-in of the page: it is shown at the start; the page under it is hidden at the end.
 */
class ThemeShowListener implements Animation.AnimationListener {
	final FontSettingPanel panel;

	ThemeShowListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (panel.activity == null) {
			return;
		}
		panel.activity.findViewById(R.id.theme_setting_new_layout).setVisibility(View.VISIBLE);
		panel.setDayModeAndBackClickable(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (panel.activity == null) {
			return;
		}
		panel.activity.findViewById(R.id.theme_setting_origin_layout).setVisibility(View.INVISIBLE);
	}
}
