/*
 * Sizes a tile of the zero-screen rectangle kind. The base tile view builds the icon and caption,
 * and it takes the tile height and icon side from the two overrides here.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.netprotocol.NdDataConst;

/**
 * 零屏长方形入口（ZERO_SCREEN_RECTANGLE）：图标和文字。
 */
public class MockRectangleFormView extends MockTabTileFormView {

	public MockRectangleFormView(Context context) {
		super(context);
	}

	public MockRectangleFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getMockType() {
		return NdDataConst.MockType.ZERO_SCREEN_RECTANGLE;
	}

	@Override
	int getTileHeight() {
		// Height in dp; the base class turns it into pixels for the tile's layout parameters.
		return 80;
	}

	@Override
	int getIconSize() {
		// Positive, so the base class adds an icon whenever the item has an image and a loader is
		// set.
		return 36;
	}
}
