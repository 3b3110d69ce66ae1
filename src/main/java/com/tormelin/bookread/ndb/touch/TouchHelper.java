package com.tormelin.bookread.ndb.touch;

import android.view.MotionEvent;
import android.view.View;

import com.tormelin.util.ClickGuard;

/**
 * Follows one touch gesture at a time (fed with track/onTouch) and says what it is so far: a
 * tap (no real movement), a swipe (moved), a fling (a clear horizontal move) and its direction.
 * reset() ends what the gesture reports until the next finger down.
 */
public final class TouchHelper {

	private static final float SLOP_DP = 8f;
	private static final float FLING_DP = 40f;

	private static float downX;
	private static float downY;
	private static float dx;
	private static float dy;
	private static boolean active;

	private TouchHelper() {
	}

	public static synchronized void track(MotionEvent event) {
		if (event == null) {
			return;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dx = 0;
			dy = 0;
			active = true;
			break;
		default:
			if (active) {
				dx = event.getX() - downX;
				dy = event.getY() - downY;
			}
			break;
		}
	}

	public static void onTouch(MotionEvent event) {
		track(event);
	}

	/** Forgets the current gesture; nothing is reported until the next finger down. */
	public static synchronized void reset() {
		active = false;
		dx = 0;
		dy = 0;
	}

	/** True while the finger has not moved beyond the touch slop. */
	public static synchronized boolean isTap() {
		float slop = ClickGuard.dipToPxFloat(SLOP_DP);
		return active && Math.abs(dx) <= slop && Math.abs(dy) <= slop;
	}

	public static boolean isClick() {
		return isTap();
	}

	/** True once the finger has moved beyond the touch slop. */
	public static synchronized boolean isSwiping() {
		float slop = ClickGuard.dipToPxFloat(SLOP_DP);
		return active && (Math.abs(dx) > slop || Math.abs(dy) > slop);
	}

	/** True for a clear horizontal move: far enough, and more across than up or down. */
	public static synchronized boolean isFling() {
		return active && Math.abs(dx) > ClickGuard.dipToPxFloat(FLING_DP) && Math.abs(dx) > Math.abs(dy);
	}

	public static boolean isMoving() {
		return isFling();
	}

	/**
	 * For a fling, the side the coming page lies on: FOCUS_RIGHT (next) when the finger moved
	 * left, FOCUS_LEFT (previous) when it moved right, as the page effects slide and curl; FOCUS_UP
	 * or FOCUS_DOWN for a clear vertical move, else 0.
	 */
	public static synchronized int getDirection() {
		if (!active) {
			return 0;
		}
		float min = ClickGuard.dipToPxFloat(FLING_DP);
		if (Math.abs(dx) > min && Math.abs(dx) > Math.abs(dy)) {
			return dx < 0 ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
		}
		if (Math.abs(dy) > min && Math.abs(dy) > Math.abs(dx)) {
			return dy < 0 ? View.FOCUS_UP : View.FOCUS_DOWN;
		}
		return 0;
	}

	public static boolean isDirection(int direction) {
		return direction != 0 && getDirection() == direction;
	}

	/** Distance between the first two fingers, 0 with fewer. */
	public static float spacing(MotionEvent event) {
		if (event == null || event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float getSpacing(MotionEvent event) {
		return spacing(event);
	}
}
