package com.tormelin.bookread.ndb.animation.listener;

import android.view.animation.Animation;

/** An AnimationListener for those that only need the end. */
public abstract class AnimationEndAdapter implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public abstract void onAnimationEnd(Animation animation);
}
