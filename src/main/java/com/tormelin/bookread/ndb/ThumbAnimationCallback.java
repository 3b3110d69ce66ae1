/*
 * Page-effect callback for the magazine's three thumbs: any progress report clears
 * isEffectRunning, and a completion in direction 2000 or 2001 rotates the thumbs and clears
 * shouldShiftThumbs.
 */
package com.tormelin.bookread.ndb;

import com.tormelin.bookread.ndb.effect.PageEffect;
import com.tormelin.bookread.ndb.view.ThumbImageView;

class ThumbAnimationCallback implements PageEffect.EffectCallback {
	final MagazineActivity activity;
	ThumbAnimationCallback(MagazineActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onProgress(int progress) {
		activity.isEffectRunning = false;
	}

	@Override
	public void onComplete(int direction) {
		// Direction 2000 rotates in prev, current, next order, 2001 in the reverse order; other
		// directions change nothing.
		if(direction == 2000) {
			activity.rotateThumbs(new ThumbImageView[] {activity.prevThumb, activity.currentThumb, activity.nextThumb});
			activity.shouldShiftThumbs = false;
		}
		else if(direction == 2001) {
			activity.rotateThumbs(new ThumbImageView[] {activity.nextThumb, activity.currentThumb, activity.prevThumb});
			activity.shouldShiftThumbs = false;
		}
	}
}
