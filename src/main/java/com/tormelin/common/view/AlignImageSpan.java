package com.tormelin.common.view;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span placed on the text's baseline or bottom (DynamicDrawableSpan.ALIGN_*).
 */
public class AlignImageSpan extends ImageSpan {

	public AlignImageSpan(Drawable drawable, int verticalAlignment) {
		super(drawable, verticalAlignment);
	}
}
