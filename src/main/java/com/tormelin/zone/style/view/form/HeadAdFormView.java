/*
 * Header ad module that shows only one full-width image, made by the parent class's createAdImage
 * from the first Style2 item of the form. bindData stores the data and extras itself and does not
 * call the parent bindData.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;

/**
 * 页头广告模块（HEAD_AD）：页面最上方的一张整宽广告图（第一个 Style2 条目）。
 */
public class HeadAdFormView extends StyleWinAdFormView {

	public HeadAdFormView(Context context) {
		super(context);
	}

	public HeadAdFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.HEAD_AD;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		// The data and bundle are stored before the type check, so even data that is rejected here
		// stays recorded on the view.
		formData = data;
		extras = bundle;
		if (!(data instanceof ProtocolData.PortalForm) || ((ProtocolData.PortalForm) data).dataItemList == null) {
			return;
		}
		// Items of other types are skipped, and the loop stops after the first Style2, so [Style8,
		// Style2, Style2] gives one image.
		for (ProtocolData.PortalItem_BaseStyle item : ((ProtocolData.PortalForm) data).dataItemList) {
			if (item instanceof ProtocolData.PortalItem_Style2) {
				addContentView(createAdImage((ProtocolData.PortalItem_Style2) item), new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				break;
			}
		}
	}
}
