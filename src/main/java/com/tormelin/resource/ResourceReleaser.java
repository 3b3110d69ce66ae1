/*
 * Keeps the non-null bitmaps passed to add() and recycles them all when release() is called, then
 * empties the list for reuse.
 */
package com.tormelin.resource;

import java.util.ArrayList;

import android.graphics.Bitmap;

/**
 * 资源回收类：页面销毁时回收登记过的图片
 */
public class ResourceReleaser {
	private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * 登记页面销毁时要回收的图片
	 */
	public void add(Bitmap bitmap) {
		if (bitmap != null) {
			bitmaps.add(bitmap);
		}
	}

	public void release() {
		for (Bitmap bitmap : bitmaps) {
			// Skips bitmaps already recycled elsewhere.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// Clearing drops the references, so a second release() without new adds does nothing.
		bitmaps.clear();
	}
}
