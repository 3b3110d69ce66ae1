/*
 * Keeps drawables keyed by URL behind soft references, so the garbage collector may drop one under
 * memory pressure and a later lookup simply misses. Each getInstance call returns a separate
 * register that is not shared, and every map access except destroy is synchronized on that
 * instance.
 */
package com.tormelin.zone.style;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 样式页共用的图片登记：各模块把取到的图片按地址记下，重建视图时先用记下的图片，不必再次加载。
 * getInstance 每次给出一个新的登记簿，由页面持有并在退出时 release / destroy。
 */
public class StyleDrawableObserver {

	private final HashMap<String, SoftReference<Drawable>> drawables = new HashMap<String, SoftReference<Drawable>>();

	public static StyleDrawableObserver getInstance() {
		return new StyleDrawableObserver();
	}

	/**
	 * A null URL or drawable is ignored, and a second put for the same URL replaces the earlier
	 * entry.
	 */
	public synchronized void putDrawable(String url, Drawable drawable) {
		if (url != null && drawable != null) {
			drawables.put(url, new SoftReference<Drawable>(drawable));
		}
	}

	/** 记下的图片；没有或已回收时为 null */
	public synchronized Drawable getCachedDrawable(String url) {
		if (url == null) {
			return null;
		}
		SoftReference<Drawable> ref = drawables.get(url);
		Drawable d = ref != null ? ref.get() : null;
		// A bitmap drawable whose bitmap is missing or recycled can no longer be drawn, so its
		// entry is removed and the caller gets null, as for a miss.
		if (d instanceof BitmapDrawable && (((BitmapDrawable) d).getBitmap() == null
				|| ((BitmapDrawable) d).getBitmap().isRecycled())) {
			drawables.remove(url);
			d = null;
		}
		return d;
	}

	public synchronized void release() {
		drawables.clear();
	}

	public void destroy() {
		release();
	}
}
