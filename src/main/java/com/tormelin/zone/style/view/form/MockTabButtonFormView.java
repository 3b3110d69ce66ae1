package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A button of the strips whose buttons all look alike (TAB_ASSORT, DETAIL_COMMENT_REWARD,
 * PYH_BAR): icon and caption; the click goes by the user-do type of its link (vote, reward,
 * comment), plain links go to the page. Its mock type is the bound item's.
 */
public class MockTabButtonFormView extends MockTabTileFormView {

	private Enum<?> mockType = NdDataConst.MockType.NONE;

	public MockTabButtonFormView(Context context) {
		super(context);
	}

	public MockTabButtonFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getMockType() {
		return mockType;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		if (data instanceof ProtocolData.PortalItem_Style7) {
			mockType = NdDataConst.MockType.toMockType(((ProtocolData.PortalItem_Style7) data).mockType);
		}
		super.bindData(data, bundle);
	}

	@Override
	int getTileHeight() {
		return 44;
	}

	@Override
	int getIconSize() {
		return 20;
	}
}
