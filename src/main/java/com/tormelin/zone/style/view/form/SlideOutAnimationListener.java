/*
 * Hides the host row once the slide-out animation of the signed-in panel finishes. The start and
 * repeat callbacks do nothing.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.view.animation.Animation;

import com.tormelin.zone.style.view.StyleView;

/**
 * When the signed-in panel has slid out, the row holding it is hidden.
 */
class SlideOutAnimationListener implements Animation.AnimationListener {
	final StyleSignInView signInView;

	SlideOutAnimationListener(StyleSignInView signInView) {
		this.signInView = signInView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Looked up at the end of the animation, not at construction time, so the row that
		// currently hosts the view is the one hidden.
		StyleView shell = signInView.getShellStyleView();
		if (shell != null) {
			// GONE, not INVISIBLE, so the row also gives up its space in the list.
			shell.setShellViewVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
