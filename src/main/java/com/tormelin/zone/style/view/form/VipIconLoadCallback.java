/*
 * Handles the result of loading one image for a comment form: on code 0 with a drawable, it caches
 * the drawable under the name the loader reports (when the form has a drawable observer) and sets
 * it as the target ImageView's background.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.data.ImageLoader;

/**
 * A level or VIP icon of a commenter loaded: set as the icon's background.
 */
class VipIconLoadCallback implements ImageLoader.ImageLoadCallback {
	final StyleCommentFormView commentView;
	private final ImageView imageView;

	VipIconLoadCallback(StyleCommentFormView commentView, ImageView imageView) {
		this.commentView = commentView;
		this.imageView = imageView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPulled(int code, Drawable drawable, String name) {
		if (code == 0 && drawable != null) {
			if (commentView.getDrawableObserver() != null) {
				commentView.getDrawableObserver().putDrawable(name, drawable);
			}
			imageView.setBackgroundDrawable(drawable);
		}
	}
}
