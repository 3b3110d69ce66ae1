/*
 * Finishes a page-flip animation: it clears the three thumbs' animations, applies the pending
 * flip, resets to the current page and shows whole mode when it is active.
 */
package com.tormelin.bookread.ndb;

import android.view.animation.Animation;

import com.tormelin.bookread.ndb.animation.listener.AnimationEndAdapter;

class MagazineAnimationEndListener extends AnimationEndAdapter {
	final MagazineActivity activity;
	MagazineAnimationEndListener(MagazineActivity _activity) {
		activity = _activity;
	}
	public void onAnimationEnd(Animation animation) {
		activity.currentThumb.clearAnimation();
		activity.prevThumb.clearAnimation();
		activity.nextThumb.clearAnimation();
		activity.applyPendingFlip();
		activity.resetToCurrentPage();
		if (activity.readMode.isWholeMode()) {
			activity.showWholeMode();
		}
		// isAnimating is cleared before processPendingPage, so a page queued during the animation
		// is handled with the animation already marked done.
		activity.isAnimating = false;
		activity.processPendingPage();
	}
}
