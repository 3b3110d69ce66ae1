package com.tormelin.bookread.ndb;

import android.graphics.Rect;

/**
 * Sizes the magazine reader measures once its layout is done: the screen, the page area (the
 * thumb container), where that area sits on screen and the page rectangles.
 */
public class ReaderState {
	public static int screenWidth;
	public static int screenHeight;
	public static int pageWidth;
	public static int pageHeight;
	/** x and y of the page area on screen, then the space below it. */
	public static int[] thumbLocation = new int[3];
	public static Rect pageRect;
	/** pageRect inset by 25 px on every side. */
	public static Rect innerRect;

	/** Forgets the page measurements when the reader closes. */
	public static void reset() {
		pageWidth = 0;
		pageHeight = 0;
		thumbLocation = new int[3];
		pageRect = null;
		innerRect = null;
	}
}
