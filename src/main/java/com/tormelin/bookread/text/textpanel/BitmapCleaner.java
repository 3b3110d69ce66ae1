package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Empties page buffers before they are drawn again. */
public final class BitmapCleaner {
	private BitmapCleaner() {
	}

	/** Makes every pixel transparent; a null or recycled buffer is left alone. */
	public static void clear(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.eraseColor(Color.TRANSPARENT);
		}
	}
}
