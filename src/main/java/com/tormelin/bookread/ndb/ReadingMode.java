/*
 * Holds the magazine's reading mode as MODE_WHOLE, the default, or MODE_FOCUS, flips between them
 * and gives the string resource naming the current mode.
 */
package com.tormelin.bookread.ndb;

import com.fenlevel.swreader.R;

public class ReadingMode {
	public static final int MODE_WHOLE = 0;
	public static final int MODE_FOCUS = 1;

	private int mode;

	public ReadingMode() {
		this(MODE_WHOLE);
	}

	public ReadingMode(int mode) {
		this.mode = mode;
	}

	public void toggle() {
		if (mode == MODE_WHOLE) {
			mode = MODE_FOCUS;
		} else {
			mode = MODE_WHOLE;
		}
	}

	public int getModeName() {
		return mode == MODE_WHOLE ? R.string.mode_whole : R.string.mode_focus;
	}

	/** The page shown as one scrolling text and picture view. */
	public boolean isWholeMode() {
		return mode == MODE_WHOLE;
	}

	public boolean isFocusMode() {
		// Any value other than MODE_WHOLE counts as focus. For example, a mode of 5 passed to the
		// constructor is focus, and toggle turns it into MODE_WHOLE.
		return mode != MODE_WHOLE;
	}
}
