/*
 * Sizes one cell of the home tab bar. The base tile view builds the icon and caption from the
 * height and icon side returned here.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.netprotocol.NdDataConst;

/**
 * 首页标签栏里的一格（TAB_HOME）：图标和文字。
 */
public class MockTabHomeFormView extends MockTabTileFormView {

	public MockTabHomeFormView(Context context) {
		super(context);
	}

	public MockTabHomeFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getMockType() {
		return NdDataConst.MockType.TAB_HOME;
	}

	@Override
	int getTileHeight() {
		// Height in dp; the base class converts it to pixels and uses it for the tile frame.
		return 55;
	}

	@Override
	int getIconSize() {
		// Icon side in dp; it is positive, so an icon appears when the item has an image and a
		// loader exists.
		return 24;
	}
}
