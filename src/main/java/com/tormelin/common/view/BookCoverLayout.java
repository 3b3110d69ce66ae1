package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * A book cover slot. CoverStyle and CoverSize give the default cover drawable that sets a slot's
 * size; margin is the space left on each side of a cover.
 */
public class BookCoverLayout extends FrameLayout {

	/** Space on each side of a cover, in pixels */
	public static int margin = ClickGuard.dipToPx(6f);

	public enum CoverStyle {
		DEFAULT;

		public static int getDrawableId(CoverStyle style) {
			return R.drawable.default_cover;
		}
	}

	public enum CoverSize {
		DEFAULT;

		public static int getDrawableId(CoverSize size) {
			return R.drawable.default_cover_guess;
		}
	}

	public BookCoverLayout(Context context) {
		super(context);
	}

	public BookCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
