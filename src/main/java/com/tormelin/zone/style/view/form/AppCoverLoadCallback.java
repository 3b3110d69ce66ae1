/*
 * Image-loader callback for one comment's app logo: after a successful load it records the
 * drawable under its URL in the page's drawable register, then puts it on the logo frame.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * An app logo of a comment loaded: shown on its frame and kept in the page's drawable register.
 */
class AppCoverLoadCallback implements ImageLoader.ImageLoadCallback {
	final StyleCommentFormView commentView;
	private final ImageView imageView;
	private final String url;

	AppCoverLoadCallback(StyleCommentFormView commentView, ImageView imageView, String url) {
		this.commentView = commentView;
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	public void onPulled(int code, Drawable drawable, String name) {
		// A non-zero code or a null drawable counts as failure, so nothing is registered and the
		// frame is left as it was.
		if (code != 0 || drawable == null) {
			return;
		}
		// The register is optional; without it the logo is still shown.
		if (commentView.getDrawableObserver() != null) {
			commentView.getDrawableObserver().putDrawable(url, drawable);
		}
		// The app_bg_1 drawable is handed over together with the loaded logo.
		ClickGuard.setCoverDrawable(imageView, commentView.getResources().getDrawable(R.drawable.app_bg_1), drawable);
	}
}
