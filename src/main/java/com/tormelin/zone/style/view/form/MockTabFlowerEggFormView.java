/*
 * Sizes the flower or egg tile on the detail page. The base tile view builds it from these values,
 * and with an icon side of zero the tile holds only its caption.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.netprotocol.NdDataConst;

/**
 * 详情页送花/砸蛋按钮（DETAIL_FLOWER_EGG）：文字显示数量，点击投票。
 */
public class MockTabFlowerEggFormView extends MockTabTileFormView {

	public MockTabFlowerEggFormView(Context context) {
		super(context);
	}

	public MockTabFlowerEggFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getMockType() {
		return NdDataConst.MockType.DETAIL_FLOWER_EGG;
	}

	@Override
	int getTileHeight() {
		// Height in dp, applied by the base class to the whole tile.
		return 48;
	}

	@Override
	int getIconSize() {
		// Zero makes the base class skip the icon, so no picture is requested and only the caption
		// is laid out.
		return 0;
	}
}
