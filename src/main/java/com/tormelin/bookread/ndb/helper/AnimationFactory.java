package com.tormelin.bookread.ndb.helper;

import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** Animations of the magazine reader. */
public final class AnimationFactory {
	/** How long a zoom lasts. */
	public static final int DEFAULT_DURATION = 300;

	private AnimationFactory() {
	}

	/** A horizontal move by dx pixels over duration ms (0: at once). */
	public static Animation createTranslate(int duration, int dx) {
		TranslateAnimation animation = new TranslateAnimation(0, dx, 0, 0);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	/**
	 * A zoom from one rectangle to another (or back when reverse is set), scaling about the
	 * parent's origin and moving the rectangle into place.
	 */
	public static Animation createZoom(Rect from, Rect to, boolean reverse) {
		if (reverse) {
			Rect t = from;
			from = to;
			to = t;
		}
		float sx = to.width() == 0 ? 1f : from.width() * 1f / to.width();
		float sy = to.height() == 0 ? 1f : from.height() * 1f / to.height();
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(sx, 1f, sy, 1f, 0, 0));
		set.addAnimation(new TranslateAnimation(from.left - to.left, 0, from.top - to.top, 0));
		set.setDuration(DEFAULT_DURATION);
		set.setInterpolator(reverse ? new AccelerateInterpolator() : new DecelerateInterpolator());
		return set;
	}
}
