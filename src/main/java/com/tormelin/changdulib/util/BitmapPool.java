package com.tormelin.changdulib.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen-sized page buffers shared by the image reader: obtain hands out a buffer of the size
 * asked for; clear lets them all go.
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

	/** Lets go of every buffer handed out; a reader may still hold and draw into its own. */
	public synchronized void clear() {
		bitmaps.clear();
	}
}
