package com.tormelin.bookread.ndb.effect.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.tormelin.bookread.ndb.effect.BaseEffect;
import com.tormelin.bookread.ndb.effect.EffectFrame;

/**
 * This class represents a slide effect between one bitmap to the next..
 *
 */
public class SlideEffect extends BaseEffect {

	/**
	 * Returned by baseDistance(). draw() advances progress by scaledDistance() on each call.
	 */
	private static final float DURATION = 40;
	private Bitmap fromBitmap;
	private Bitmap toBitmap;
	private int offsetY;
	private int width;
	private int height;
	private float progress;
	private Paint paint;

	public SlideEffect() {
	}

	@Override
	public boolean setup(EffectFrame frame) {

		// direction ends up holding the frame's direction, which selects the slide mode. Only 2000
		// and 2001 are accepted. Any other value makes setup return false.
		this.phase = frame.getPhase();
		this.direction = frame.getDirection();

		if (this.direction == 2000) {
			fromBitmap = frame.getCurrentBitmap();
			toBitmap = frame.getNextBitmap();
		} else if (this.direction == 2001) {
			fromBitmap = frame.getPrevBitmap();
			toBitmap = frame.getCurrentBitmap();
		} else {
			return false;
		}

		//initialize value
		progress = 0;
		offsetY = frame.getTopOffset();
		width = (int) frame.getWidth();
		// The drawn height excludes the top offset and the bottom inset. Example: height 800,
		// top offset 50, inset 30 gives 720.
		height = (int) (frame.getHeight() - this.offsetY - frame.getBottomInset());
		paint = new Paint();
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		// no action ...
		return false;
	}

	@Override
	public boolean draw(Canvas canvas) {
		// one step per draw call
		float progressStep = scaledDistance() / 1;

		for (int i = 0; i < 1; i++) {
			if (drawFrame(canvas, progressStep))
				return true;
		}

		return false;
	}

	/**
	 * draw one frame with the progressStep, return true if the progress is over(finished)
	 */
	private boolean drawFrame(Canvas canvas, float progressStep) {

		//record the progress.
		progress += progressStep;

		boolean isFinished = false;
		// Progress is clamped to width so the last frame shows the incoming bitmap exactly in
		// full.
		if (progress >= width) {
			progress = width;
			isFinished = true;
		}
		int paintedW = 0;
		
		if((this.direction == 2000)&&(fromBitmap != null)){
			// In mode 2000, paintedW grows from 0 to width. In mode 2001 it shrinks from width to
			// 0.
			paintedW = (int)progress;
			
			Log.i("next",""+progress);
		}else if((this.direction == 2001)&&(fromBitmap != null)){
			paintedW = (int)(width - progress);
			Log.i("previous",""+progress);
		}else{

			// Without a source bitmap nothing is drawn and the transition reports itself finished.
			return true;
		}
		
		
		// Example: width 480, paintedW 120. fromBitmap columns 120..480 go to 0..360, and toBitmap
		// columns 0..120 go to 360..480. Both are shifted down by offsetY.
		Rect srcRect = new Rect(paintedW, 0, width, height);
		Rect destRect = new Rect(0, 0, width - paintedW, height);

		destRect.offset(0, offsetY);
		canvas.drawBitmap(fromBitmap, srcRect, destRect, this.paint);
		
		srcRect = new Rect(0, 0, paintedW, height);
		destRect = new Rect(width - paintedW, 0, width, height);
		destRect.offset(0, offsetY);
		canvas.drawBitmap(toBitmap, srcRect, destRect, this.paint);

		return isFinished;
	}

	@Override
	protected float baseDistance() {
		return DURATION;
	}

}
