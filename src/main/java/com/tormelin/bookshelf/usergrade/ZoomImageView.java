/*
 * An ImageView whose two constructors both set CENTER_INSIDE, so images larger than the view
 * shrink proportionally and smaller ones stay centred at their own size.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像大图：居中显示，超出屏幕时等比缩小到屏幕内
 */
public class ZoomImageView extends ImageView {

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_INSIDE);
	}
}
