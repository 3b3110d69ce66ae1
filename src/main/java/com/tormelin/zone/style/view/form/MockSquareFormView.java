/*
 * Sizes a tile of the zero-screen square kind. The base tile view lays out the icon and caption
 * using the height and icon side given here.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.netprotocol.NdDataConst;

/**
 * 零屏方形入口（ZERO_SCREEN_SQUARE）：较大的图标和文字。
 */
public class MockSquareFormView extends MockTabTileFormView {

	public MockSquareFormView(Context context) {
		super(context);
	}

	public MockSquareFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getMockType() {
		return NdDataConst.MockType.ZERO_SCREEN_SQUARE;
	}

	@Override
	int getTileHeight() {
		// Height in dp; taller than the rectangle tile so the larger icon fits above the caption.
		return 90;
	}

	@Override
	int getIconSize() {
		// Icon side in dp; it is positive, so the base class requests the item's image when one is
		// given.
		return 48;
	}
}
