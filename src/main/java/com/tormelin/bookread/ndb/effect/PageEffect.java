/*
 * Declares the contract EffectView drives: setup from an EffectFrame, a draw per frame whose true
 * result EffectView treats as the end, onTouch, and progress reported through EffectCallback, plus
 * the id, speed and phrase constants.
 */
package com.tormelin.bookread.ndb.effect;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface PageEffect {
	public static final int NO_PHRASE = -1;
	
	/**无效*/
	public static final int DIR_NONE = 0;
	/** 向左翻页 */
	public static final int DIR_LEFT = 1;
	/** 向右翻页 */
	public static final int DIR_RIGHT = 2;
	/** 向上翻页 */
	public static final int DIR_UP = 3;
	/** 向下翻页 */
	public static final int DIR_DOWN = 4;

	/** 翻页特效无效 */
	public static final int MODE_DEFAULT = 0;

	public static final int DURATION_SHORT = 2000;
	public static final int DURATION_LONG = 2001;
	
	public static final int NO_VALUE = -1;

	/**
	 * The factors scale BaseEffect distances, and fromIndex maps 0 to quick, 1 to medium, 2 to
	 * slow, and any other index, such as -1 or 3, to medium.
	 */
	public enum Speed {
		quick(1.75f),
		medium(1.0f),
		slow(0.6f);
		
		public final float factor;
		
		Speed(float factor){
			this.factor = factor;
		}
		
		public static Speed fromIndex(int idx){
			Speed[] values = values();
			return (0 <= idx && idx < values.length) ? values[idx] : medium;
		}
	}
	
	/**
	 * EffectView stores one of these through setPhrase and uses it to decide drawing and touch
	 * handling.
	 */
	public static final int PHRASE_START = 1001;
	public static final int PHRASE_DRAW = 1002;
	public static final int PHRASE_END = 1003;
	public static final int PHRASE_STOP = 1004;
	public static final int PHRASE_ANIMATE = 1005;
	
	public static final int ANGLE_RIGHT = 90;
	
	public interface EffectCallback{
		/**特效事件回调*/
		void onProgress(int eventId);
		
		public void onComplete(int direction);
	}
	
	public void notifyProgress();
	
	public void setCallback(EffectCallback callback);
	
	public void setSpeed(Speed speed);
	
	public void setFinished(boolean finished);
	
	public boolean setup(EffectFrame params);

	public boolean draw(Canvas canvas);

	public boolean onTouch(MotionEvent event);
}
