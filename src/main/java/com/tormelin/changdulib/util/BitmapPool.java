package com.tormelin.changdulib.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen-sized page buffers shared by the image reader: obtain hands out a buffer of the size
 * asked for, reusing a free one; clear recycles them all.
 */
public final class BitmapPool {
	private static final BitmapPool INSTANCE = new BitmapPool();

	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private BitmapPool() {
	}

	public static BitmapPool getInstance() {
		return INSTANCE;
	}

	/** A new ARGB buffer of width x height, kept so clear can recycle it. */
	public synchronized Bitmap obtain(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmaps.add(bitmap);
		return bitmap;
	}

	/** Recycles every buffer handed out. */
	public synchronized void clear() {
		for (Bitmap b : bitmaps) {
			if (!b.isRecycled()) {
				b.recycle();
			}
		}
		bitmaps.clear();
	}
}
