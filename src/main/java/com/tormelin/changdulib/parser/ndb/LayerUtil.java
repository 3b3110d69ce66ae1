package com.tormelin.changdulib.parser.ndb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Drawing helpers for NDB layer views. */
public final class LayerUtil {
	private LayerUtil() {
	}

	/**
	 * Draws the view as it is now into a new bitmap of its size. A view not laid out yet
	 * (size 0) throws IllegalArgumentException, which callers treat as "no effect possible".
	 */
	public static Bitmap toBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}
}
