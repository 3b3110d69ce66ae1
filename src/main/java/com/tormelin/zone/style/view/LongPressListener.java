/*
 * Runs a click listener on long press and returns true, which consumes the long press so no
 * ordinary click follows it.
 */
package com.tormelin.zone.style.view;

import android.view.View;

/**
 * 长按时执行一个点击监听（FormView.setLongPressAction）。
 */
class LongPressListener implements View.OnLongClickListener {
	private final View.OnClickListener listener;

	LongPressListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onLongClick(View v) {
		listener.onClick(v);
		return true;
	}
}
