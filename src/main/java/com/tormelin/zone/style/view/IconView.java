/*
 * Shows one image loaded from a URL through an ImageLoader, drawn at a fixed size once
 * setIconShape has given both a positive width and a positive height. setDrawablePullover must
 * come before setIcon, because without a loader setIcon only clears the image.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormelin.common.data.ImageLoader;

/**
 * 小图标：按 setIconShape 的大小显示 setIcon 给出地址的图片。
 */
public class IconView extends ImageView {

	private ImageLoader drawablePullover;
	private int iconWidth;
	private int iconHeight;
	/**
	 * Holds the most recently requested URL, so a slower load for an earlier URL cannot replace a
	 * newer icon.
	 */
	private String iconUrl;

	public IconView(Context context) {
		this(context, null);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setDrawablePullover(ImageLoader pullover) {
		this.drawablePullover = pullover;
	}

	public void setIconShape(int width, int height) {
		iconWidth = width;
		iconHeight = height;
		requestLayout();
	}

	public void setIcon(final String url) {
		iconUrl = url;
		// Clearing here means an empty URL or a missing loader never leaves the previous icon on
		// screen.
		if (TextUtils.isEmpty(url) || drawablePullover == null) {
			setImageDrawable(null);
			return;
		}
		drawablePullover.pullDrawable(null, url, 0, new ImageLoader.ImageLoadCallback() {
			public void onPulled(int code, Drawable drawable, String name) {
				// On a failed load (nonzero code), the current drawable stays as it is.
				if (code == 0 && url.equals(iconUrl)) {
					setImageDrawable(drawable);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size ignores the parent's spec: setIconShape(24, 24) with 4px padding on every side
		// measures 28+4 = 32 by 32; if either size is zero or less, normal ImageView measuring is
		// used.
		if (iconWidth > 0 && iconHeight > 0) {
			setMeasuredDimension(iconWidth + getPaddingLeft() + getPaddingRight(),
					iconHeight + getPaddingTop() + getPaddingBottom());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
