/*
 * Runs one page effect: start builds it and sets it up from an EffectFrame, and onDraw redraws
 * until draw returns true or the phrase reaches PHRASE_END, then reports progress and hides the
 * view.
 */
package com.tormelin.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.changdulib.util.Logger;

public class EffectView extends View{
	public static final boolean ENABLED = true;
	private Rect clipRect;
	private PageEffect.Speed speed = PageEffect.Speed.medium;
	private PageEffect effect;
	private int phrase;
	
	public EffectView(Context context) {
		super(context);
	}

	/**
	 * params must be non-null even for an unknown id, and the current speed is applied only here,
	 * so setSpeed affects later starts only.
	 */
	public boolean start(int id, EffectFrame params, PageEffect.EffectCallback callback){
		effect = EffectFactory.create(id, callback);
		if (effect != null) effect.setSpeed(speed);
		this.clipRect = params.computeClipRect();
		return effect != null && effect.setup(params);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (effect == null)
			return;
		
		if (phrase == PageEffect.PHRASE_END) {
			effect.notifyProgress();
			setVisibility(View.GONE);
			return;
		}

		if (effect.draw(canvas)) {
			effect.notifyProgress();
			this.reset();
		} else {
			// The curl-package effect repaints the whole view, while the others repaint only the
			// clip rect.
			boolean cont = (null != clipRect)
					&& !(effect instanceof com.tormelin.bookread.ndb.effect.curl.PageCurlEffect);
			if (cont) {
				invalidate(clipRect);
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		try {
			// Touches go to the effect except during PHRASE_ANIMATE or PHRASE_STOP, and any
			// throwable is logged with the event left unconsumed.
			if (effect != null && phrase != PageEffect.PHRASE_ANIMATE
					&& phrase != PageEffect.PHRASE_STOP) {
				consumed = effect.onTouch(event);
			}
		} catch (Throwable e) {
			Logger.e(e);
		}
		return consumed;
	}
	
	private void reset(){
		setVisibility(View.GONE);
		setFocusable(false);
		effect = null;
	}
	
	/**
	 * Throws once reset has cleared effect.
	 */
	public void setCallback(PageEffect.EffectCallback callback){
		effect.setCallback(callback);
	}
	
	public void setPhrase(int phrase) {
		this.phrase = phrase;
	}
	
	public void finish(){
		if (effect != null) {
			effect.setFinished(true);
		}
	}
	
	public void setSpeed(int speed){
		this.speed = PageEffect.Speed.fromIndex(speed);
	}
}
