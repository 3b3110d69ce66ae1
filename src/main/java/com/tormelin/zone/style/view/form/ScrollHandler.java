package com.tormelin.zone.style.view.form;

import android.os.Handler;
import android.os.Message;

import com.tormelin.netprotocol.NdDataConst.AnimateType;

/**
 * Moves the marquee on by one item: horizontally by the item's width, vertically by one row,
 * over animateOneScreenTimer seconds. After the repeated first item at the end the strip jumps
 * back to the start. computeScroll schedules the next move when a move ends.
 */
class ScrollHandler extends Handler {
	final StyleLinearScrollingFormView formView;

	ScrollHandler(StyleLinearScrollingFormView formView) {
		this.formView = formView;
	}

	@Override
	public void handleMessage(Message msg) {
		StyleLinearScrollingFormView v = formView;
		if (v.scroller == null || v.contentLayout == null || v.itemCount <= 1) {
			return;
		}
		if (v.pendingIndex >= v.itemCount) {
			v.pendingIndex = 0;
			v.contentLayout.scrollTo(0, 0);
		}
		int duration = Math.max(v.animateOneScreenTimer, 1) * 1000;
		boolean horizontal = v.animateType == AnimateType.TO_LEFT.value || v.animateType == AnimateType.TO_RIGHT.value;
		if (horizontal) {
			int offset = 0;
			for (int i = 0; i < v.pendingIndex && v.itemWidths != null && i < v.itemWidths.length; i++) {
				offset += v.itemWidths[i];
			}
			int width = v.itemWidths != null && v.pendingIndex < v.itemWidths.length ? v.itemWidths[v.pendingIndex] : 0;
			v.scroller.startScroll(-offset, 0, -width, 0, duration);
		} else {
			int offset = v.pendingIndex * v.itemHeight;
			v.scroller.startScroll(0, -offset, 0, -v.itemHeight, duration);
		}
		v.pendingIndex++;
		v.postInvalidate();
	}
}
