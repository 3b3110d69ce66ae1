package com.tormelin.setting;

import android.view.View;
import android.view.animation.Animation;

import com.fenlevel.swreader.R;

/**
 * Slide-out of the page: it is hidden at the end and the page under it takes clicks again.
 */
class DayNightHideListener implements Animation.AnimationListener {
	final FontSettingPanel panel;

	DayNightHideListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (panel.activity == null) {
			return;
		}
		panel.activity.findViewById(R.id.font_setting_new_layout).setVisibility(View.INVISIBLE);
		panel.setDayModeAndBackClickable(true);
	}
}
