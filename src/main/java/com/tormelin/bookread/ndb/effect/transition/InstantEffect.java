/*
 * Completes a page change with no animation. setup always accepts the frame, and draw reports the
 * change as finished on its first call without painting anything.
 */
package com.tormelin.bookread.ndb.effect.transition;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.tormelin.bookread.ndb.effect.BaseEffect;
import com.tormelin.bookread.ndb.effect.EffectFrame;

/**
 * No-op for instant show of next/previous bitmap.
 *
 */
public class InstantEffect extends BaseEffect {

	@Override
	public boolean setup(EffectFrame frame) {
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		// no action ...
		return false;
	}

	@Override
	public boolean draw(Canvas canvas) {
		// no action ...
		return true;
	}

	@Override
	protected float baseDistance() {
		return 50f;
	}

}
