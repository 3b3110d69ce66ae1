package com.tormelin.bookread.text;

import android.view.animation.Animation;

/**
 * When the top jump bar has slid away, the page and the chapter row are put back in place.
 */
class HideJumpTopListener implements Animation.AnimationListener {

	final TextViewerActivity activity;

	HideJumpTopListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (activity.textDraw != null) {
			activity.textDraw.clearAnimation();
		}
		if (activity.statePanel != null) {
			activity.statePanel.clearAnimation();
		}
	}
}
