/*
 * Turns a touch on an ad view into one call of the click callback, passing the ad's href.
 */
package com.tormelin.home;

import android.view.MotionEvent;
import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/**
 * 广告点击跳转
 */
class PandaAdvClickListener implements View.OnTouchListener {
	private final PandaAdvView.AdvClickCallback clickCallback;
	private final ProtocolData.PandaAdvInfo advInfo;
	final PandaAdvView advView;

	PandaAdvClickListener(PandaAdvView advView, PandaAdvView.AdvClickCallback callback, ProtocolData.PandaAdvInfo info) {
		this.advView = advView;
		clickCallback = callback;
		advInfo = info;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		// onTouch fires for every touch event, not just taps. ClickGuard.isClickAllowed, keyed on
		// the view's hashCode, throttles repeats. A null callback leaves the event unconsumed.
		if (null != clickCallback && com.tormelin.util.ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
			clickCallback.onAdvClick(advInfo.href);
			consumed = true;
		}
		return consumed;
	}
}
