/*
 * Cross-fades from the current page bitmap to either the next or the previous one. setup picks the
 * pair of bitmaps and where to draw them. Each draw call then raises alpha and paints both
 * bitmaps, until the incoming bitmap is fully opaque.
 */
package com.tormelin.bookread.ndb.effect.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tormelin.bookread.ndb.effect.BaseEffect;
import com.tormelin.bookread.ndb.effect.EffectFrame;

/**
 * A fading transition between two pages ...
 * 
 */
public class FadeEffect extends BaseEffect {

	private static final float DURATION = 30;
	private int alpha;
	private Bitmap fromBitmap;
	private Bitmap toBitmap;
	private Rect srcRect;
	private Rect dstRect;

	@Override
	public boolean setup(EffectFrame frame) {

		this.phase = frame.getPhase();
		this.direction = frame.getDirection();

		// Direction 2000 pairs the current bitmap with the next one, and 2001 pairs it with the
		// previous one. Any other value makes setup fail.
		if (this.direction == 2000) {
			fromBitmap = frame.getCurrentBitmap();
			toBitmap = frame.getNextBitmap();
		} else if (this.direction == 2001) {
			fromBitmap = frame.getCurrentBitmap();
			toBitmap = frame.getPrevBitmap();
		} else {
			return false;
		}

		alpha = 0;
		// Both bitmaps are drawn from the same source rectangle, sized from fromBitmap. The
		// destination is that rectangle moved down by the frame's top offset.
		srcRect = new Rect(0, 0, fromBitmap.getWidth(), fromBitmap.getHeight());
		dstRect = new Rect(srcRect);// 所在的位置
		dstRect.offset(0, frame.getTopOffset());
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		// no-op ...
		return false;
	}

	@Override
	public boolean draw(Canvas canvas) {

		// Alpha is capped at 255, so draw returns true only on the call that reaches the cap. For
		// example, with a step of 30, the ninth call gives 270, which is clamped to 255, and the
		// effect finishes.
		alpha += scaledDistance();

		if (alpha > 255) {
			alpha = 255;
		}

		Paint fadeOutPaint = new Paint();
		Paint fadeInPaint = new Paint();

		fadeOutPaint.setAlpha(255 - alpha);// 上层淡出
		fadeInPaint.setAlpha(alpha);// 下层淡入
		canvas.drawBitmap(fromBitmap, srcRect, dstRect, fadeOutPaint);
		canvas.drawBitmap(toBitmap, srcRect, dstRect, fadeInPaint);

		return (alpha == 255);
	}

	@Override
	protected float baseDistance() {
		return DURATION;
	}

}
