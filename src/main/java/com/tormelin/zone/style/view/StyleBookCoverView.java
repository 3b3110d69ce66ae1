/*
 * Shows a book cover over a default placeholder, plus an optional top-right badge image and a
 * bottom title strip; the badge and title views are created on first use and hidden rather than
 * removed. Both images go through loadInto, which checks the loader's cache before pulling.
 * loadInto also tags the target ImageView with its URL, so late callbacks for an older URL are
 * ignored. Any dimension the parent leaves open is taken from the default cover drawable's
 * intrinsic size.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.view.BookCoverLayout;

/**
 * 书封面：封面图（加载前为默认封面）、可选的角标图和书名。大小未定（WRAP_CONTENT）时取默认封面的大小。
 */
public class StyleBookCoverView extends FrameLayout {

	/**
	 * Added first, so the badge and title views, added later, draw on top of it.
	 */
	private final ImageView coverView;
	private ImageView maskView;
	private TextView nameView;
	private ImageLoader drawablePullover;
	private String imageUrl;

	public StyleBookCoverView(Context context) {
		this(context, null);
	}

	public StyleBookCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		coverView = new ImageView(context);
		coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		coverView.setImageResource(BookCoverLayout.CoverStyle.getDrawableId(BookCoverLayout.CoverStyle.DEFAULT));
		addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each open dimension is resolved separately: if the default cover were 100x140 and the
		// width spec were EXACTLY 200 with the height open, the frame would be measured at exactly
		// 200x140.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
				|| MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			Drawable d = getResources().getDrawable(BookCoverLayout.CoverStyle.getDrawableId(BookCoverLayout.CoverStyle.DEFAULT));
			int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
					: d.getIntrinsicWidth();
			int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
					: d.getIntrinsicHeight();
			// Math.max covers drawables that report an intrinsic size of -1, meaning they have
			// none.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDrawablePullover(ImageLoader pullover) {
		this.drawablePullover = pullover;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
		// The cover is reset to the placeholder first, so a reused view never shows the previous
		// book while the new image loads, and an empty URL or missing loader leaves the
		// placeholder.
		coverView.setImageResource(BookCoverLayout.CoverStyle.getDrawableId(BookCoverLayout.CoverStyle.DEFAULT));
		loadInto(coverView, url);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setMaskImageUrl(String url) {
		// An empty URL hides the badge but keeps the view for a later call.
		if (TextUtils.isEmpty(url)) {
			if (maskView != null) {
				maskView.setVisibility(GONE);
			}
			return;
		}
		if (maskView == null) {
			maskView = new ImageView(getContext());
			addView(maskView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		maskView.setVisibility(VISIBLE);
		loadInto(maskView, url);
	}

	public void setBookName(String name) {
		// An empty name hides the title strip; a non-empty one shows it, white on a
		// half-transparent black band.
		if (TextUtils.isEmpty(name)) {
			if (nameView != null) {
				nameView.setVisibility(GONE);
			}
			return;
		}
		if (nameView == null) {
			nameView = new TextView(getContext());
			nameView.setSingleLine(true);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			nameView.setGravity(Gravity.CENTER);
			nameView.setTextColor(0xffffffff);
			nameView.setBackgroundColor(0x80000000);
			addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM));
		}
		nameView.setVisibility(VISIBLE);
		nameView.setText(name);
	}

	private void loadInto(final ImageView view, final String url) {
		// The tag is set before the early returns, so even an empty URL makes any callback still
		// pending for this view fail the tag check.
		view.setTag(url);
		if (TextUtils.isEmpty(url) || drawablePullover == null) {
			return;
		}
		Drawable cached = drawablePullover.getCached(null, url);
		if (cached != null) {
			view.setImageDrawable(cached);
			return;
		}
		drawablePullover.pullDrawable(null, url, 0, new ImageLoader.ImageLoadCallback() {
			public void onPulled(int code, Drawable drawable, String name) {
				// The callback must match both the name it reports and the view's current tag; a
				// view reused for another URL keeps its newer image.
				if (code == 0 && drawable != null && url.equals(name) && url.equals(view.getTag())) {
					view.setImageDrawable(drawable);
				}
			}
		});
	}
}
