package com.tormelin.bookread.text;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the sign-in table has slid away, it is hidden and the recommendations stay in its place.
 */
class HideSignAnimationListener implements Animation.AnimationListener {

	final SignRecommendView view;

	HideSignAnimationListener(SignRecommendView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (view.signTable != null) {
			view.signTable.clearAnimation();
			view.signTable.setVisibility(View.GONE);
		}
		if (view.recommendTable != null) {
			view.recommendTable.clearAnimation();
		}
	}
}
