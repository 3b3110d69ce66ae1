package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Laid-out text that can paint itself: as a page (top at y) or as a strip of the scrolling view
 * (offset by x and y).
 */
public interface PageContent {

	void drawPage(Canvas canvas, int y, Paint paint);

	void drawScroll(Canvas canvas, float x, float y, Paint paint);
}
