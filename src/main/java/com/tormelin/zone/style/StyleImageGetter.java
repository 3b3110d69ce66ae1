package com.tormelin.zone.style;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.tormelin.common.data.ImageLoader;

/**
 * Pictures in style-page HTML: taken from the page's drawable register or the loader's caches;
 * a picture not there yet is fetched for the next time the text is shown.
 */
class StyleImageGetter implements Html.ImageGetter {

	private final StyleDrawableObserver observer;
	private final ImageLoader imageLoader;

	StyleImageGetter(StyleDrawableObserver observer, ImageLoader imageLoader) {
		this.observer = observer;
		this.imageLoader = imageLoader;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable d = observer != null ? observer.getCachedDrawable(source) : null;
		if (d == null && imageLoader != null) {
			d = imageLoader.loadLocal(source);
			if (d == null) {
				imageLoader.prepare(source);
			} else if (observer != null) {
				observer.putDrawable(source, d);
			}
		}
		if (d != null) {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}
}
